/*
 * Empty holder for attribute resource IDs; no attributes are declared.
 */
package com.lenovo.leos.appstore.sdk.query;

public final class R$attr {
	}
