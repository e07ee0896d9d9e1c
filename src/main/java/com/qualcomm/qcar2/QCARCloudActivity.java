package com.qualcomm.qcar2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Vector;

/*
 * Activity that:
 *  - initializes QCAR asynchronously, starting from "Activity.onCreate()".
 *  - handles "onDestroy", "onPause", and "onResume" events from 
 *    Android.
 *  - initializes the tracker, the GL view and the cloud target finder
 *    once QCAR has been initialized successfully.
 *  - shows a splash screen while initializing.
 *  - enables tracking of cloud recognition results and remembers the
 *    last recognized target.
 */

public class QCARCloudActivity extends Activity
{
  public String clientAccessKey;
	public String clientSecretKey;
    
  boolean scanningMode;    
  boolean visualSearchStarted;  
  
  protected Vector<QCAR.DataSet> dataSets;
  
  QCAR.DataSet newDataSet = null;
  
  // Last target id
  public String lastTargetId;
  public String lastTargetName;
  public String lastMetadata;
  public double lastCreatedTime = 0 ;
  
  // Sets active data set.
 public void setDataSet(final QCAR.DataSet ds)
 {	   
	   // This only records the request. The switch happens wherever switchDataSetAsap is checked.
	   newDataSet = ds;
	   switchDataSetAsap = true;
 }
  
  public static final int TOUCH_DOWN = 0;
  public static final int TOUCH_MOVE = 1;
  public static final int TOUCH_UP = 2;
  public static final int TOUCH_CANCEL = 3;

  public static final int TRACKABLE = 4;
  public static final int NO_TRACKABLE = 5;
  
  protected ImageView mSplashScreenView;
  protected int mSplashScreenImageResource = 0;
  long mSplashScreenStartTime = 0;
  
  // Set when a new data set has been requested.
  volatile boolean switchDataSetAsap = false;
  
  /*
   * Member variables and constants.
   */
  
 // QCAR initialization flags.
 private int mQCARFlags = QCAR.GL_20;
  // Name of the native dynamic libraries to load:
  private static final String NATIVE_LIB_QCAR = "QCAR";
  private static final String NATIVE_LIB_JNIQCAR = "jniQCAR";
  // The QCAR Renderer implementation:
  public QCARRenderer mRenderer;
  // The GL View:
  public QCARGLSurfaceView mGlView;
  private Object mShutdownLock = new Object();
  
  // Our current application status, defined in terms of Constants:
  private int mAppStatus = QCAR_APPSTATUS_UNINITED;
  
  // An async task to initialize QCAR asynchronously:
  private InitQCARTask mInitQCARTask;
  // An async task to initialize visual search asynchronously:
  private InitVisualSearchTask mInitVisualSearchTask;

  // Menu item for data sets
  MenuItem mDataSetMenuItem = null;
  
  // UpdateCallback is used by Target Finder!
  QCAR.UpdateCallback updateCallback;
  
  // Stores the screen dimensions in pixels:
  public void storeScreenDimensions()
  {
    QCARLog.i("QCARActivity.storeScreenDimensions()");

    // Query display dimensions:
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics); 
    // These are static fields, shared by every renderer instance.
    QCARRenderer.screenWidth = metrics.widthPixels;
    QCARRenderer.screenHeight = metrics.heightPixels;
  }

  
  /**
   * Minimum time the splash screen is shown
   */
  private static final long MIN_SPLASH_SCREEN_TIME = 2000;
  
  // Declare constants for our app status, see above in the code for usage:
  private static final int QCAR_APPSTATUS_UNINITED = -1;
  private static final int QCAR_APPSTATUS_INIT_APP = 0;
  private static final int QCAR_APPSTATUS_INIT_QCAR = 1;
  private static final int QCAR_APPSTATUS_INIT_TRACKER = 2;
  private static final int QCAR_APPSTATUS_INIT_APP_AR = 3;
  private static final int QCAR_APPSTATUS_INIT_VISUAL_SEARCH = 4;
  private static final int QCAR_APPSTATUS_INITED = 5;
  private static final int QCAR_APPSTATUS_CAMERA_STOPPED = 6;
  private static final int QCAR_APPSTATUS_CAMERA_RUNNING = 7;

  
  // A Handler for the timer that allows the splash screen to be hidden after
  // a fixed amount of time:
  private Handler mSplashScreenHandler;
  
  // A Runnable for the timer that allows the splash screen to be hidden after
  // a fixed amount of time:
  private Runnable mSplashScreenRunnable;

  /** Static Constructor for the QCARActivity class. */
  static
  {
    // Load any required native libraries:
    loadNativeLibraries();
    // The result of loadNativeLibraries is not checked. A failure is only logged, and the class
    // still loads.
    qcar_initialized = false;
  }
  
  /** Called when the activity first starts; we wrap the initialization steps
   * in a AsyncTask so that it can be ran in a background thread: */
  public void onCreate(Bundle savedInstanceState) 
  {
    QCARLog.i("QCARActivity.onCreate()");
    
    super.onCreate(savedInstanceState);
    
    // Creates main view
    createMainView();
    
    // Save the screen dimensions:
    storeScreenDimensions();
    
    // Start the application initialization:
    updateApplicationStatus(QCAR_APPSTATUS_INIT_APP);
    
    // These are set after the status change but are still in place before startCamera reads them.
    // The chain continues only through onPostExecute, which runs on this thread after onCreate
    // returns.
    scanningMode = true;
    visualSearchStarted = false;   
  }

  // Creates the main view. Derived classes can build their own views here.
  public void createMainView() {}

  /**
   * Called when the activity will start interacting with the user.
   * At this point our activity is initialized and the Camera is started,
   * we synchronise the GLSurfaceView and the Camera to handle pause/resume:
   */
  protected void onResume()
  {
    QCARLog.i("QCARActivity.onResume()");
    super.onResume();
    
    QCAR.onResume();
    
    // if the camera was stopped before we were paused, we start it again:
    if (mAppStatus == QCAR_APPSTATUS_CAMERA_STOPPED)
    {
      // start the camera:
      updateApplicationStatus(QCAR_APPSTATUS_CAMERA_RUNNING);
    }

    // Schedules again the splash runnable that onPause held back.
    if (mAppStatus == QCAR_APPSTATUS_INITED && mSplashScreenHandler != null)
    {
      mSplashScreenHandler.post(mSplashScreenRunnable);
    }
    
    // Call the GLView resume function:
    if (mGlView != null)
    {
      QCARLog.i("QCARActivity.onResume(): resuming GLSurfaceView");
      mGlView.setVisibility(View.VISIBLE);
      mGlView.onResume();
    }
  }   
  
  /** We override the handler of the device rotation to update the stored
   * screen dimensions and the projection matrix:
   * 
   * @param config
   */
  public void onConfigurationChanged(Configuration config) 
  {
    QCARLog.i("QCARActivity.onConfigurationChanged()");
    super.onConfigurationChanged(config);
    
    // Width and height are refreshed here as well as in onCreate, because rotation swaps them.
    storeScreenDimensions();
        
    // Force reflection of potential orientation change in camera display:
    if (com.qualcomm.QCAR.QCAR.isInitialized())
    {
      setProjectionMatrix(); // needed for visual search
    }
  }
  
  /**
   * Called when the system is about to start resuming another activity.
   * We pause the GLSurfaceView and the Camera:
   */
  protected void onPause()
  {
    QCARLog.i("QCARActivity.onPause()");
    super.onPause();

    // Call the GLSurfaceView onPause() function:
    if (mGlView != null)
    {
      // The GL view is paused before the camera stops, and QCAR.onPause runs last. onResume
      // mirrors this in reverse.
      mGlView.setVisibility(View.INVISIBLE);
      mGlView.onPause();
    }
    
    // Only if the app status is CAMERA_RUNNING, we stop the camera:
    if (mAppStatus == QCAR_APPSTATUS_CAMERA_RUNNING)
    {
      // Stop the camera:
      updateApplicationStatus(QCAR_APPSTATUS_CAMERA_STOPPED);
    }

    // A pending splash runnable would start the camera in the background; onResume posts it
    // again.
    if (mSplashScreenHandler != null)
    {
      mSplashScreenHandler.removeCallbacks(mSplashScreenRunnable);
    }
    
    QCAR.onPause();
  }  
  
  
  /** Hook for derived classes to deinitialize the application. */
  public void deinitApplication() {}
      
  /** The final call you receive before your activity is destroyed: */
  public void onDestroy()
  {
    QCARLog.i("QCARActivity.onDestroy()");
    super.onDestroy();
    
    // Removing the pending runnable keeps a destroyed activity from adding the GL view and
    // starting the camera.
    if (mSplashScreenHandler != null)
    {
      mSplashScreenHandler.removeCallbacks(mSplashScreenRunnable);
      mSplashScreenRunnable = null;
      mSplashScreenHandler = null;
    }
    
    // Cancel potentially running tasks
    if (mInitQCARTask != null &&
        mInitQCARTask.getStatus() != InitQCARTask.Status.FINISHED)
    {
      mInitQCARTask.cancel(true);
      mInitQCARTask = null;
    }
    
    if (mInitVisualSearchTask != null &&
        mInitVisualSearchTask.getStatus() != InitVisualSearchTask.Status.FINISHED)
    {
      mInitVisualSearchTask.cancel(true);
      mInitVisualSearchTask = null;
    }
    
    // Ensure that all asynchronous operations to initialize QCAR and
    // visual search do not overlap:
    synchronized (mShutdownLock)
    {
      deinitApplication();
      deinitVisualSearch();
      deinitTracker(); 
      
      // Deinitialize QCAR SDK
      QCAR.deinit();    
    }
    
    System.gc();
  }

  
  // Advances the application through its initialization and camera states:
  private synchronized void updateApplicationStatus(int appStatus)
  {
    QCARLog.i("QCARActivity.updateApplicationStatus() " + appStatus);
    
    // Let's decide what to do based on the new status:
    if (mAppStatus != appStatus)
    {
      // The field is set before the switch so nested calls below compare against the new status.
      // Java monitors are re-entrant, so those synchronized nested calls do not block.
      mAppStatus = appStatus;
      
      switch (mAppStatus)
      {
        case QCAR_APPSTATUS_INIT_APP:
          initApplication();
          updateApplicationStatus(QCAR_APPSTATUS_INIT_QCAR);
          break;
          
        case QCAR_APPSTATUS_INIT_QCAR:
          try
          {
            mInitQCARTask = new InitQCARTask();
            mInitQCARTask.execute();
          } 
          catch (Exception e)
          {
            QCARLog.i("QCARActivityInitializing QCAR SDK failed");
          }
          break;
          
        case QCAR_APPSTATUS_INIT_TRACKER:
          // If the tracker cannot be created, the status stays at INIT_TRACKER and no later step
          // runs.
          if (initTracker())
            updateApplicationStatus(QCAR_APPSTATUS_INIT_APP_AR);
          break;
          
        case QCAR_APPSTATUS_INIT_APP_AR:
          initApplicationAR();
          updateApplicationStatus(QCAR_APPSTATUS_INIT_VISUAL_SEARCH);
          break;          
          
        case QCAR_APPSTATUS_INIT_VISUAL_SEARCH:
          try
          {
            mInitVisualSearchTask = new InitVisualSearchTask();
            mInitVisualSearchTask.execute();
          } catch (Exception e)
          {
            QCARLog.i("QCARActivityLoading tracking data set failed");
          }
          break;          
          
        case QCAR_APPSTATUS_INITED:
          // Hint to the virtual machine that it would be a good time to
          // run the garbage collector:
          System.gc();
          
          // Register initCallback handler with QCAR
          initCallback();

          // Worked example: if initialization took 1500 ms, the splash stays up for another 500
          // ms. If it took 2500 ms, the delay is 0 and the runnable is posted right away.
          long splashScreenTime = System.currentTimeMillis() - mSplashScreenStartTime;
          long newSplashScreenTime = 0;
          if (MIN_SPLASH_SCREEN_TIME > splashScreenTime)
          {
            newSplashScreenTime = MIN_SPLASH_SCREEN_TIME - splashScreenTime;
          }
          
          mSplashScreenHandler = new Handler(); 
          mSplashScreenRunnable = new Runnable()
          {
            public void run()
            {
              QCARLog.i("QCARActivity.mSplashScreenRunnable.run(): hiding splash screen");
              
              // Remove the splash screen and remove it from the view hierarchy
              removeSplash();
                            
              // Activate the renderer
              mRenderer.mIsActive = true;
              
              // Now add the GL surface view. It is important
              // that the OpenGL ES surface view gets added
              // BEFORE the camera is started and video
              // background is configured.
              addContentView(mGlView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
              
              // Create the augmentation overlay
              makeOverlay();
              
              // Start the camera:
              updateApplicationStatus(QCAR_APPSTATUS_CAMERA_RUNNING);
            }
          };
          
          QCARLog.i("QCARActivity.updateApplicationStatus(): scheduling splash screen for " + newSplashScreenTime);
          mSplashScreenHandler.postDelayed(mSplashScreenRunnable, newSplashScreenTime);
          break;
          
        case QCAR_APPSTATUS_CAMERA_STOPPED:
          QCARLog.i("QCARActivity.updateApplicationStatus(): camera stopped");
          stopCamera();
          break;
          
        case QCAR_APPSTATUS_CAMERA_RUNNING:
          QCARLog.i("QCARActivity.updateApplicationStatus(): camera running");
          startCamera();
          setProjectionMatrix();      // needed for visual search
          break;
          
        default:
          // mAppStatus already holds the invalid value when this is thrown.
          throw new RuntimeException("Invalid application state");
      }
    }
  }
  
  /** Initializes the application AR part: creates the GL view and renderer. */
  private void initApplicationAR()
  {
    QCARLog.i("QCARActivity.initApplicationAR()");        
    int depthSize;
	int stencilSize;
	boolean translucent;

    // Depth buffer size:
    depthSize = 16;

    // Stencil buffer size:
    stencilSize = 0;
    
    // Check whether QCAR requires a translucent surface:
    translucent = QCAR.requiresAlpha();
    
    // Creates the GLView
	QCARLog.i("QCARActivity.initApplicationAR(): creating QCARGLSurfaceView()");
	mGlView = new QCARGLSurfaceView(this);   	
	// The depth buffer is 16 bits and there is no stencil buffer. The surface is translucent only
	// if QCAR requires alpha.
	mGlView.init(mQCARFlags, translucent, depthSize, stencilSize);		
	
    // Sets the QCARRenderer into the GLView
	QCARLog.i("QCARActivity.initApplicationAR(): creating renderer()");
	mRenderer = makeRenderer();
    // makeRenderer is a hook, so subclasses supply the renderer here. It is attached only after
    // the view has been initialized.
    mGlView.setRenderer(mRenderer);
  }

  // Creates the renderer object. Derived classes can use their own renderer this way.
  protected QCARRenderer makeRenderer()
  {
    return new QCARRenderer();
  }
  
  public void makeSplash()
  {
	  QCARLog.i("QCARActivity.makeSplash(): building splash screen");
  }
  
  public void removeSplash()
  {
	  QCARLog.i("QCARActivity.removeSplash(): removing splash screen");
  }
  
  public void makeOverlay() {}
  
  /**
   * Sets the activity orientation flag used by the renderer.
   * Does not change the Android activity orientation.
   * @param isPortrait - Whether orientation is portrait.
   */
  public void setActivityPortraitMode(boolean isPortrait)
  {
    QCARLog.i("QCARActivity.setActivityPortraitMode()");
    QCARRenderer.isActivityPortraitMode = isPortrait;
  }

  /** Initializes the application; 
   * sets the orientation, keeps the screen on and shows the splash screen */
  private void initApplication()
  {    
    QCARLog.i("QCARActivity.initApplication()");
    
    // Store the orientation in a variable for later checkings:
    // Use landscape:
    int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    // With landscape requested, mIsPortrait below stays false.
    setRequestedOrientation(mScreenOrientation);
 
    // Tell QCAR to configure the renderer according to this activitys orientation:
    boolean mIsPortrait = false;
    if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    {
      // Portrait mode...
      mIsPortrait = true;
    }
        
    setActivityPortraitMode(mIsPortrait);
    
    // Don't let the screen lock:
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    
    // Show the splash screen:
    QCARLog.i("QCARActivity.initApplication(): showing splash screen " + mSplashScreenImageResource);
    makeSplash();
    
    mSplashScreenStartTime = System.currentTimeMillis();

    QCARLog.i("QCARActivity.initApplication(): splash start time = " + mSplashScreenStartTime);
  }
  
  
  /** An async task to initialize QCAR asynchronously. */
  private class InitQCARTask extends AsyncTask<Void, Integer, Boolean>
  {
    // Initialize with invalid value:
    private int mProgressValue = -1;
    private final static String TAG = "InitQCARTask";
    
    protected Boolean doInBackground(Void... params)
    {
      // Prevent the onDestroy() method
      // to overlap with initialization:
      QCARLog.i("InitQCARTask.doInBackground()");
      boolean ret = true;
      synchronized (mShutdownLock)
      {
        com.qualcomm.QCAR.QCAR.setInitParameters(QCARCloudActivity.this, mQCARFlags);
        
        do
        {                   
          mProgressValue = com.qualcomm.QCAR.QCAR.init();

          QCARLog.i("InitQCARTask.doInBackground(): " + mProgressValue);

          publishProgress(mProgressValue);
          
        } while (!isCancelled() && mProgressValue >= 0 && mProgressValue < 100);
        
        // A cancelled task does not reach onPostExecute. AsyncTask calls onCancelled instead, so a
        // partial positive value is never acted on.
        ret = mProgressValue > 0;
      }
      
      return ret;
      
    }
    
    protected void onProgressUpdate(Integer... values)
    {
      // QCAR initialization runs in a background thread; this is called on
      // the main thread with the current progress.
      QCARLog.i("InitQCARTask.onProgressUpdate()");
    }
    

    /*
     * Called on the UI thread once QCAR initialization has finished:
     */
    protected void onPostExecute(Boolean result)
    {
      QCARLog.i("InitQCARTask.onPostExecute()");

      if (result)
      {
        QCARLog.i("InitQCARTask.onPostExecute(): QCAR initialization successful");
        updateApplicationStatus(QCAR_APPSTATUS_INIT_TRACKER);
      } 
      else
      {
        AlertDialog dialogError = new AlertDialog.Builder(QCARCloudActivity.this).create();

        dialogError.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener()
        { 
          public void onClick(DialogInterface dialog, int which)
          { 
            // Closing the dialog ends the whole process, not just this activity.
            System.exit(1);
          } 
        } );
        
        // This itemizes the reasons the QCAR initialization could have failed:
        String logMessage;        
        // INIT_DEVICE_NOT_SUPPORTED is the only failure given its own message.
        if (mProgressValue == QCAR.INIT_DEVICE_NOT_SUPPORTED)
        {
          logMessage = "Failed to initialize QCAR because this device is not supported.";
        } else
        {
          logMessage = "Failed to initialize QCAR.";
        }
        
        QCARLog.i("InitQCARTaskInitQCARTask::onPostExecute: " + logMessage + " Exiting.");
        dialogError.setMessage(logMessage);
        dialogError.show();
      }
    }
  } // end InitQCARTask()
  
  
  /** An async task to initialize visual search asynchronously. */
  private class InitVisualSearchTask extends AsyncTask<Void, Integer, Boolean>
  {
    private final static String TAG = "InitVisualSearchTask";
    private int mInitResult = -1; 
    
    protected Boolean doInBackground(Void... params)
    {
      // Prevent the onDestroy() method to overlap:
      synchronized (mShutdownLock)
      {        
        // clientAccessKey and clientSecretKey are read here, on the background thread. They must
        // be set before the INIT_VISUAL_SEARCH status is reached.
        mInitResult = initVisualSearch(clientAccessKey, clientSecretKey);
      }
      
      return (mInitResult == QCAR.TargetFinder.INIT_SUCCESS);
    }
    
      

    protected void onPostExecute(Boolean result)
    {
     
      QCARLog.i("InitVisualSearchTask.onPostExecute: execution() " + (result ? "successful" : "failed"));
      if (result)
      {
        updateApplicationStatus(QCAR_APPSTATUS_INITED);
      } else
      {
        AlertDialog dialogError = new AlertDialog.Builder(QCARCloudActivity.this).create();
         
        dialogError.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener()
        { 
          public void onClick(DialogInterface dialog, int which)
          { 
            System.exit(1);
          } 
        } );
        
        String logMessage = "Failed to initialize Visual Search.";
        
        // Any other result except INIT_SUCCESS keeps the generic message.
        if (mInitResult == QCAR.TargetFinder.INIT_ERROR_NO_NETWORK_CONNECTION)
          logMessage = "Failed to initialize Visual Search because the device has no network connection.";
        else if (mInitResult == QCAR.TargetFinder.INIT_ERROR_SERVICE_NOT_AVAILABLE)
         logMessage = "Failed to initialize Visual Search because the service is not available.";

        dialogError.setMessage(logMessage);
        dialogError.show();
      }
    }
  }

  // DATA SET
  
  /** Initializes the cloud target finder and returns its init state. */
  public int initVisualSearch(String aClientAccessKey, String aClientSecretKey) 
  {
	  QCAR.ImageTracker myTracker = QCAR.TrackerManager.getInstance().getImageTracker(QCAR.Tracker.IMAGE_TRACKER);
	  QCAR.TargetFinder myFinder = myTracker.getTargetFinder();
	  // If startInit returns false there is nothing to wait for, but the init state is still read
	  // and returned.
	  if (myFinder.startInit(aClientAccessKey, aClientSecretKey)) 
	  {
        myFinder.waitUntilInitFinished(); 
	  }

    int resultCode = myFinder.getInitState();
    if (resultCode != QCAR.TargetFinder.INIT_SUCCESS)
    {
  	  QCARLog.e("QCARActivity.initVisualSearch(): Failed to initialize target finder");
    }
    
    return resultCode;  	
  }
  
  /** Deinitializes the cloud target finder. */
  public boolean deinitVisualSearch()
  {
	boolean ret = false;
    QCAR.TrackerManager tManager = QCAR.TrackerManager.getInstance();
    QCAR.ImageTracker imageTracker = tManager.getImageTracker(QCAR.Tracker.IMAGE_TRACKER);
    if (imageTracker == null || imageTracker.isNull())
    {
      QCARLog.e("QCARActivity.deinitVisualSearch(): Failed to destroy tracking data set"); 
    }
    else
    {
      // Stop visual search:
      QCAR.TargetFinder finder = imageTracker.getTargetFinder();
      finder.deinit();    	
      ret = true;
    }
    // Returns false if there is no image tracker, in which case the target finder is left alone.
    return ret;
  	
  }
  
  
  // CALLBACK
  
  // Registers the update callback with QCAR
  public void initCallback()
  {
    QCARLog.i("QCARActivity.initCallback()");
	updateCallback = new MyUpdateCallback();
	QCAR.registerCallback(updateCallback);  
  }

  public boolean initTracker() 
  {
	QCARLog.i("QCARActivity.initTracker()");	    
    QCAR.TrackerManager tManager = QCAR.TrackerManager.getInstance();
    if (tManager == null || tManager.isNull())
    {
      QCARLog.e("QCARActivityinitTracker(): no tracker manager");
    } 
    
    QCAR.Tracker imageTracker = tManager.initTracker(QCAR.Tracker.IMAGE_TRACKER);
    if (imageTracker == null || imageTracker.isNull())
    {
     	QCARLog.e("QCARActivity.initTracker(): no tracker");
    }    
    
    // Returns whether an image tracker was created.
    return !imageTracker.isNull();  
  }
  
  public void deinitTracker()
  {
	QCARLog.i("deinitTracker()");
	QCAR.TrackerManager tManager = QCAR.TrackerManager.getInstance();
    tManager.deinitTracker(QCAR.Tracker.IMAGE_TRACKER);
  }

  // Starts the cameras 
  public void startCamera()
  {
    QCARLog.i("QCARActivity.startCamera()");
    QCAR.CameraDevice cDevice = QCAR.CameraDevice.getInstance();
    if(!cDevice.init()) 
    {
      QCARLog.e("QCARActivity.startCamera(): cannot init camera");
    } 
    else if(!cDevice.selectVideoMode(QCAR.CameraDevice.MODE_DEFAULT)) 
    {
      QCARLog.e("QCARActivity.startCamera(): cannot select default video mode");
    } 
    else  if(!cDevice.start())
    {
      QCARLog.e("QCARActivity.startCamera(): cannot start camera");
    } 
    else
    {
      QCAR.TrackerManager tManager = QCAR.TrackerManager.getInstance();
      QCAR.ImageTracker imageTracker = tManager.getImageTracker(QCAR.Tracker.IMAGE_TRACKER);
      
      if (imageTracker != null && !imageTracker.isNull())
      {
        imageTracker.start();
      }
      
      // Start scanning mode?
      if(scanningMode)
      {
        QCAR.TargetFinder targetFinder = imageTracker.getTargetFinder();
    	visualSearchStarted = targetFinder.startRecognition();
      }      
    }   
  }	
    
  
  /** Stops the camera without accessing the renderer. */
  public void stopCamera()
  {
    QCARLog.i("QCARActivity.stopCamera()");
    QCAR.TrackerManager tManager = QCAR.TrackerManager.getInstance();
    QCAR.ImageTracker imageTracker = tManager.getImageTracker(QCAR.Tracker.IMAGE_TRACKER);
    if(imageTracker != null && !imageTracker.isNull()) 
    {
      // The tracker and target finder are stopped before the camera is stopped and deinitialized.
      imageTracker.stop();      
      // Stop visual search:
      QCAR.TargetFinder targetFinder = imageTracker.getTargetFinder();
      // If stop() fails, visual search is still recorded as running.
      visualSearchStarted = !targetFinder.stop();
    }
    QCAR.CameraDevice cDevice = QCAR.CameraDevice.getInstance();
    cDevice.stop();
    cDevice.deinit();
  }
  
  
  // set projection matrix
  public void setProjectionMatrix()
  {
    QCARLog.i("QCARActivity.setProjectionMatrix()");
    // Cache the projection matrix:
    QCAR.Matrix44F projectionMatrix = QCAR.Tool.getProjectionGL(QCAR.CameraDevice.getInstance().getCameraCalibration(), 2.0f, 2000.0f);
    QCARRenderer.projectionMatrix = QCARUtils.QCARtoFloat(projectionMatrix.data(), 16);
    // The inverse is cached together with the matrix, so both must be refreshed together.
    QCARRenderer.inverseProjectionMatrix = QCARUtils.Matrix44FInverse(QCARRenderer.projectionMatrix);
  }     

  // Enables / disables visual search
  public boolean toggleVisualSearch(boolean enable)
  {
    boolean result = false;
      
    QCAR.TrackerManager tManager = QCAR.TrackerManager.getInstance();
    QCAR.ImageTracker imageTracker = tManager.getImageTracker(QCAR.Tracker.IMAGE_TRACKER);
    QCAR.TargetFinder targetFinder = imageTracker.getTargetFinder();

    if (enable)
    {
  	  visualSearchStarted = targetFinder.startRecognition();
  	  result = visualSearchStarted;
    }
    else
    {
  	  visualSearchStarted = !targetFinder.stop();
  	  // Disabling returns true only if stop() succeeded. Enabling returns whatever
  	  // startRecognition returned.
  	  if (!visualSearchStarted)
  	    result = true;
    }
      
    return result;
  }
  
  
  // Switch to content mode
  public void enterContentMode()
  {
	QCAR.TrackerManager tManager = QCAR.TrackerManager.getInstance();
	QCAR.ImageTracker imageTracker = tManager.getImageTracker(QCAR.Tracker.IMAGE_TRACKER);
	QCAR.TargetFinder targetFinder = imageTracker.getTargetFinder();
	boolean stopped = targetFinder.stop();
	// After this, a camera restart will not start recognition again until enterScanningMode is
	// called.
	visualSearchStarted = !stopped;
	scanningMode = false;
  }

  
  // Switch to scanning mode 
  public void enterScanningMode()
  {
    QCAR.TrackerManager tManager = QCAR.TrackerManager.getInstance();
    QCAR.ImageTracker imageTracker = tManager.getImageTracker(QCAR.Tracker.IMAGE_TRACKER);
   	QCAR.TargetFinder targetFinder = imageTracker.getTargetFinder();
	// Recognition is restarted before trackables from the previous result are cleared.
	visualSearchStarted = targetFinder.startRecognition();
	targetFinder.clearTrackables();
	scanningMode = true;
  }
  
  // returns if visual search was started succesfully
  public boolean isVisualSearchStarted()
  {
	return visualSearchStarted;  
  }
  
  // activates/deactivates flash mode
  public boolean activateFlash(boolean flash)
  {
	QCARLog.i("QCARActivity.activateFlash()");
	return QCAR.CameraDevice.getInstance().setFlashTorchMode(flash);
  }
  
  
  // Performs one auto-focus event.
  // You can use this to, for example, create a Single Auto-Focus button.
  public boolean autofocus()
  {
	QCARLog.i("QCARActivity.autoFocus()");
    return QCAR.CameraDevice.getInstance().setFocusMode(QCAR.CameraDevice.FOCUS_MODE_TRIGGERAUTO);
  }
  		  
  // Configures the auto-focus mode.
  // Can also enable/disable continous auto-focus.
  public boolean setFocusMode(int mode)
  {
	QCARLog.i("QCARActivity.setFocusMode()");
	int qcarFocusMode;
		
	// Maps the application focus modes to the QCAR focus modes
	switch (mode)
	{
	  case 0: 
		qcarFocusMode = QCAR.CameraDevice.FOCUS_MODE_NORMAL;
  		break;
        
	  case 1: 
	    qcarFocusMode = QCAR.CameraDevice.FOCUS_MODE_CONTINUOUSAUTO;
	  	break;
              
	  case 2: 
	    qcarFocusMode = QCAR.CameraDevice.FOCUS_MODE_INFINITY;
		break;
              
	  case 3:
	    qcarFocusMode = QCAR.CameraDevice.FOCUS_MODE_MACRO;
		break;
	        
	  default:
	    return false;
	}        
	      
	return QCAR.CameraDevice.getInstance().setFocusMode(qcarFocusMode);
   }  
    
   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
    int touchAction = event.getAction();      
    int touchId = -1;
    int actionCode = -1;
      
    // ACTION_MASK strips the pointer index so that secondary-pointer actions match their case.
    switch (touchAction & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN:
         actionCode = TOUCH_DOWN;
         break;
      case MotionEvent.ACTION_MOVE:
         actionCode = TOUCH_MOVE;
         break;            
      case MotionEvent.ACTION_UP:
         actionCode = TOUCH_UP;
         break;
      case MotionEvent.ACTION_CANCEL:
         actionCode = TOUCH_CANCEL;
         break;
      case MotionEvent.ACTION_POINTER_DOWN:
         // Worked example: action 0x0105 is ACTION_POINTER_DOWN with pointer index 1, since the
         // index sits above bit 8.
         touchId = (touchAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
         actionCode = TOUCH_DOWN;
         break;
      case MotionEvent.ACTION_POINTER_UP:
         touchId = (touchAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
         actionCode = TOUCH_UP;
         break;
    }
      
    // A secondary pointer going down or up is reported on its own:
    if (touchId != -1)
    {
      // Pointer indices can change between events. The id stays the same for as long as the
      // pointer is down.
      int id = event.getPointerId(touchId);
      
      float x = event.getX(touchId);
      float y = event.getY(touchId);

      onTouchEvent(actionCode, id, (int)x, (int)y);

    }
    
    // Otherwise every pointer is reported one-by-one:
    else
    {
      // Actions not listed above leave actionCode at -1 and are still passed on for every pointer.
      for (touchId = 0; touchId < event.getPointerCount(); touchId++)
      {
        int id = event.getPointerId(touchId);
        float x = event.getX(touchId);
        float y = event.getY(touchId);

        onTouchEvent(actionCode, id, (int)x, (int)y);
      }
    }
      
    // Every touch is consumed.
    return true;  
   }  

   
   public void onTouchEvent(int action, int pointerId, int x, int y)
   {
	   QCARLog.i("QCARActivity.doTouchEvent(): action:" + action + " pointer:" + pointerId + " at [" + x + "," + y + "]");
   }
   
   
   // Update callback implementation
   // Called on every QCAR update; enables tracking for new cloud
   // recognition results and remembers the last recognized target.
   public class MyUpdateCallback extends QCAR.UpdateCallback
   {
     private final static String TAG = "CloudUpdateCallback";
	 
     @Override
     public void QCAR_onUpdate(QCAR.State state)
     {		
       QCAR.TrackerManager tManager = QCAR.TrackerManager.getInstance();
       QCAR.ImageTracker imageTracker = tManager.getImageTracker(QCAR.Tracker.IMAGE_TRACKER);  	
       QCAR.TargetFinder targetFinder = imageTracker.getTargetFinder();
       
       // Get current status and process it if visual search is finished:
       int statusCode = targetFinder.updateSearchResults();
       
       // Check if the process finished without an error:
       if (statusCode >= 0)
       {
         if (statusCode == QCAR.TargetFinder.UPDATE_RESULTS_AVAILABLE)
         {
           // Iterate through the new results:
           for (int i = 0; i < targetFinder.getResultCount(); i++)
           {
             QCAR.TargetSearchResult result = targetFinder.getResult(i);
        	 
             // Only enable tracking of targets with a positive tracking rating
             if (result.getTrackingRating() > 0)
             {
               // Add a new image target for the result (this is also where you could decide whether to activate the new target depending on the target name):
               QCAR.Trackable newTrackable = targetFinder.enableTracking(result);
               
               if (newTrackable.isNull())
               {
            	 QCARLog.e("CloudUpdateCallback.QCAR_onUpdate(): Failed to create new trackable.");
               } 
               else
               {
                 QCARLog.i("CloudUpdateCallback.QCAR_onUpdate(): Successfully created new trackable '" + newTrackable.getName() + "' with rating '" + Integer.toString(result.getTrackingRating()) + "'.");
            	 // lastCreatedTime is the frame timestamp, not wall-clock time.
            	 lastCreatedTime = state.getFrame().getTimeStamp();     
            	 lastTargetName = result.getTargetName();
            	 lastTargetId = result.getUniqueTargetId(); 
            	 lastMetadata = result.getMetaData();
            	 // Recognition stops after the first trackable is created, but the loop still
            	 // handles the rest of this batch. A later success overwrites the last* fields.
            	 enterContentMode();
               }
             }
           }
         }
       }
     }
   }
  
  // flag for initializing QCAR 
  static boolean qcar_initialized;
  
  //Loads and initialises the QCAR library
  public static boolean loadNativeLibraries()
  {
    QCARLog.i("QCARActivity.loadNativeLibraries()");
    // The && stops early, so jniQCAR is not attempted if QCAR fails to load. QCAR is always loaded
    // first.
    return loadNativeLibrary(NATIVE_LIB_QCAR) && loadNativeLibrary(NATIVE_LIB_JNIQCAR);
  }
  
  // Loads an individual library
  public static boolean loadNativeLibrary(String libName)
  {
    try
    {
      System.loadLibrary(libName);
      Log.i(NATIVE_LIB_QCAR, "Loaded library " + libName);
      return true;
    }
    catch (UnsatisfiedLinkError ule)
    {
      Log.e(NATIVE_LIB_QCAR, "The library " + libName + " could not be loaded");
    }
    catch (SecurityException se)
    {
      Log.e(NATIVE_LIB_QCAR, "The library " + libName + " was not allowed to be loaded");
    }    
    return false;
  }


}
