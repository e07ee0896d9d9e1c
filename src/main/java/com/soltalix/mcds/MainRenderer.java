/*
 * Sets up the base renderer with one plane texture and the textured plane model from raw
 * resources, and stores the context and touch handler.
 */
package com.soltalix.mcds;

import android.content.Context;
import android.os.Handler;

import com.soltalix.util.SoltalixLog;

public class MainRenderer extends AbstractRenderer {


	public MainRenderer(Context context, Handler touchHandler) {
		super();
		SoltalixLog.i("MainRenderer()");
		mContext = context;
		mTouchHandler = touchHandler;
		SoltalixLog.i("MainRenderer.initRendering(): creating Ronald texture");
		planeTextures = new int[]{R.raw.ronaldtexture};
		texturedplane = R.raw.texturedplane;

	}

}
