/*
 * Draws through OpenGL ES 2.0. initRendering reads the mesh from texturedplane, uploads each image
 * in planeTextures as a texture and links a one-texture shader program. renderForTrackable then
 * draws that mesh with the first texture at each target's pose, so initRendering must have run
 * before any draw.
 */
package com.soltalix.mcds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;

import com.qualcomm.qcar2.QCAR;
import com.qualcomm.qcar2.QCARActivity;
import com.qualcomm.qcar2.QCARRenderer;
import com.soltalix.ar.Mesh;
import com.soltalix.util.SoltalixLog;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws a textured mesh on every tracked image target and tells mTouchHandler what is in view:
 * QCARActivity.TRACKABLE with the target's name for each target drawn, NO_TRACKABLE on frames
 * without one. Subclasses fill the fields in their constructor.
 */
public abstract class AbstractRenderer extends QCARRenderer {

	protected Context mContext;
	protected Handler mTouchHandler;
	/** Raw image resources; the first one textures the mesh. */
	protected int[] planeTextures;
	/** Raw mesh resource read by Mesh. */
	protected int texturedplane;

	private Mesh mPlane;
	private int[] mTextureIds;
	private int mProgram;
	private int mVertexHandle;
	private int mTexCoordHandle;
	private int mMvpMatrixHandle;
	private int mTexSamplerHandle;

	/**
	 * Each vertex in the mesh buffer takes 8 floats, 32 bytes: position in floats 0 to 2 and
	 * texture coordinates in floats 6 and 7, while this shader skips floats 3 to 5.
	 */
	private static final int STRIDE_BYTES = 8 * 4;
	/**
	 * Counted in floats, not bytes, because it is applied as a FloatBuffer position: float 6 of
	 * vertex 0 is byte 24, and the stride carries later vertices along.
	 */
	private static final int TEXCOORD_OFFSET = 6;

	private static final String VERTEX_SHADER =
			"attribute vec4 vertexPosition;\n"
			+ "attribute vec2 vertexTexCoord;\n"
			+ "varying vec2 texCoord;\n"
			+ "uniform mat4 modelViewProjectionMatrix;\n"
			+ "void main() {\n"
			+ "  gl_Position = modelViewProjectionMatrix * vertexPosition;\n"
			+ "  texCoord = vertexTexCoord;\n"
			+ "}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "varying vec2 texCoord;\n"
			+ "uniform sampler2D texSampler2D;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(texSampler2D, texCoord);\n"
			+ "}\n";

	/** Loads the mesh and the textures and builds the shader program once the surface exists. */
	@Override
	public void initRendering() {
		SoltalixLog.i("AbstractRenderer.initRendering()");
		mPlane = new Mesh(texturedplane, mContext);

		mTextureIds = new int[planeTextures.length];
		GLES20.glGenTextures(mTextureIds.length, mTextureIds, 0);
		for (int i = 0; i < planeTextures.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), planeTextures[i]);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[i]);
			// Setting the min filter to GL_LINEAR matters: the default min filter needs mipmaps,
			// and a texture with only level 0 would be incomplete and sample as black.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			// The pixels now live in the GL texture, so the Java copy is freed.
			bitmap.recycle();
		}

		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(mProgram, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(mProgram);
		// The names must match the shader sources above; a name not found gives -1.
		mVertexHandle = GLES20.glGetAttribLocation(mProgram, "vertexPosition");
		mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "vertexTexCoord");
		mMvpMatrixHandle = GLES20.glGetUniformLocation(mProgram, "modelViewProjectionMatrix");
		mTexSamplerHandle = GLES20.glGetUniformLocation(mProgram, "texSampler2D");

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// On a translucent surface, QCAR.requiresAlpha makes cleared pixels fully transparent so
		// the views below show through. Otherwise the clear is opaque black; blending above lets
		// transparent texels let the background through.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, QCAR.requiresAlpha() ? 0.0f : 1.0f);
		checkGlError("AbstractRenderer.initRendering");
	}

	private static int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/** Draws the textured mesh at the trackable's pose and reports the trackable by name. */
	@Override
	public void renderForTrackable(QCAR.ImageTarget trackable, float[] projectionMatrix,
			float[] modelViewMatrix) {
		super.renderForTrackable(trackable, projectionMatrix, modelViewMatrix);
		String name = trackable.getName();
		float[] modelViewProjection = project(projectionMatrix, modelViewMatrix);

		GLES20.glUseProgram(mProgram);
		FloatBuffer vertices = mPlane.get_vb();
		// glVertexAttribPointer takes the buffer's current position as the attribute's start, so
		// the position is reset to 0 before the first call and moved to TEXCOORD_OFFSET before the
		// second. The reset also matters each frame, since the previous frame left it at 6.
		vertices.position(0);
		GLES20.glVertexAttribPointer(mVertexHandle, 3, GLES20.GL_FLOAT, false, STRIDE_BYTES, vertices);
		vertices.position(TEXCOORD_OFFSET);
		GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, STRIDE_BYTES, vertices);
		GLES20.glEnableVertexAttribArray(mVertexHandle);
		GLES20.glEnableVertexAttribArray(mTexCoordHandle);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[0]);
		GLES20.glUniform1i(mTexSamplerHandle, 0);
		GLES20.glUniformMatrix4fv(mMvpMatrixHandle, 1, false, modelViewProjection, 0);

		ShortBuffer indices = mPlane.get_ib();
		// The count is the whole index buffer, three indices a triangle: 6 indices draw 2
		// triangles. Unsigned shorts limit the mesh to 65536 addressable vertices.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, indices);

		GLES20.glDisableVertexAttribArray(mVertexHandle);
		GLES20.glDisableVertexAttribArray(mTexCoordHandle);
		checkGlError("AbstractRenderer.renderForTrackable");

		// Sent after the draw, once per trackable per frame, so a frame with two targets posts two
		// messages.
		Message.obtain(mTouchHandler, QCARActivity.TRACKABLE, name).sendToTarget();
	}

	@Override
	public void noTrackables() {
		Message.obtain(mTouchHandler, QCARActivity.NO_TRACKABLE).sendToTarget();
	}
}
