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

/**
 * Base activity for QCAR apps. Subclasses hook in through createMainView, makeSplash,
 * removeSplash, makeOverlay, makeRenderer, loadTrackerData, deinitApplication and
 * onTouchEvent(int, int, int, int).
 */
public class QCARActivity extends Activity {
	private static final String TAG = "QCARActivity";

	public static final int NO_TRACKABLE = 5;
	public static final int TRACKABLE = 4;
	
	public static final int TOUCH_DOWN = 0;
	public static final int TOUCH_MOVE = 1;
	public static final int TOUCH_UP = 2;
	public static final int TOUCH_CANCEL = 3;
	
	/**
	 * Both stay null until initApplicationAR runs, which is why onResume and onPause check
	 * mGlView.
	 */
	public QCARGLSurfaceView mGlView;
	public QCARRenderer mRenderer;

	QCAR.UpdateCallback updateCallback;

	protected Vector<QCAR.DataSet> dataSets;
	volatile boolean switchDataSetAsap = false;
	
	static boolean qcar_initialized = false;
	
	/**
	 * The same flags go to QCAR.setInitParameters and to the GL view's init.
	 */
	private int mQCARFlags = QCAR.GL_20;
	
	protected ImageView mSplashScreenView;
	protected int mSplashScreenImageResource = 0;
	long mSplashScreenStartTime = 0;

	private static final long MIN_SPLASH_SCREEN_TIME = 3000;

	private InitQCARTask mInitQCARTask;
	LoadTrackerTask mLoadTrackerTask;
	
	private Object mShutdownLock = new Object();
	
	private Handler mSplashScreenHandler;
	private Runnable mSplashScreenRunnable;
	
	private static final int APPSTATUS_INIT_APP = 0;
	private static final int APPSTATUS_INIT_QCAR = 1;
	private static final int APPSTATUS_INIT_TRACKER = 2;
	private static final int APPSTATUS_INIT_APP_AR = 3;
	private static final int APPSTATUS_LOAD_TRACKER = 4;
	private static final int APPSTATUS_INITED = 5;
	private static final int APPSTATUS_CAMERA_STOPPED = 6;
	private static final int APPSTATUS_CAMERA_RUNNING = 7;
	
	private static final int APPSTATUS_UNINITED = -1;
	
	private int mAppStatus = APPSTATUS_UNINITED;
	
	/**
	 * Runs once when the class loads, before any activity instance exists. The load result is
	 * ignored here.
	 */
	static
	{
		loadNativeLibraries();
		qcar_initialized = false;
	}
	
	// Requests a switch to the given data set on the next QCAR update:
	public void setDataSet(QCAR.DataSet ds)
	{
		newDataSet = ds;
		switchDataSetAsap = true;
	}

	/**
	 * Writes static fields shared by every QCARRenderer.
	 */
	public void storeScreenDimensions()
	{
		QCARLog.i("QCARActivity.storeScreenDimensions()");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		QCARRenderer.screenWidth = metrics.widthPixels;
		QCARRenderer.screenHeight = metrics.heightPixels;
	}

	/** Called when the activity first starts or the user navigates back
	 * to an activity. */
	public void onCreate(Bundle savedInstanceState)
	{
		QCARLog.i("QCARActivity.onCreate()");
		
		super.onCreate(savedInstanceState);

		createMainView();
		
		storeScreenDimensions();
		
		// Starts the state chain. It calls initApplication, whose makeSplash may rely on views
		// made by createMainView.
		updateApplicationStatus(APPSTATUS_INIT_APP);
		
		// The QCAR initialization takes some time, hence it is done asynchronously
	}
	
	public void createMainView()
	{
		// should be overridden
	}
	
	MenuItem mDataSetMenuItem = null;
	
	/** Called when the activity will start interacting with the user. */
	protected void onResume()
	{
		QCARLog.i("QCARActivity.onResume()");
		
		super.onResume();
		
		// QCAR-specific resume operation
		QCAR.onResume();

		// Restarts the camera only if onPause stopped it. During startup the status is still an
		// init state, so the first camera start comes from the splash runnable instead.
		if (mAppStatus == APPSTATUS_CAMERA_STOPPED)
			updateApplicationStatus(APPSTATUS_CAMERA_RUNNING);

		// Schedules again the splash runnable that onPause held back.
		if (mAppStatus == APPSTATUS_INITED && mSplashScreenHandler != null)
			mSplashScreenHandler.post(mSplashScreenRunnable);

		// Resume the GL view only if it has already been created
		if (mGlView != null)
		{
			QCARLog.i("QCARActivity.onResume(): resuming GLSurfaceView");
			mGlView.setVisibility(View.VISIBLE);
			mGlView.onResume();
		}
	}

	public void onConfigurationChanged(Configuration config)
	{
		QCARLog.i("QCARActivity.onConfigurationChanged()");
		
		super.onConfigurationChanged(config);

		// Width and height swap on rotation, so they are stored again.
		storeScreenDimensions();
		
		// The projection depends on camera calibration, so it is recomputed only once QCAR is up.
		if (com.qualcomm.QCAR.QCAR.isInitialized())
			setProjectionMatrix();
	}

	/** Called when the activity is going into the background. */
	protected void onPause()
	{
		QCARLog.i("QCARActivity.onPause()");
		
		super.onPause();

		if (mGlView != null)
		{
			mGlView.setVisibility(View.INVISIBLE);
			mGlView.onPause();
		}

		// Stops the camera only if it is running. A pause during startup leaves the init chain
		// alone.
		if (mAppStatus == APPSTATUS_CAMERA_RUNNING)
			updateApplicationStatus(APPSTATUS_CAMERA_STOPPED);

		// A pending splash runnable would start the camera in the background; onResume posts it
		// again.
		if (mSplashScreenHandler != null)
			mSplashScreenHandler.removeCallbacks(mSplashScreenRunnable);

		// QCAR-specific pause operation
		QCAR.onPause();
	}

	/** Called when the activity is destroyed. Cancels pending tasks and
	 * releases the tracker data, the tracker and QCAR. */
	public void onDestroy()
	{
		QCARLog.i("QCARActivity.onDestroy()");
		
		super.onDestroy();

		// Drops a pending splash runnable so it cannot add the GL view or start the camera after
		// destroy.
		if (mSplashScreenHandler != null)
		{
			mSplashScreenHandler.removeCallbacks(mSplashScreenRunnable);
			mSplashScreenRunnable = null;
			mSplashScreenHandler = null;
		}
		
		if (mInitQCARTask != null &&
			mInitQCARTask.getStatus() != InitQCARTask.Status.FINISHED)
		{
			mInitQCARTask.cancel(true);
			mInitQCARTask = null;
		}

		if (mLoadTrackerTask != null &&
			mLoadTrackerTask.getStatus() != LoadTrackerTask.Status.FINISHED)
		{
			mLoadTrackerTask.cancel(true);
			mLoadTrackerTask = null;
		}

		// Ensure this block is performed when the activities
		// InitQCARTask and LoadTrackerTask complete.
		// These locks ensure that the deinit calls on QCAR and Trackers
		// As well as the synchronization here ensures that additional methods
		// invoked by onBackPressed (as an example) are "closed out" before deinit is performed.
		synchronized (mShutdownLock)
		{
			deinitApplication();
	
			destroyTrackerData();
			deinitTracker();
	
			QCAR.deinit();
		}
		
		System.gc();
	}
	
	/**
	 * Here an application can do completely invalid operations, e.g. uninitialize that has not been inited.
	 * Such kind of operations should be ignored in the overload as this may not have any effect
	 */
	public void deinitApplication()
	{
		// to be overloaded by subclasses
	}
	
	/** An async task to initialize QCAR asynchronously. */
	private class InitQCARTask extends AsyncTask<Void, Integer, Boolean>
	{
		private static final String TAG = "InitQCARTask";
		
		// Initialize with invalid value:
		private int mProgressValue = -1;
		
		protected Boolean doInBackground(Void... params)
		{
			QCARLog.i("InitQCARTask.doInBackground()");
			// Prevent the onDestroy() method to overlap with initialization:
			synchronized (mShutdownLock)
			{
				com.qualcomm.QCAR.QCAR.setInitParameters(QCARActivity.this, mQCARFlags);
				
				// Loops until init() reports 100, reports a negative error code, or the task is
				// cancelled. cancel(true) from onDestroy is seen only between steps.
				do
				{
					// QCAR.init() blocks until an initialization step is
					// complete, then it proceeds to the next step and reports
					// progress in percents (0 ... 100%).
					// A negative value indicates an error.
					// If QCAR.init() returns 100, it indicates successful
					// initialization of QCAR. 
					mProgressValue = com.qualcomm.QCAR.QCAR.init();
					
					QCARLog.i("InitQCARTask.doInBackground(): "+mProgressValue);

					// Set progress:
					publishProgress(mProgressValue);
					
				} while (!isCancelled() && mProgressValue >= 0 &&
						 mProgressValue < 100);
			
				return (mProgressValue > 0);
			}
		}
		
		
		protected void onProgressUpdate(Integer... values)
		{
			QCARLog.i("InitQCARTask.onProgressUpdate()");
		}
		
		
		protected void onPostExecute(Boolean result)
		{
			QCARLog.i("InitQCARTask.onPostExecute()");
			
			// Continue only if initializing QCAR was successful:
			if (result)
			{
				QCARLog.i("InitQCARTask.onPostExecute(): QCAR initialization successful");
				
				updateApplicationStatus(APPSTATUS_INIT_TRACKER);
			}
			else
			{
				// Create dialog box for display error:
				AlertDialog dialogError = new AlertDialog.Builder(QCARActivity.this).create();
				// Closing the dialog ends the process with status 1.
				dialogError.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Exiting application:
							System.exit(1);
						}
					});
				
				String logMessage;
				
				// NOTE: Check if initialization failed because the device is
				// not supported. At this point the user should be informed
				// with a message.
				if (mProgressValue == QCAR.INIT_DEVICE_NOT_SUPPORTED)
				{
					logMessage = "Failed to initialize QCAR because this "+
								"device is not supported.";
				}
				else
				{
					logMessage = "Failed to initialize QCAR.";
				}
				
				QCARLog.i("InitQCARTaskInitQCARTask::onPostExecute: "+logMessage+
				" Exiting.");
				
				// Show dialog box with error message:
				dialogError.setMessage(logMessage);
				dialogError.show();
			}
		}
	}
	
	
	private class LoadTrackerTask extends AsyncTask<Void, Integer, Boolean>
	{
		private static final String TAG = "LoadTrackerTask";
		
		protected Boolean doInBackground(Void... params)
		{
			QCARLog.i("LoadTrackerTask.doInBackground()");
			
			// Prevent the onDestroy() method to overlap:
			synchronized (mShutdownLock)
			{
				// Load the tracker data set:
				return loadTrackerData();
			}
		}
		
		
		protected void onPostExecute(Boolean result)
		{
			QCARLog.i("LoadTrackerTask.onPostExecute(): execution " +
			  			(result ? "successful" : "failed"));
			
			if (result)
			{
				updateApplicationStatus(APPSTATUS_INITED);
			}
			else
			{
				// Create dialog box for display error:
				AlertDialog dialogError = new AlertDialog.Builder(QCARActivity.this).create();
				dialogError.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Exiting application:
							System.exit(1);
						}
					});
				dialogError.setMessage("Failed to load tracker data.");
				dialogError.show();
			}
		}
	}
	
	/**
	 * Drives startup as a chain of states: INIT_APP, INIT_QCAR (async), INIT_TRACKER, INIT_APP_AR,
	 * LOAD_TRACKER (async), INITED, then CAMERA_RUNNING from the splash runnable. Some states call
	 * this method again right away. The async ones resume from onPostExecute on the UI thread.
	 * Setting the status already held does nothing, and an unknown value throws.
	 */
	private synchronized void updateApplicationStatus(int appStatus)
	{
		QCARLog.i("QCARActivity.updateApplicationStatus() "+appStatus);

		// Exit if there is no change in status:
		if (mAppStatus == appStatus)
			return;
		
		// Store new status value:
		mAppStatus = appStatus;
		
		// Execute application state-specific actions:
		switch (mAppStatus)
		{
		case APPSTATUS_INIT_APP:
			// Initialize application elements that do not rely on QCAR
			// initialization:
			initApplication();
			
			// Continue with next operation:
			updateApplicationStatus(APPSTATUS_INIT_QCAR);
			break;
			
		case APPSTATUS_INIT_QCAR:
			// Initialize QCAR SDK asynchronously to avoid blocking the
			// main (UI) thread.
			//
			// NOTE: This task instance must be created and invoked on the
			// UI thread and it can be executed only once!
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
			
		// If initTracker() returns false, the chain stops here. No dialog is shown and no later
		// state is reached.
		case APPSTATUS_INIT_TRACKER:
			// Initialize the image tracker:
			if (initTracker())
			{
				// Proceed to next application initialization status:
				updateApplicationStatus(APPSTATUS_INIT_APP_AR);
			}
			break;
			
		case APPSTATUS_INIT_APP_AR:
			// Initialize Augmented Reality-specific application elements
			// that may rely on the fact that the QCAR SDK has been
			// already initialized:
			initApplicationAR();
			
			// Continue with next operation:
			updateApplicationStatus(APPSTATUS_LOAD_TRACKER);
			break;
			
		case APPSTATUS_LOAD_TRACKER:
			// Load the tracking data set:
			//
			// NOTE: This task instance must be created and invoked on the
			// UI thread and it can be executed only once!
			try
			{
				mLoadTrackerTask = new LoadTrackerTask();
				mLoadTrackerTask.execute();
			}
			catch (Exception e)
			{	QCARLog.i("QCARActivityLoading tracking data set failed");
			}
			break;
			
		case APPSTATUS_INITED:
			// Hint to the virtual machine that it would be a good time to
			// run the garbage collector:
			//
			// NOTE: This is only a hint. There is no guarantee that the
			// garbage collector will actually be run.
			System.gc();
			
			initCallback();
			
			// The elapsed time since the splash screen was visible:
			long splashScreenTime = System.currentTimeMillis() -
									mSplashScreenStartTime;
			
			// Keeps the splash visible for at least MIN_SPLASH_SCREEN_TIME in total. If INITED
			// arrives 1200 ms after the splash appeared, the delay is 3000 - 1200 = 1800 ms. After
			// 3500 ms it is 0.
			long newSplashScreenTime = 0;
			if (splashScreenTime < MIN_SPLASH_SCREEN_TIME)
			{
				newSplashScreenTime = MIN_SPLASH_SCREEN_TIME - splashScreenTime;
			}
			
			// Built while handling INITED, which runs on the UI thread, so the runnable also runs
			// there and may touch views.
			mSplashScreenHandler = new Handler();
			mSplashScreenRunnable =
			new Runnable()
			{
				public void run()
				{
					QCARLog.i("QCARActivity.mSplashScreenRunnable.run(): hiding splash screen");
					
					removeSplash();
					
				    // The renderer is marked active before its view is attached and the camera
				    // starts.
				    mRenderer.mIsActive = true;
					
					// Now add the GL surface view. It is important
					// that the OpenGL ES surface view gets added
					// BEFORE the camera is started and video
					// background is configured:
					addContentView(mGlView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					// Let subclasses add their overlay views:
					makeOverlay();
					
					// Start the camera:
					updateApplicationStatus(APPSTATUS_CAMERA_RUNNING);
				}
			};
	
			QCARLog.i("QCARActivity.updateApplicationStatus(): scheduling splash screen for "+newSplashScreenTime);
			
			// Shows the splash screen and removes it the specified amount of
			// time later:
			mSplashScreenHandler.postDelayed(mSplashScreenRunnable,
											 newSplashScreenTime);
			
			break;
			
		case APPSTATUS_CAMERA_STOPPED:
			// Stop the camera:
			stopCamera();
			break;
			
		case APPSTATUS_CAMERA_RUNNING:
			// Start the camera:
			startCamera();
			
			// Set projection matrix:
			setProjectionMatrix();
			break;
			
		default:
			throw new RuntimeException("Invalid application state");
		}
	}
	
	public void makeOverlay() {
		// should be overridden
	}
	
	/** Sets up the screen orientation, keeps the screen on and shows the
	 * splash screen.
	 */
	private void initApplication()
	{
		QCARLog.i("QCARActivity.initApplication()");
		
		// Set the screen orientation:
		int screenOrientation = defaultOrientationMode();
		setRequestedOrientation(screenOrientation);
		
		// Determine if the orientation is portrait of landscape mode
		boolean activityPortraitMode;
		
		// Only SCREEN_ORIENTATION_PORTRAIT counts as portrait. Every other orientation sets
		// landscape mode.
		activityPortraitMode = (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setActivityPortraitMode(activityPortraitMode);
		
		// Keeps the screen on
		getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Shows the splash screen:
		QCARLog.i("QCARActivity.initApplication(): showing splash screen " + mSplashScreenImageResource);
		makeSplash();
		
		// Initializes the splash screen start time:
		mSplashScreenStartTime = System.currentTimeMillis();
		
		QCARLog.i("QCARActivity.initApplication(): splash start time = " + mSplashScreenStartTime);
	}
	
	/**
	 * Override to request another orientation. initApplication applies it before showing the
	 * splash.
	 */
	protected int defaultOrientationMode()
	{
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}
	
	public void makeSplash() {
		
		QCARLog.i("QCARActivity.makeSplash(): building splash screen");
	}
	
	public void removeSplash() {
		
		QCARLog.i("QCARActivity.removeSplash(): removing splash screen");
	}
	
	public void setActivityPortraitMode(boolean isPortrait)
	{
		QCARLog.i("QCARActivity.setActivityPortraitMode()");
		
		QCARRenderer.isActivityPortraitMode = isPortrait;
	}
	
	/**
	 * Creates the OpenGL ES view and its renderer once QCAR has been initialized.
	 */
	private void initApplicationAR()
	{
		QCARLog.i("QCARActivity.initApplicationAR()");
		
		// Create OpenGL ES view:
		int depthSize = 16;
		int stencilSize = 0;
		// The GL surface is translucent only when QCAR requires alpha. It uses a 16-bit depth
		// buffer and no stencil.
		boolean translucent = QCAR.requiresAlpha();
		
		QCARLog.i("QCARActivity.initApplicationAR(): creating QCARGLSurfaceView()");
		
		mGlView = new QCARGLSurfaceView(this);
		mGlView.init(mQCARFlags, translucent, depthSize, stencilSize);
		
		QCARLog.i("QCARActivity.initApplicationAR(): creating renderer()");
		
		// Setup the renderer for the OpenGL GLSurfaceView
		mRenderer = makeRenderer();
		
		// Assign renderer to mGlView
		mGlView.setRenderer(mRenderer);
	}
	
	/**
	 * Called once from initApplicationAR, after the GL view is initialized and before it gets its
	 * renderer.
	 */
	protected QCARRenderer makeRenderer() {
		// should be overridden
		return new QCARRenderer();
	}
	
	public boolean initTracker()
	{
		QCARLog.i("QCARActivity.initTracker()");
		
		boolean result = true;

		QCAR.TrackerManager trackerManager = QCAR.TrackerManager.getInstance();
		if (trackerManager == null || trackerManager.isNull())
			QCARLog.e("QCARActivityinitTracker(): no tracker manager");
		
		// The image tracker is the one later used by getTracker, getImageTracker and deinitTracker.
		QCAR.Tracker tracker = trackerManager.initTracker(QCAR.Tracker.IMAGE_TRACKER);
		if (tracker == null || tracker.isNull())
			QCARLog.e("QCARActivity.initTracker(): no tracker");		
		result = !tracker.isNull();

		return result;
	}
	
	public void deinitTracker()
	{
		QCARLog.i("deinitTracker()");
		
		QCAR.TrackerManager tManager = QCAR.TrackerManager.getInstance();
		tManager.deinitTracker(QCAR.Tracker.IMAGE_TRACKER);
	}
	
	/** Creates the list of data sets; subclasses may load their tracker
	 * data here.
	 */
	public boolean loadTrackerData()
	{
		QCARLog.i("QCARActivity.loadTrackerData()");
		
		// Runs on a background thread under mShutdownLock.
		dataSets = new Vector<QCAR.DataSet>();
		
		return true;
	}
	
	public boolean destroyTrackerData()
	{
		QCARLog.i("QCARActivity.destroyTrackerData()");
		
		QCAR.TrackerManager tManager = QCAR.TrackerManager.getInstance();
		QCAR.ImageTracker imageTracker = tManager.getImageTracker(QCAR.Tracker.IMAGE_TRACKER);

		if (imageTracker == null || imageTracker.isNull())
		{
			QCARLog.e("QCARActivity.destroyTrackerData(): image tracker not initialized");
			return false;
		}
		
		QCAR.DataSet activeDataset = imageTracker.getActiveDataSet();
		
		// An active set is deactivated before it is destroyed, and the list is dropped afterwards.
		for (int i = 0; dataSets != null && i < dataSets.size(); i++) {
			
			QCAR.DataSet dataSet = dataSets.get(i);
			
			if (activeDataset != null && !activeDataset.isNull() && activeDataset.equals(dataSet))
				imageTracker.deactivateDataSet(dataSet);
			
			imageTracker.destroyDataSet(dataSet);
		}
		
		dataSets = null;
		
		return true;
	}
	
	/**
	 * Registers the callback that switches data sets on QCAR updates.
	 */
	public void initCallback()
	{
		QCARLog.i("QCARActivity.initCallback()");
		
		updateCallback = new MyUpdateCallback();
		QCAR.registerCallback(updateCallback);
	}
	
	QCAR.DataSet newDataSet = null;

	public class MyUpdateCallback extends QCAR.UpdateCallback
	{
		private static final String TAG = "MyUpdateCallback";
		
		/**
		 * Each request from setDataSet gets one attempt. The flag is cleared first, so a missing
		 * tracker manager or image tracker drops the request. Example with A active: new B
		 * deactivates A and activates B; new null only deactivates A; new A changes nothing.
		 */
		public void QCAR_onUpdate(QCAR.State state)
		{
			if (switchDataSetAsap)
			{
				switchDataSetAsap = false;
				
				// Get the tracker:
				QCAR.TrackerManager trackerManager = QCAR.TrackerManager
														.getInstance();
				
				if (trackerManager == null || trackerManager.isNull())
				{
					QCARLog.e("MyUpdateCallback.QCAR_onUpdate(): cannot get tracker manager");
					return;
				}
				
				QCAR.ImageTracker imageTracker = trackerManager.getImageTracker(QCAR.Tracker.IMAGE_TRACKER);
				if (imageTracker != null && !imageTracker.isNull())
				{
					// get current DataSet
					QCAR.DataSet currentDataSet = imageTracker.getActiveDataSet();
					
					if (currentDataSet != null && !currentDataSet.isNull() &&
					   (newDataSet == null || newDataSet.isNull()  || !currentDataSet.equals(newDataSet)))
					{
						imageTracker.deactivateDataSet(currentDataSet);
					}
					
					if (newDataSet != null && !newDataSet.isNull() &&
					   (currentDataSet == null || currentDataSet.isNull() || !currentDataSet.equals(newDataSet)))
					{
						imageTracker.activateDataSet(newDataSet);
					}
				}
				else {
					
					QCARLog.e("MyUpdateCallback.QCAR_onUpdate(): cannot get image tracker");
				}
			}
		}
	}
	
	/** Starts the camera */
	public void startCamera()
	{
		QCARLog.i("QCARActivity.startCamera()");
		
		QCAR.CameraDevice cameraDevice = QCAR.CameraDevice.getInstance();
		
		// Camera init, video mode, camera start, then tracker start. Any failure returns early,
		// and the tracker is then not started.
		if (!cameraDevice.init())
		{
			QCARLog.e("QCARActivity.startCamera(): cannot init camera");
			return;
		}
		
		if (!cameraDevice.selectVideoMode(QCAR.CameraDevice.MODE_DEFAULT))
		{
			QCARLog.e("QCARActivity.startCamera(): cannot select default video mode");
			return;
		}
		
		if (!cameraDevice.start())
		{
			QCARLog.e("QCARActivity.startCamera(): cannot start camera");
			return;
		}
		
		QCAR.Tracker tracker;
			QCAR.TrackerManager trackerManager = QCAR.TrackerManager.getInstance();
			tracker = trackerManager.getTracker(QCAR.Tracker.IMAGE_TRACKER);
			
			if (tracker != null && !tracker.isNull())
			{
				tracker.start();
			}
	}
	
	/** Stops the camera */
	public void stopCamera()
	{
		QCARLog.i("QCARActivity.stopCamera()");
		
		// Stop the tracker:
		QCAR.Tracker tracker;
		// Reverse order of startCamera: the tracker stops before the camera is stopped and
		// deinitialized.
		QCAR.TrackerManager trackerManager = QCAR.TrackerManager.getInstance();
		tracker = trackerManager.getTracker(QCAR.Tracker.IMAGE_TRACKER);
		if (tracker != null && !tracker.isNull())
		{
			tracker.stop();
		}

		QCAR.CameraDevice cameraDevice = QCAR.CameraDevice.getInstance();
		
		cameraDevice.stop();
		cameraDevice.deinit();
	}
	
	/** Set camera projection matrix in rendering class
	 * (Calculates matrix from native QCAR camera calibration utilities) */
	public void setProjectionMatrix()
	{
		QCARLog.i("QCARActivity.setProjectionMatrix()");
		
		// Near and far clip planes are 2.0 and 2000.0. The inverse is recomputed with it so the
		// two stay consistent.
		QCAR.Matrix44F projectionMatrix = QCAR.Tool.getProjectionGL(
										  QCAR.CameraDevice.getInstance().getCameraCalibration(), 2.0f, 2000.0f);
		
		QCARRenderer.projectionMatrix =
		QCARUtils.QCARtoFloat(projectionMatrix.data(), 16);
		
		QCARRenderer.inverseProjectionMatrix =
		QCARUtils.Matrix44FInverse(QCARRenderer.projectionMatrix);
	}
	
	/** Stub for activating the flash if available. */
	public boolean activateFlash(boolean flash)
	{
		QCARLog.i("QCARActivity.activateFlash()");
		
		return QCAR.CameraDevice.getInstance().setFlashTorchMode(flash);
	}
	
	/** Starts the (auto)focus mode of operation */
	public boolean autofocus()
	{
		QCARLog.i("QCARActivity.autoFocus()");
		
		// QCAR focus mode 1 is reachable only here, not through setFocusMode(int).
		return QCAR.CameraDevice.getInstance().setFocusMode(QCAR.CameraDevice.FOCUS_MODE_TRIGGERAUTO);
	}
	
	/** Sets the focus mode of operation according to the parameter:
	 *     0..3 map to QCAR focus modes 0, 2, 3 and 4
	 */
	public boolean setFocusMode(int mode)
	{
		// Caller modes 0..3 map to QCAR modes 0, 2, 3 and 4. Any other value returns false without
		// touching the camera.
		QCARLog.i("QCARActivity.setFocusMode()");
		
		int qcarFocusMode;
		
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

	public boolean onTouchEvent(MotionEvent event)
	{
		int touchAction = -1;
		int touchedPointerIndex = -1;

		/** Map the MotionEvent action to one of the TOUCH_* codes. */
		int action = event.getAction();
		
		// ACTION_MASK strips the pointer index bits. For a second finger down the action is
		// 0x0105: masked it is ACTION_POINTER_DOWN (5), and the index is 0x0100 >> 8 = 1.
		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			touchAction = TOUCH_DOWN;
			break;
			
		case MotionEvent.ACTION_MOVE:
			touchAction = TOUCH_MOVE;
			break;
			
		case MotionEvent.ACTION_UP:
			touchAction = TOUCH_UP;
			break;
			
		case MotionEvent.ACTION_CANCEL:
			touchAction = TOUCH_CANCEL;
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			touchedPointerIndex =
			(action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			touchAction = TOUCH_DOWN;
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			touchedPointerIndex =
			(action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			touchAction = TOUCH_UP;
			break;
		}
		
		// Actions not mapped above keep touchAction at -1 and are still passed on for each
		// pointer.
		if (touchedPointerIndex != -1)
		{
			// A secondary pointer went down or up: report only that pointer
			int pointerId = event.getPointerId(touchedPointerIndex);
			int pX = (int) event.getX(touchedPointerIndex);
			int pY = (int) event.getY(touchedPointerIndex);
			
			onTouchEvent(touchAction, pointerId, pX, pY);
		}
		else
		{
			// Otherwise report the action for every pointer:
			for (int i = 0; i < event.getPointerCount(); i++)
			{
				int pointerId = event.getPointerId(i);
				int pX = (int) event.getX(i);
				int pY = (int) event.getY(i);
			
				onTouchEvent(touchAction, pointerId, pX, pY);
			}
		}
		
		// Always consumes the event.
		return true;
	}
	
	public void onTouchEvent(int action, int id, int x, int y) {
	
		QCARLog.i("QCARActivity.doTouchEvent(): action:" + action + " pointer:" + id + " at [" + x + "," + y + "]");
	}

	/** Loads the native libraries */
	public static boolean loadNativeLibraries()
	{
		QCARLog.i("QCARActivity.loadNativeLibraries()");
		
		// Request the needed libraries to be loaded in a specific order.
		return loadNativeLibrary("QCAR") &&
		loadNativeLibrary("jniQCAR");
	}
	
	/**
	 * Returns false instead of throwing when the library is missing or loading it is refused.
	 */
	public static boolean loadNativeLibrary(String lib)
	{
		try
		{
			System.loadLibrary(lib);
			Log.i("QCAR", "Loaded library " + lib);
			return true;
		}
		catch (UnsatisfiedLinkError ulex)
		{
			Log.e("QCAR", "The library " + lib + " could not be loaded");
		}
		catch (SecurityException sex)
		{
			Log.e("QCAR", "The library " + lib + " was not allowed to be loaded");
		}
		
		return false;
	}
}
