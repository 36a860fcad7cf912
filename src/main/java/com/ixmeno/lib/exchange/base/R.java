package com.ixmeno.lib.exchange.base;

public final class R {
	public static final class string {
		public static final int exch_logger_file_enabled;
		public static final int exch_logger_file_disabled;
		
		static {
			exch_logger_file_enabled = 0x7f0c0012;
			exch_logger_file_disabled = 0x7f0c0013;
		}
	}
}
