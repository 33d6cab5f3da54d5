/*
 * Layout IDs: activity_main for MainActivity and lequerysdk_update_dialog for the update dialog.
 */
package com.lenovo.leos.appstore.sdk.query;

public final class R$layout {
		public static int activity_main=0x7f030000;
		public static int lequerysdk_update_dialog=0x7f030001;
	}
