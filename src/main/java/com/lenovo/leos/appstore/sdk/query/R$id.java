/*
 * View IDs, several of which DialogHelper and MainActivity pass to findViewById; an ID missing
 * from the inflated layout makes that lookup return null.
 */
package com.lenovo.leos.appstore.sdk.query;

public final class R$id {
		public static int action_settings=0x7f09000a;
		public static int button=0x7f090001;
		public static int close_button=0x7f090003;
		public static int desc=0x7f090006;
		public static int goto_download_lestore_button=0x7f090009;
		public static int goto_lestore_button=0x7f090007;
		public static int logo=0x7f090002;
		public static int no_lestore_view=0x7f090008;
		public static int textView=0x7f090000;
		public static int title1=0x7f090004;
		public static int title2=0x7f090005;
	}
