package com.qualcomm.qcar2;

import android.opengl.Matrix;

import com.googlecode.javacpp.FloatPointer;

/**
 * Matrix helpers of the QCAR layer. Matrices are 16 floats in OpenGL's column-major order.
 */
public class QCARUtils {

	/**
	 * Copies the first count floats of a native array into a new Java array.
	 */
	public static float[] QCARtoFloat(FloatPointer pointer, int count) {
		float[] values = new float[count];
		pointer.get(values, 0, count);
		return values;
	}

	public static float[] Matrix44FInverse(float[] matrix) {
		float[] inverse = new float[16];
		Matrix.invertM(inverse, 0, matrix, 0);
		return inverse;
	}

	/**
	 * Moves the pose in place by (x, y, z) along its own axes.
	 */
	public static void translatePoseMatrix(float x, float y, float z, float[] matrix) {
		Matrix.translateM(matrix, 0, x, y, z);
	}

	/**
	 * result = a * b; result must not be a or b.
	 */
	public static void multiplyMatrix(float[] a, float[] b, float[] result) {
		Matrix.multiplyMM(result, 0, a, 0, b, 0);
	}

	/**
	 * Casts the ray under the screen point through the near and far planes (lineStart, lineEnd, in
	 * the trackable's coordinates) and intersects it with the plane through planeCenter with
	 * normal planeNormal. A ray parallel to the plane leaves intersection unchanged.
	 */
	public static void projectScreenPointToPlane(float[] point, float[] planeCenter,
			float[] planeNormal, float[] intersection, float[] lineStart, float[] lineEnd,
			int screenWidth, int screenHeight, float[] modelViewMatrix,
			float[] inverseProjectionMatrix) {
		// Screen y grows downwards, normalized device y upwards.
		float x = 2.0f * point[0] / screenWidth - 1.0f;
		float y = 1.0f - 2.0f * point[1] / screenHeight;

		float[] inverseModelView = Matrix44FInverse(modelViewMatrix);
		unproject(x, y, -1.0f, inverseProjectionMatrix, inverseModelView, lineStart);
		unproject(x, y, 1.0f, inverseProjectionMatrix, inverseModelView, lineEnd);

		float[] direction = new float[3];
		float along = 0.0f, toPlane = 0.0f;
		for (int i = 0; i < 3; i++) {
			direction[i] = lineEnd[i] - lineStart[i];
			along += planeNormal[i] * direction[i];
			toPlane += planeNormal[i] * (planeCenter[i] - lineStart[i]);
		}
		if (along == 0.0f)
			return;

		float t = toPlane / along;
		for (int i = 0; i < 3; i++)
			intersection[i] = lineStart[i] + t * direction[i];
	}

	private static void unproject(float x, float y, float z, float[] inverseProjection,
			float[] inverseModelView, float[] result) {
		float[] eye = new float[4];
		Matrix.multiplyMV(eye, 0, inverseProjection, 0, new float[] {x, y, z, 1.0f}, 0);
		for (int i = 0; i < 4; i++)
			eye[i] /= eye[3];
		float[] object = new float[4];
		Matrix.multiplyMV(object, 0, inverseModelView, 0, eye, 0);
		System.arraycopy(object, 0, result, 0, 3);
	}
}
