/*
 * Resource ID of the single menu, named main.
 */
package com.lenovo.leos.appstore.sdk.query;

public final class R$menu {
		public static int main=0x7f080000;
	}
