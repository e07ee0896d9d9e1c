/*
 * Runs the photo booth camera screen on top of the QCAR augmented-reality base activity. It loads
 * one image-target data set, supplies a renderer, sets the projection matrix and layers two
 * overlay views above the camera. A photo is taken by installing a handler on the renderer and
 * raising its capture flag. The handler turns the received pixel array into a bitmap, swaps red
 * and blue, flips it vertically, writes it as a JPEG under DCIM/Camera and opens
 * SharePhotoActivity with the file path. mRenderer is shared between makeRenderer and
 * onButtonClick, and the overlay fields between makeOverlay and setProjectionMatrix.
 */
package com.soltalix.mcds;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.qualcomm.QCAR.QCAR;
import com.qualcomm.qcar2.QCARActivity;
import com.qualcomm.qcar2.QCARLog;
import com.qualcomm.qcar2.QCARRenderer;
import com.qualcomm.qcar2.QCARUtils;
import com.soltalix.util.SoltalixLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Vector;

public class PhotoBoothActivity extends QCARActivity
{
    // Renderer for the AR scene:
    private AbstractRenderer mRenderer;
    /**
     * Holds the photo booth overlay; it stays null until makeOverlay runs, so setProjectionMatrix
     * checks it before raising it.
     */
    private ViewGroup mPhotoOverlay;
    /**
     * Info button overlay, also null until makeOverlay runs; it is added after mPhotoOverlay, so
     * it draws above it.
     */
    private ViewGroup mInfoIconOverlay;
    private final String TAG = PhotoBoothActivity.class.getSimpleName();

    /** Called when the activity first starts or the user navigates back to an
     * activity. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_booth);
        SoltalixLog.i("PhotoBoothActivity.onCreate()");
        mPhotoOverlay = null;
        mRenderer = null;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.common_menu, menu);
        return true;
    }

    /**
     * Each entry starts its activity with a plain intent, so choosing the photo booth entry here
     * stacks a second PhotoBoothActivity above this one; unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.menu_todays_offer:
                startActivity(new Intent(this, TodaysOfferActivity.class));
                return true;
            case R.id.menu_photobooth:
                startActivity(new Intent(this, PhotoBoothActivity.class));
                return true;
            case R.id.menu_magicstickers:
                startActivity(new Intent(this, MagicStickersActivity.class));
                return true;
            case R.id.menu_favoritemcds:
                startActivity(new Intent(this, FavoriteMcDonaldsActivity.class));
                return true;
            case R.id.menu_localattractions:
                startActivity(new Intent(this, LocalAttractionsActivity.class));
                return true;
            case R.id.menu_privacy:
                startActivity(new Intent(this, TermsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores screen dimensions
    */
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        SoltalixLog.i("PhotoBoothActivity.onConfigurationChanged()");
        super.onConfigurationChanged(config);
        
        // The projection is rebuilt only once QCAR is initialized, because it is computed from the
        // camera calibration; before then only the stored dimensions change.
        storeScreenDimensions();
        
        // Resets the projection matrix, which will be re-estimated
        // with respect to the new layout by setProjectionMatrix():
        if (QCAR.isInitialized())
            setProjectionMatrix();
            
    }
    
    
    public void loadTextures(){
    	SoltalixLog.i("PhotoBoothActivity.loadTextures()");

    	
    }
    
    @Override
    protected int defaultOrientationMode()
    {
        // Portrait is the fixed orientation this screen reports to the QCAR base activity.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
        

    // Initializes the AR objects, returns true if successful:
    @Override
    public boolean loadTrackerData()
    {
        SoltalixLog.i("PhotoBoothActivity.loadTrackerData()");
        // Initialize the image tracker:
        com.qualcomm.qcar2.QCAR.TrackerManager trackerManager = com.qualcomm.qcar2.QCAR.TrackerManager.getInstance();
        // Both a Java null and a wrapper whose isNull() is true count as no tracker manager, and
        // loading stops with false.
        if ( trackerManager == null || trackerManager.isNull())
        {
        	SoltalixLog.e("PhotoBoothActivityloadTrackerData(): no tracker manager");
        	return false;
        }

        com.qualcomm.qcar2.QCAR.ImageTracker imageTracker = trackerManager.getImageTracker(com.qualcomm.qcar2.QCAR.Tracker.IMAGE_TRACKER);
        if (imageTracker != null  && !imageTracker.isNull())
        {
            // dataSets is replaced on every call with a vector that holds only this screen's data
            // set.
            dataSets = new Vector<com.qualcomm.qcar2.QCAR.DataSet>();
            String filename = "";
            // Create the data sets:
        	filename = "McDonalds_Photobooth.xml";
            SoltalixLog.i("PhotoBoothActivity.loadTrackerData(): loading McDs DataSet ");
            com.qualcomm.qcar2.QCAR.DataSet dataSetMCD = imageTracker.createDataSet();
            // The XML file is loaded by name from the app's own resources. The data set is added
            // to dataSets before the status check, so it stays there even when loading fails and
            // false is returned.
            boolean status = dataSetMCD.load(filename, com.qualcomm.qcar2.QCAR.DataSet.STORAGE_APPRESOURCE);
    		dataSets.add(dataSetMCD);
    		if (!status)
    		{
    			return false;
    		}
    		// Activate the data set:
    		imageTracker.activateDataSet(dataSetMCD);
        	SoltalixLog.i("PhotoBoothActivity.loadTrackerData(): loaded - " + status);
        }
        else
        {
        	SoltalixLog.e("PhotoBoothActivity.loadTrackerData(): no tracker");
        	return false;
        }
        
        return true;
    }


    /** Called when the activity goes into the background. */
    @Override
    public void onPause()
    {
        super.onPause();
        SoltalixLog.i("PhotoBoothActivity.onPause()");

    }

    /**
     * Required by QCARActivity - used for arranging scene,
     * matrix stuff and overlay views
     */
    @Override
    public void setProjectionMatrix()
    {
        QCARLog.i("PhotoBoothActivity.setProjectionMatrix()");
        // Builds an OpenGL projection from the camera calibration with near and far clip planes of
        // 2 and 10000. It copies the 16 floats into QCARRenderer.projectionMatrix and stores the
        // inverse alongside them.
        com.qualcomm.qcar2.QCAR.Matrix44F projMatrix = com.qualcomm.qcar2.QCAR.Tool.getProjectionGL(
                com.qualcomm.qcar2.QCAR.CameraDevice.getInstance().getCameraCalibration(), 2.0f, 10000.0f);
        QCARRenderer.projectionMatrix = QCARUtils.QCARtoFloat(projMatrix.data(), 16);        
        QCARRenderer.inverseProjectionMatrix = QCARUtils.Matrix44FInverse(QCARRenderer.projectionMatrix);
        // The overlays are raised after each projection update, photo overlay first and info
        // overlay second, so the info button ends up topmost.
        if(mPhotoOverlay != null){
        	mPhotoOverlay.bringToFront();
        }
        if(mInfoIconOverlay != null){
        	mInfoIconOverlay.bringToFront();
        }else{
        	SoltalixLog.i("PhotoBoothActivitymInfoIconOverlay is null");
        }
        SoltalixLog.i("PhotoBoothActivitym..Overlays to the front");
    }
    

    /**
     * Overrides QCARActivity makeOverlay method, this inflates and sets Overlay views
     */
    
    @Override
    public void makeOverlay()
    {

        // Both overlays are inflated without a parent and added at fill-parent size over the
        // existing content.
        mPhotoOverlay = (ViewGroup)View.inflate(this, R.layout.overlay_photo_booth, null);
        addContentView(mPhotoOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        
        mInfoIconOverlay = (ViewGroup)View.inflate(this, R.layout.overlay_info_button, null);
        addContentView(mInfoIconOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        // The info icon reopens the same instructions dialog that onStart shows on the first
        // launch.
        mInfoIconOverlay.findViewById(R.id.buttonInfoIcon).setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			showInstructions();
    		}
        });
       
    }
    

    public void onButtonClick(View v){
    	// The handler is created on the thread that calls onButtonClick, so handleMessage runs on
    	// that thread's looper. It is installed before capture is set to true, so it is already in
    	// place when the renderer can see the flag.
    	mRenderer.captureHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg){
    			// The message bundle must carry pixels, width and height. createBitmap needs at
    			// least width × height ints (for example 480 × 640 = 307200), or it throws.
    			int[] pixels = msg.getData().getIntArray("pixels");
    			int w = msg.getData().getInt("width"), h = msg.getData().getInt("height");
    			Bitmap rgbFrameBitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
				
    			// Swap the red and blue channels of the captured frame
    			Paint colorTransform = new Paint();
    			// In the 4×5 matrix, the first output row takes the third input channel and the
    			// third row takes the first. Green and alpha pass through unchanged.
    			colorTransform.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
    					0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
    					0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
    					1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
    					0.0f, 0.0f, 0.0f, 1.0f, 0.0f})));
			
    			// A color filter only applies while drawing, so the frame is drawn through it into
    			// a new bitmap of the same size to get the converted pixels.
    			Bitmap croppedImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    			Canvas cs = new Canvas(croppedImage);
    			cs.drawBitmap(rgbFrameBitmap, 0, 0, colorTransform);
    			
    	        // Flip the image vertically
    	        Matrix matrix = new Matrix();
    	        // A y scale of -1 mirrors the rows top to bottom. createBitmap then applies the
    	        // matrix to the whole bitmap with filtering on and keeps the w by h size.
    	        matrix.preScale(1.0f, -1.0f);

    	        Bitmap invertedImage = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), matrix, true);
    	        savePhoto(invertedImage);
    		}
    	};
    	mRenderer.capture = true;

    }
    
    
    protected void showInstructions(){
    	WebView terms = new WebView(this);
        // The instructions come from a bundled HTML asset, shown in a WebView inside an alert
        // dialog that has no buttons.
        terms.loadUrl("file:///android_asset/PhotoBoothInstructions.html");
        
    	 // Create custom dialog object
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setView(terms);
        // Create the dialog and show it
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void savePhoto(Bitmap photo){
	    // mkdirs() creates any missing folder level and does nothing if the folder already exists.
	    File imageFileFolder = new File(Environment.getExternalStorageDirectory(),"DCIM/Camera");
	    imageFileFolder.mkdirs();
	    Calendar c = Calendar.getInstance();
	    // The timestamp is year, month, day, an underscore, then hour, minute and second, each
	    // padded by fromInt. Calendar.MONTH counts from 0, so 1 is added, turning index 0 into 01.
	    String date = fromInt(c.get(Calendar.YEAR)) +""+  fromInt(c.get(Calendar.MONTH) + 1) +""+  fromInt(c.get(Calendar.DAY_OF_MONTH)) + "_"
	            + fromInt(c.get(Calendar.HOUR_OF_DAY)) +""+ fromInt(c.get(Calendar.MINUTE)) + "" + fromInt(c.get(Calendar.SECOND));
	

 
    	File imageFileName = new File(imageFileFolder, "IMG" + date + ".jpg");
    	try
        {
            FileOutputStream out = new FileOutputStream(imageFileName);
			// Quality 100 is the top JPEG setting the API takes. The stream is flushed and closed
			// before the file is scanned or handed on.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
        	out.close();

        	// Asking the media scanner to scan the new file lets it show up in galleries.
        	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFileName)));

        	// SharePhotoActivity reads the saved file back from the absolute path passed in the
        	// photoboothSrc extra.
        	Intent intent = new Intent(this, SharePhotoActivity.class);
        	intent.putExtra("photoboothSrc", imageFileName.getAbsolutePath());
        	this.startActivity(intent);

        }
        catch (Exception e)
        {
            // Any failure while writing is only printed, and the share screen then does not open,
            // because startActivity comes after the write.
            e.printStackTrace();
        }
    	
    }
    
    
    //convert int to string, zero-padded to two digits
    public String fromInt(int val)
    {
    	// Values under 10 get a leading zero: 7 becomes 07, while 12 stays 12.
    	return (val < 10 ? "0" : "") + val;
    }
    

    /**
     * Called by QCARActivity to create the renderer
     */
    @Override
    protected QCARRenderer makeRenderer()
    {
        // The renderer is kept in mRenderer so onButtonClick can set its capture handler and flag;
        // the handler given here takes no action for any message.
        mRenderer = new MainRenderer(this, new Handler(){
	    	@Override
	    	public void handleMessage (Message msg)
	    	{
		        switch (msg.what)
		        {
		            default:
		            	break;
		        }
	    	}
    	});   
    	return mRenderer;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Analytics tracking starts here and stops in onStop, so it spans the time the screen is
        // visible.
        EasyTracker.getInstance().activityStart(this);
        
        // A private preferences flag makes the instructions appear only on the first start; commit
        // writes it synchronously right after the dialog is shown.
        SharedPreferences settings = getSharedPreferences("PhotoBoothPrefs", MODE_PRIVATE);
        boolean instructionsShown = settings.getBoolean("instructionsShown", false);
        
        if (!instructionsShown) {
	        showInstructions();
	        SharedPreferences.Editor ed = settings.edit();
	        ed.putBoolean("instructionsShown", true);
	        ed.commit();
        }
    }
	  
    @Override
    protected void onStop()
    {
        super.onStop();
        
        EasyTracker.getInstance().activityStop(this);
    }
}
