package com.qualcomm.qcar2;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.googlecode.javacpp.FloatPointer;
import com.googlecode.javacpp.IntPointer;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the camera video background and the tracked image targets. The screen size,
 * matrices and capture request are static or public fields that other code sets, and no frame is
 * drawn until mIsActive is true.
 */
public class QCARRenderer implements GLSurfaceView.Renderer
{
    private static final String TAG = "QCARRenderer";
 
	public boolean mIsActive = false;
	
	// Screen dimensions:
	public static int     screenWidth  = 0;
	public static int     screenHeight = 0;
	
	// Indicates whether screen is in portrait (true) or landscape (false) mode
	public static boolean isActivityPortraitMode = false;
	
	public static float[] projectionMatrix        = new float[16];
	public static float[] inverseProjectionMatrix = new float[16];
	
	// Constant to help maintain temporary modelview matrix  
	public static float[] modelViewMatrix         = new float[16];
	
	// Constant modelview projection matrix (to avoid re-allocation each frame)
	public static float[] modelViewProjection     = new float[16];
    
    //capture
    public boolean capture;
    public Handler captureHandler; 
    
    public QCARRenderer()
    {
    }
    
    
    /* Called when the surface is created. Subclass can override
     * to do custom init.
     */
    public void initRendering()
    {
    }
    
    
    /* Called when the surface changes. 
     */
    public void updateRendering()
    {
    	// Reinitialize our variables
        configureVideoBackground();
    }
    
    
    /* Call this to calculate and apply the appropriate viewport to renderVideoBackground() */
    public void configureVideoBackground()
    {
    	// configure video background
        
    	QCAR.CameraDevice cameraDevice = QCAR.CameraDevice.getInstance();
    	
    	QCAR.VideoMode vm = cameraDevice.getVideoMode(QCAR.CameraDevice.MODE_DEFAULT);
        
    	QCAR.VideoBackgroundConfig config = new QCAR.VideoBackgroundConfig();
        config.mEnabled(true);
        config.mSynchronous(true);
        IntPointer pos = config.mPosition().data();
        pos.put(0,0);
        pos.put(1,0);
        
        int xSize = 0, ySize = 0;
        // Aspect-fill: the video covers the whole screen and overflows on one axis. Portrait
        // 480x800 with 640x480 video gives 600x800, and landscape 800x480 gives 800x600. Only the
        // branch that would leave a gap switches axes. In portrait the video height maps to the
        // screen x axis.
        if (isActivityPortraitMode)
        {
            // Fill the screen height, widen to the screen width if needed
            xSize = (int)(vm.mHeight() * (screenHeight / (float)vm.mWidth()));
            ySize = screenHeight;
            
            if (xSize < screenWidth)
            {
                xSize = screenWidth;
                ySize = (int)(screenWidth * (vm.mWidth() / (float)vm.mHeight()));
            }
        }
        else
        {
            // Fill the screen width, heighten to the screen height if needed
            xSize = screenWidth;
            ySize = (int)(vm.mHeight() * (screenWidth / (float)vm.mWidth()));
            
            if (ySize < screenHeight)
            {
                xSize = (int)(screenHeight * (vm.mWidth() / (float)vm.mHeight()));
                ySize = screenHeight;
            }
        }
        
        QCARLog.i(TAG + ".configureVideoBackground(): " + xSize + " x " + ySize);
        
        IntPointer size = config.mSize().data();
        size.put(0, xSize);
        size.put(1, ySize);
        
        // The config is only used once it is handed to the renderer, so every size change must run
        // this again.
        QCAR.Renderer.getInstance().setVideoBackgroundConfig(config);
    }
    
    
    /* Render the frame */
    public void renderFrame()
    {
        // Get the state from QCAR and mark the beginning of a rendering section
        QCAR.State state = QCAR.Renderer.getInstance().begin();
            
        // Explicitly render the video background
        startRendering();
        QCAR.Renderer.getInstance().drawVideoBackground();
        int numResults = state.getNumTrackableResults();

        // Did we find any trackables this frame?
        if(0 < numResults)
        {
	        for(int i = 0; i < numResults; i++)
	        {
	            // The trackable of the result
	        	QCAR.ImageTargetResult result = state.getImageTargetTrackableResult(i);
	            QCAR.ImageTarget trackable = result.getImageTargetTrackable();
              
	            // The pose is copied into the Java array before the native matrix is freed, so
	            // renderForTrackable never reads freed native memory.
	            QCAR.Matrix44F matrix = QCAR.Tool.convertPose2GLMatrix(result.getPose());

	            FloatPointer fp = matrix.data();
	            
	            for (int j = 0; j < 16; j++)
	            {
	            	// modelViewMatrix is one shared static array that each result overwrites. Copy
	            	// it if it must outlive one renderForTrackable call.
	            	modelViewMatrix[j] = fp.get(j);
	            }
	            
	            // Deallocate the native float array
	            // This is necessary, otherwise,
	            // there will be a huge memory leak
	            matrix.deallocate();
	            
	            // Deal with the modelview and projection matrix
	            renderForTrackable(trackable, projectionMatrix, modelViewMatrix);
	            
	           
	        }
        }
        else
        {
        	// Runs only on frames with zero results, never alongside renderForTrackable.
        	noTrackables();
        }
       
        //capture
        if(capture){
        	// One int holds one RGBA8 pixel, so 480x800 needs 384000 ints (about 1.5 MB). The read
        	// comes after the trackables are drawn and before end(), so the image holds the full
        	// frame. Rows start at the bottom, because GL's origin is the lower-left corner.
        	int cBuffer[]=new int[screenWidth*screenHeight];
            IntBuffer cb= IntBuffer.wrap(cBuffer);
            cb.position(0);
            GLES20.glReadPixels(0, 0, screenWidth, screenHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, cb);
            QCARLog.i(TAG + ".renderFrame: " + cBuffer[0] + " " + cBuffer[1] + " " + cBuffer[2] + " " + cBuffer[3]);
            
            // captureHandler must be set before capture is raised.
            Message msg = Message.obtain(captureHandler, 0, null);
            msg.getData().putIntArray("pixels", cBuffer);
            msg.getData().putInt("width", screenWidth);
            msg.getData().putInt("height", screenHeight);

            captureHandler.sendMessage(msg);
            // Capture is one-shot: both the flag and the handler are cleared, so each new capture
            // has to set both again.
            capture = false;
            captureHandler = null;
        }
        
        
        endRendering();
        // The state must stay alive until end(). It is freed only after that.
        QCAR.Renderer.getInstance().end();
        
        // Deallocate the native State class
        // This is necessary, otherwise,
        // there will be a huge memory leak
        state.deallocate();
    }

    /**
     * The caller's modelViewMatrix is changed in place by the translation. The returned array is
     * the shared static modelViewProjection, so the next call overwrites it.
     */
    public float[] project(float[] projectionMatrix,float[] modelViewMatrix)
    {
		QCARUtils.translatePoseMatrix(0, 0, 1, modelViewMatrix);
		
		QCARUtils.multiplyMatrix(projectionMatrix, modelViewMatrix, modelViewProjection);
		
    	return modelViewProjection;
    }
    
    
    /* Override this in subclass to change rendering settings */
    public void startRendering()
    {
        // Clear color and depth buffer 
    	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    	
        // Enable depth test
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Enable back-face culling
        GLES20.glEnable(GLES20.GL_CULL_FACE);
    }
    
    
    /* Override this in subclass to do rendering cleanup */
    public void endRendering()
    {
    	
    }
    
    
    /* Override this in subclass to do previous clean up if state.getNumTrackableResults() == 0 */
    public void noTrackables(){
    	
    }
    
    /* Override this in subclass for custom rendering of each trackable result */
    public void renderForTrackable(QCAR.ImageTarget trackable, float[] projectionMatrix, float[] modelViewMatrix)
    {
    	String name = trackable.getName();

    	
    	QCARLog.i(TAG + ".renderForTrackable(): hit trackable " + name);
    	

    }
    
    
    // Called when the surface is created or recreated.
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        QCARLog.i(TAG + ".onSurfaceCreated");
        
        // Call the function to initialise the scene rendering
        initRendering();
        
        // Call QCAR function to (re)initialise rendering after first use
        // or after OpenGL ES context was lost (e.g. after onPause/onResume):
        QCAR.onSurfaceCreated();
        
    }
    
    // Called when the surface changed size.
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        QCARLog.i(TAG + ".onSurfaceChanged");
        
        // Call the function to update rendering
        updateRendering();
        
        // Call QCAR function to handle render surface size changes:
        QCAR.onSurfaceChanged(width, height);
        
        // Depth and cull state is set again after every size change. LEQUAL lets a fragment pass
        // at the same depth as what was drawn before it.
        GLES20.glClearDepthf(1.0f);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL); 
        GLES20.glDepthMask(true);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
    }
    
    // Called to draw the current frame.
    public void onDrawFrame(GL10 gl) {
        // Without this guard, frames before activation would call into the renderer and clear the
        // screen.
        if (!mIsActive) return;
        
        // Call our function to render content
        renderFrame();
    
    }

	public static void projectScreenPointToPlane(int x, int y, float[] intersection,
												 	  float[] modelViewMatrix)
	{
		// The default plane passes through the origin.
		projectScreenPointToPlane(x, y, new float[] {0.0f, 0.0f, 0.0f}, intersection, modelViewMatrix);		
	}
	
	public static void projectScreenPointToPlane(int x, int y, float[] planeCenter, float[] intersection,
			 					  float[] modelViewMatrix)
	{
		// The default normal is +z.
		float[] planeNormal = {0.0f, 0.0f, 1.0f};
		projectScreenPointToPlane(x, y, planeCenter, planeNormal, intersection, modelViewMatrix);		
	}
	
	public static void projectScreenPointToPlane(int x, int y, float[] planeCenter, float[] planeNormal, float[] intersection,
			 					  float[] modelViewMatrix)
	{
		// The line endpoints are scratch output here and are thrown away.
		float[] lineStart = new float[3];
		float[] lineEnd   = new float[3];

		projectScreenPointToPlane(x, y, planeCenter, planeNormal, intersection, lineStart, lineEnd, modelViewMatrix);		
	}
	
	public static void projectScreenPointToPlane(int x, int y, float[] planeCenter, float[] planeNormal, float[] intersection,
			 					  float[] lineStart, float[] lineEnd,
			 					  float[] modelViewMatrix)
	{		
		float[] point = {x, y};
		// Uses the static screen size and inverseProjectionMatrix, so both must be set before this
		// is called.
		QCARUtils.projectScreenPointToPlane(point, planeCenter, planeNormal, intersection, lineStart, lineEnd, screenWidth, screenHeight, modelViewMatrix, inverseProjectionMatrix);
	}
	
	
	// Throws if OpenGL reports an error.
	public void checkGlError(String op) {
	    // glGetError reports one pending error per call. The first non-zero one throws.
	    int error = GLES20.glGetError();
	    if (error != 0)
	    {
	    	Log.e(TAG, op + ": glError " + error);
	        throw new RuntimeException(op + ": glError " + error);
	    }
	}
	
	
}
