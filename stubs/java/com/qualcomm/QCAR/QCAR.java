// Stand-in for the Java entry point of the QCAR engine, a device SDK that no registry serves.
// init() runs the engine's start-up in four steps and reports progress up to 100, or
// INIT_ERROR (-1) without parameters that ask for OpenGL ES 1.1 or 2.0.
package com.qualcomm.QCAR;

import android.app.Activity;
import android.util.Log;

public class QCAR {
	private static final int INIT_ERROR = -1;
	private static final int STEP = 25;

	private static Activity activity;
	private static int flags;
	private static int progress;

	public static void setInitParameters(Activity a, int initFlags) {
		activity = a;
		flags = initFlags;
		progress = 0;
	}

	public static int init() {
		if (activity == null || (flags & (com.qualcomm.qcar2.QCAR.GL_11 | com.qualcomm.qcar2.QCAR.GL_20)) == 0) {
			return INIT_ERROR;
		}
		progress = Math.min(100, progress + STEP);
		Log.i("QCAR", "init: " + progress + "% for " + activity.getClass().getSimpleName());
		return progress;
	}

	public static boolean isInitialized() {
		return progress == 100;
	}
}
