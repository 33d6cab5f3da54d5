/*
 * Integer resource IDs for five colours, covering dialog background, button text, content, title
 * and window background.
 */
package com.lenovo.leos.appstore.sdk.query;

public final class R$color {
		public static int dialog_background=0x7f050001;
		public static int dialog_button_text=0x7f050002;
		public static int dialog_content=0x7f050004;
		public static int dialog_title=0x7f050003;
        public static int windows_background=0x7f050000;
	}
