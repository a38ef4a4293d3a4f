/*
 * Vibrates the device once, either for a fixed time or through a pattern. A single shared instance
 * is created lazily by a holder class on the first getInstance call.
 */
package cn.quavonix.aq.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
	private VibratorUtil() {

	}

	public static VibratorUtil getInstance() {

		return VibratorUtilInstance.instance;
	}

	private static class VibratorUtilInstance {
		private static final VibratorUtil instance = new VibratorUtil();
	}

	public void vibrator(Context context, long[] pattern) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat index of -1 plays the on/off pattern once without looping.
		vibrator.vibrate(pattern, -1);
	}

	public void vibrator(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

}
