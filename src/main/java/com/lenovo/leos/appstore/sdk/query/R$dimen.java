/*
 * Resource IDs for the two activity margin dimensions.
 */
package com.lenovo.leos.appstore.sdk.query;

public final class R$dimen {
        public static int activity_horizontal_margin=0x7f040000;
		public static int activity_vertical_margin=0x7f040001;
	}
