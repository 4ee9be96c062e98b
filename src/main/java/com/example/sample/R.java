package com.example.sample;

public final class R {

	public static final class id {

		public static final int button_scan = 2131165214;

		public static final int new_devices = 2131165253;

		public static final int paired_devices = 2131165256;

		public static final int title_new_devices = 2131165299;

		public static final int title_paired_devices = 2131165300;
	}

	public static final class layout {

		public static final int device_list = 2131296283;

		public static final int device_name = 2131296284;
	}

	public static final class string {

		public static final int select_device = 2131427422;

		public static final int title_other_devices = 2131427432;

		public static final int scanning = 2131427421;

		public static final int title_paired_devices = 2131427433;

		public static final int button_scan = 2131427357;

		public static final int none_found = 2131427417;

		public static final int none_paired = 2131427418;
	}

	public static final class dimen {

		public static final int activity_horizontal_margin = 2131034149;

		public static final int activity_vertical_margin = 2131034150;
	}

	public static final class style {

		public static final int AppTheme = 2131492865;

		public static final int AppBaseTheme = 2131492864;
	}
}
