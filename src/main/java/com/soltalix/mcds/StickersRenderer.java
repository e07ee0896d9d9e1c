/*
 * Sets up an AbstractRenderer for stickers: the constructor stores the context and touch handler,
 * one plane texture id and the sticker textured-plane raw resource.
 */
package com.soltalix.mcds;

import android.content.Context;
import android.os.Handler;

import roboguice.util.Ln;

/**
 * Renders the Stickers
 */
public class StickersRenderer  extends AbstractRenderer {
    
    StickersRenderer(Context context, Handler touchHandler, int textureID)
    {
      Ln.i("()");
      mContext=context;
      mTouchHandler=touchHandler;
      Ln.i(".initRendering(): creating Stickers texture");
      planeTextures = new int[]{textureID};
      texturedplane=R.raw.stickertexturedplane;
    }
}
