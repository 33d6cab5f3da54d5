/*
 * Resource IDs for seven drawables: launcher icon, button images and click style, close icon, logo
 * and notification image.
 */
package com.lenovo.leos.appstore.sdk.query;

public final class R$drawable {
		public static int ic_launcher=0x7f020000;
		public static int lequerysdk_button=0x7f020001;
		public static int lequerysdk_button_click=0x7f020002;
		public static int lequerysdk_button_click_style=0x7f020003;
		public static int lequerysdk_close_icon=0x7f020004;
		public static int lequerysdk_logo=0x7f020005;
		public static int notification_update=0x7f020006;
	}
