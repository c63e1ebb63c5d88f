package com.syrora.manager;

public final class R {
	public static final class array {
		public static final int bundled_in_assets = 2131099648;
		public static final int bundled_in_lib = 2131099649;
		public static final int bundled_libs = 2131099650;
		public static final int qt_libs = 2131099651;
		public static final int qt_sources = 2131099652;
	}
	public static final class attr {
	}
	public static final class drawable {
		public static final int bg_app = 2130837504;
		public static final int bg_app_v = 2130837505;
		public static final int ic_icon = 2130837506;
		public static final int icon = 2130837507;
		public static final int splash = 2130837508;
		public static final int splashscreen = 2130837509;
	}
	public static final class layout {
		public static final int splash = 2130903040;
	}
	public static final class string {
		public static final int app_name = 2131034116;
		public static final int fatal_error_msg = 2131034112;
		public static final int ministro_needed_msg = 2131034113;
		public static final int ministro_not_found_msg = 2131034114;
		public static final int unsupported_android_version = 2131034115;
	}
	public static final class style {
		public static final int MyTheme = 2131165184;
	}
	public static final class xml {
		public static final int device_filter = 2130968576;
	}
}
