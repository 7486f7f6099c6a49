package com.iflytek.musicplayer;


public final class Res {

	public static final class Dimen {
		public static final int delay_dc;
		static {
			delay_dc = 2131296456;
		}
	}
}
