package com.qualcomm.qcar2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The OpenGL ES view the QCAR screens draw into. init must run before the renderer is set.
 */
public class QCARGLSurfaceView extends GLSurfaceView {

	public QCARGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Asks for an OpenGL ES 2.0 context when flags hold QCAR.GL_20, else 1.x. A translucent
	 * surface gets 8 bits of alpha and is composed over the views below it.
	 */
	public void init(int flags, boolean translucent, int depth, int stencil) {
		QCARLog.i("QCARGLSurfaceView.init(): translucent " + translucent + ", depth " + depth
				+ ", stencil " + stencil);
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
			setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		} else {
			setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
		}
		setEGLContextClientVersion((flags & QCAR.GL_20) != 0 ? 2 : 1);
	}
}
