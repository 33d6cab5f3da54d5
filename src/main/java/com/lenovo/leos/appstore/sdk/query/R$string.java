/*
 * String resource IDs; not_found_lestore_toast supplies the toast DialogHelper shows when nothing
 * can open the store site.
 */
package com.lenovo.leos.appstore.sdk.query;

public final class R$string {
		public static int download_lestore_button=0x7f060004;
		public static int lestore_introduction=0x7f060003;
		public static int not_found_lestore_toast=0x7f060005;
		public static int title1=0x7f060000;
		public static int title2=0x7f060001;
		public static int upgrade_button=0x7f060002;
	}
