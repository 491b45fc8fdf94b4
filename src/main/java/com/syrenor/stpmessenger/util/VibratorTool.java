package com.syrenor.stpmessenger.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorTool {
	/** 轻 */
	public static final int LEVEL_WEAK = 3;

	/** 中 */
	public static final int LEVEL_NORMAL = 2;

	/** 重 */
	public static final int LEVEL_HEAVY = 1;

	/**
	 * 按强度振动
	 * 
	 * @param context
	 * @param level
	 */
	public static void vibrator(Context context, int level) {
		Vibrator viber = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE); // 获取 Vibrator 服务
		// Durations are in ms, alternating off and on, starting with a 100 ms delay.
		long[] pattern;// 停止 开启 停止 开启
		switch (level) {
		case LEVEL_HEAVY: // 强烈
			pattern = new long[] { 100, 600, 100, 600 };
			break;
		case LEVEL_NORMAL: // 中等
			pattern = new long[] { 100, 400, 100, 400 };
			break;
		case LEVEL_WEAK: // 柔和
			pattern = new long[] { 100, 400 };
			break;
		default:
			pattern = new long[] { 100, 400 };
			break;
		}
		// A repeat index of -1 plays the pattern once. Unknown levels behave like LEVEL_WEAK, and
		// a lower constant means a stronger vibration.
		viber.vibrate(pattern, -1);
	}
}
