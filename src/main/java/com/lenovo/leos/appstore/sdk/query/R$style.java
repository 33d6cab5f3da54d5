/*
 * Style resource IDs; Dialog is the style DialogHelper passes to the Dialog constructor.
 */
package com.lenovo.leos.appstore.sdk.query;

public final class R$style {
		public static int AppBaseTheme=0x7f070001;
		public static int AppTheme=0x7f070002;
		public static int Dialog=0x7f070000;
		public static int NotificationText=0x7f070003;
		public static int NotificationTitle=0x7f070004;
	}
