/*
 * Runs an augmented-reality screen that tracks printed image targets with Vuforia, scans camera
 * frames for a QR code with ZXing, looks up the code's key on a server and plays the returned
 * content on two target slots, each driven by its own VideoPlayerHelper. The Vuforia session
 * drives set-up and tear-down through the SampleApplicationControl callbacks: onInitARDone builds
 * the GL view and renderer, and the tracker methods create, start, stop and destroy the image
 * tracker and its data set. While qrSearch is set, onQCARUpdate passes a grayscale frame at
 * intervals to a background decode, and a valid code flows through qrFinded, getVideoFromKey and
 * completegetVideoFromKey, which fills mMovieName and moves the renderer's status that the tap
 * handlers read. Accelerometer and magnetometer events keep orientation angles and a coarse screen
 * position, and can trigger one autofocus when the device moves. View changes requested from other
 * threads are posted with runOnUiThread.
 */
package com.telvarel.Vinsual.app.VideoPlayback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarel.Vinsual.R;
import com.telvarel.Vinsual.SampleApplication.SampleApplicationControl;
import com.telvarel.Vinsual.SampleApplication.SampleApplicationException;
import com.telvarel.Vinsual.SampleApplication.SampleApplicationSession;
import com.telvarel.Vinsual.SampleApplication.utils.ControlFicheros;
import com.telvarel.Vinsual.SampleApplication.utils.LoadingDialogHandler;
import com.telvarel.Vinsual.SampleApplication.utils.PositionRotationClick;
import com.telvarel.Vinsual.SampleApplication.utils.SampleApplicationGLView;
import com.telvarel.Vinsual.SampleApplication.utils.Texture;
import com.telvarel.Vinsual.app.VideoPlayback.VideoPlayerHelper.MEDIA_STATE;
import com.telvarel.Vinsual.ui.ActivityList.webConfigQRActivity;
import com.telvarel.Vinsual.ui.SampleAppMenu.SampleAppMenuInterface;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.DataSet;
import com.qualcomm.vuforia.Frame;
import com.qualcomm.vuforia.Image;
import com.qualcomm.vuforia.ImageTracker;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Tracker;
import com.qualcomm.vuforia.TrackerManager;
import com.qualcomm.vuforia.Vuforia;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Reader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

// The AR activity for the VideoPlayback sample.
public class VideoPlayback extends Activity implements
    SampleApplicationControl, SampleAppMenuInterface, SensorEventListener
{
    private static final String LOGTAG = "VideoPlayback";

    // Our OpenGL view:
    private SampleApplicationGLView mGlView;

    // Our renderer:
    private VideoPlaybackRenderer mRenderer;
	
	// Decodes a QR code from a camera frame in the background
	private class DecodeImageTask extends AsyncTask<BinaryBitmap, String, String> {
	    /**
	     * Runs on a background thread: decodes the single bitmap passed to execute with the shared
	     * TRY_HARDER hints and, only while qrSearch is still set, hands the decoded text to
	     * qrFinded on this same worker thread. That is why qrFinded and the methods it reaches
	     * post their view changes through runOnUiThread instead of touching views directly.
	     */
	    @Override
	    protected String doInBackground(BinaryBitmap... bitmap) {
	    	Reader reader = new QRCodeReader();
			com.google.zxing.Result result;
			String valueString;
			try {
				result = reader.decode(bitmap[0], hints);
				valueString =   result.getText();
	    		// qrSearch is read here, after decoding, rather than when the task was launched:
	    		// once one task's valid code has cleared it, other tasks still decoding earlier
	    		// frames stop before calling qrFinded a second time.
	    		if(qrSearch) qrFinded(valueString);
			} catch (Exception e) {
				// Any failure, including a frame with no QR code in it, is caught and its text
				// becomes the result, so an unreadable frame ends without any visible effect.
				valueString = e.toString();
			}
			return valueString;
	    }

	    @Override
	    protected void onPostExecute(String string) {
	        super.onPostExecute(string);
	    }        
	}
	
    // Media Player stuff
    private GestureDetector mGestureDetector = null;
    private GestureDetector.SimpleOnGestureListener mSimpleListener = null;
    /**
     * One helper per target index, from 0 to NUM_TARGETS-1; the same index selects the entry in
     * mSeekPosition, mWasPlaying and the renderer's per-target arrays.
     */
    private VideoPlayerHelper[] mVideoPlayerHelper = null;
    /**
     * Per-target position: onPause stores the current position of on-texture movies, a tap zeroes
     * it for a movie that reached its end, and it is set to -1 right after play(false) starts a
     * movie.
     */
    private int[] mSeekPosition = null;
    private boolean[] mWasPlaying = null;
    /**
     * Filled by completegetVideoFromKey from the server reply: the 'url' field when tipo is 1, the
     * 'mensaje' field when tipo is 2 or 3. initApplicationAR requests a movie load only when it is
     * non-empty.
     */
    String mMovieName = "";
    String mMovieImage = "";
    /**
     * Kind of content named by the reply's 'tipo' field; a reply without that field leaves the
     * previous value in place.
     */
    String tipoDedicatoria = "";
    /**
     * While true, onQCARUpdate counts updates and periodically decodes a frame. qrFinded clears it
     * when a code with the expected host is found, and completegetVideoFromKey sets it again when
     * the key yields no content.
     */
    boolean qrSearch = false;
    /**
     * Last key sent to the server; launchConfigQR forwards it as the qrID extra.
     */
    String qrKey = "";
	ControlFicheros controlFicheros;
	/**
	 * Read from the VIDEO_QUAL intent extra. A value of 2 sends calidad=0 with the request; any
	 * other value, including the default 0 when no extras arrive, sends calidad=1.
	 */
	int videoQuality;
    
    
    // A boolean to indicate whether we come from full screen:
    private boolean mReturningFromFullScreen = false;
    
    // Overlay with the UI controls:
    private RelativeLayout mUILayout;
    
    /**
     * Same object as this, kept so that anonymous Runnables can pass the activity as a Context.
     */
    Activity mActivity;
    
    
    // Number of targets and their indices
    public static final int NUM_TARGETS = 2;
    /**
     * Indices into every per-target array. The loops run from 0 to NUM_TARGETS-1, so with
     * NUM_TARGETS at 2 they cover exactly these two indices.
     */
    public static final int JOVEN = 0;
    
    public static final int RESERVA = 1;

    /**
     * Shared by all DecodeImageTask instances and filled once in the static block; TRY_HARDER
     * makes the ZXing reader spend more effort on each frame.
     */
    private static Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(1);
    static{
     	hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }
 
    // Our Vector of textures:
    private Vector<Texture> mTextures;
    
    /**
     * Owns the Vuforia lifecycle and calls back into this class through SampleApplicationControl;
     * the renderer receives it too and uses it for tap hit-testing.
     */
    SampleApplicationSession vuforiaAppSession;
    
    /**
     * Created, loaded and activated by doLoadTrackersData; deactivated, destroyed and set to null
     * by doUnloadTrackersData.
     */
    DataSet dataSetTargets = null;
    
    
    /**
     * Torch state as last confirmed by the camera: it flips only when setFlashTorchMode reports
     * success.
     */
    private boolean mFlash = false;
	/**
	 * Host a scanned code must carry as its third slash-separated part for qrFinded to accept it.
	 */
	private final String DOMINIO = "www.labelplay.example";
	/**
	 * Hint text over the camera view, looked up in startLoadingAnimation, hidden at start and
	 * shown again by appearActionHelper.
	 */
	public TextView action_helper = null;
	/**
	 * Scanning indicator: made visible by onQCARUpdate when a scan runs and hidden on the UI
	 * thread once a code with the expected host is found.
	 */
	private View qrReaderView = null;

    boolean mIsDroidDevice = false;
    
    public ImageButton buttonFlash = null;
    public Button buttonReset = null;
    public Button buttonFocus = null;
    /**
     * While true, onSensorChanged compares successive orientation angles and triggers one
     * autofocus when any of them moves by more than 0.30 radians.
     */
    public boolean triggerAutofocus = false;                       
    /**
     * Blocks a new autofocus from the sensor path until prepareTimerAutofocusing clears it two
     * seconds later.
     */
    public boolean isAutoFocusing = false;        
    
    /**
     * Can be called from any thread: the text change and the relayout are posted to the UI thread,
     * since views may only be changed there.
     */
    public void setActionHelper(final String text){
    	
    	runOnUiThread(new Runnable() {

            public void run(){
            	action_helper.setText(text);
            	mUILayout.requestLayout();
            }
        });
    }
    
    /**
     * Plays the flash animation on the hint, posted to the UI thread; loading the animation needs
     * a Context, supplied through mActivity.
     */
    public void lightActionHelper(){

    	runOnUiThread(new Runnable() {

            public void run(){
                Animation animationFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.flash);
                action_helper.startAnimation(animationFadeIn);
            }
        });
    }
    
    /**
     * Only turns GONE into VISIBLE; a hint that is INVISIBLE stays that way.
     */
    public void appearActionHelper(){
    	
    	runOnUiThread(new Runnable() {

            public void run(){
        	if(action_helper.getVisibility() == View.GONE)
        		action_helper.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * These four methods show or hide the reset and focus buttons from any thread by posting to
     * the UI thread; GONE also removes the button from the layout, so the other views can reflow
     * into its space.
     */
    public void hideReset(){

    	runOnUiThread(new Runnable() {
    		public void run(){
	    		buttonReset.setVisibility(View.GONE);
	    	}
    	});
    }
    public void showReset(){

    	runOnUiThread(new Runnable() {
    		public void run(){
	    		buttonReset.setVisibility(View.VISIBLE);
	    	}
    	});
    }
    public void hideFocus(){

    	runOnUiThread(new Runnable() {
    		public void run(){
	    		buttonFocus.setVisibility(View.GONE);
	    	}
    	});
    }
    public void showFocus(){

    	runOnUiThread(new Runnable() {
    		public void run(){
	    		buttonFocus.setVisibility(View.VISIBLE);
	    	}
    	});
    }
    
    /**
     * Message 1 shows the loading indicator and message 0 hides it, as used throughout this class.
     * Its mLoadingDialogContainer is set by startLoadingAnimation before the first message is
     * sent.
     */
    private LoadingDialogHandler loadingDialogHandler = new LoadingDialogHandler(
        this);
    
    
    // Called when the activity first starts or the user navigates back to an
    // activity.
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(LOGTAG, "onCreate");
        super.onCreate(savedInstanceState);
        
    	// Extras may be absent; then videoQuality keeps its default 0 and requests ask for
    	// calidad=1.
    	Bundle bundle = getIntent().getExtras();
		if(!(bundle == null)){
			videoQuality=bundle.getInt("VIDEO_QUAL");
		}

        controlFicheros = new ControlFicheros(getApplication());
        
        // The session is created before anything else needs it: initAR below uses it, and
        // initApplicationAR later hands it to the renderer.
        vuforiaAppSession = new SampleApplicationSession(this);
        
        mActivity = this;
        
        // Builds mUILayout, which onInitARDone brings to the front and makes transparent, so it
        // has to exist before AR set-up completes.
        startLoadingAnimation();



        // Starts Vuforia set-up with portrait orientation; the result arrives in onInitARDone.
        vuforiaAppSession
            .initAR(this, 
            		ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The vector is filled here and handed whole to the renderer in initApplicationAR.
        mTextures = new Vector<Texture>();
        loadTextures();
        
        
        // The detector's constructor takes a gesture listener; this default one handles nothing
        // itself, and taps are handled by the double-tap listener set below.
        mSimpleListener = new GestureDetector.SimpleOnGestureListener();
        // Create the gesture detector that will handle the single and
        // double taps:
        mGestureDetector = new GestureDetector(getApplicationContext(),
            mSimpleListener);
        
        // All three per-target arrays have NUM_TARGETS entries and share the target index.
        mVideoPlayerHelper = new VideoPlayerHelper[NUM_TARGETS];
        mSeekPosition = new int[NUM_TARGETS];
        
        mWasPlaying = new boolean[NUM_TARGETS];
        
        
        for (int i = 0; i < NUM_TARGETS; i++)
        {
            // Each helper is created, initialised and given this activity here, before
            // initApplicationAR binds it to the renderer slot with the same index.
            mVideoPlayerHelper[i] = new VideoPlayerHelper();
            mVideoPlayerHelper[i].init();
            mVideoPlayerHelper[i].setActivity(this);
        }

        // Set the tap listener:
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
        {
            // Ignored until the renderer exists and allows taps. Targets are hit-tested in index
            // order against their projected area, and the first hit ends the search: if that
            // target's movie can go full screen, every other target's on-texture movie is paused
            // and this one starts full screen. Returns true only when that playback was started; a
            // hit on a target that cannot go full screen returns false.
            public boolean onDoubleTap(MotionEvent e)
            {            
            	boolean result=false;
                if((mRenderer == null) || (mRenderer.canTap == false)){
                	return false;

                }
                    
            	 for(int i = 0; i < NUM_TARGETS; i++){
            		// Get the gesture position
                    float x = e.getX();
                    float y = e.getY();
                    
                	// Verify if the user tapped on the target
                    if(PositionRotationClick.isTapOnScreenInsideTarget(i, x, y,
                            VideoPlayback.this, mRenderer, mRenderer.vuforiaAppSession,mRenderer.modelViewMatrixKeyframeTransMatrix)){
                    	if (mVideoPlayerHelper[i].isPlayableFullscreen()){
                    		pauseAll(i);
                			mVideoPlayerHelper[i].play(true);
                			result = true;
                    	}
                    	break;
                    }
            	}
            	 
            	 return result;
            }
            
            public boolean onDoubleTapEvent(MotionEvent e)
            {
                return false;
            }

            // Only taps the detector has confirmed are not part of a double tap arrive here. With
            // the renderer's interactionAStatus at 3 or more, a tap inside a target acts on that
            // target's movie and returns at once. At status 2, a tap on a trackable moves the
            // renderer to status 3 and the loop goes on, but the method still returns false.
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                boolean isSingleTapHandled = false;
                
                // Check if the target has been touched and if we are in trackable status
                if ((mRenderer == null) || (mRenderer.canTap == false))
	            {
	                    return false;
	            }


                for (int i = 0; i < NUM_TARGETS; i++){
	                
	                if (mRenderer.interactionAStatus >= 3){	// Playback state
	                    // Verify if the user tapped on the target
	                	float x = e.getX();
	                    float y = e.getY();
	                    
	                    if(PositionRotationClick.isTapOnScreenInsideTarget(i, x, y,
	                            VideoPlayback.this, mRenderer, mRenderer.vuforiaAppSession,mRenderer.modelViewMatrixKeyframeTransMatrix)){

	                    	// Indexes 0 and 1 directly, which relies on NUM_TARGETS being at least
	                    	// 2.
	                    	Log.e("Click", "Estado helper "+mVideoPlayerHelper[0].getStatus()+
	                    			" "+mVideoPlayerHelper[1].getStatus());
	                    	Log.e("Click", "playable text "+mVideoPlayerHelper[0].isPlayableOnTexture()+
	                    			" "+mVideoPlayerHelper[1].isPlayableOnTexture());
	        	        	
        	        		// On-texture playback takes precedence: full screen is used only when
        	        		// the helper reports the movie cannot play on the texture.
        	        		if (mVideoPlayerHelper[i].isPlayableOnTexture()){
        	        			Log.e("Click", "Play o pause en textura "+mVideoPlayerHelper[i].getStatus());
        	        			
        	        			// PAUSED, READY, STOPPED and REACHED_END start playback after the
        	        			// other targets are paused; PLAYING pauses. Any other state, such
        	        			// as loading or error, changes nothing, yet the tap still counts
        	        			// as handled below.
        	        			if (mVideoPlayerHelper[i].getStatus() == MEDIA_STATE.PAUSED
        	        					||mVideoPlayerHelper[i].getStatus() == MEDIA_STATE.READY
        	        					||mVideoPlayerHelper[i].getStatus() == MEDIA_STATE.STOPPED
        	        					||mVideoPlayerHelper[i].getStatus() == MEDIA_STATE.REACHED_END){
        	        				
        	        				pauseAll(i);
        	        				
	        	        			if (mVideoPlayerHelper[i].getStatus() == MEDIA_STATE.REACHED_END)
	        	        				mSeekPosition[i] = 0;
	        	        			
	        	        			mVideoPlayerHelper[i].play(false);
	        	        			
	        	        			mSeekPosition[i] = -1;	
        	        				
        	        			}else if (mVideoPlayerHelper[i].getStatus() == MEDIA_STATE.PLAYING)
        	        				mVideoPlayerHelper[i].pause();
        	        				
	        	        		}else if (mVideoPlayerHelper[i].isPlayableFullscreen()){	// Play in fullscreen
	        	        			Log.e("Click", "Play en full screen "+mVideoPlayerHelper[i].mSeekPosition);
	        	        			mVideoPlayerHelper[i].play(true);
	        	                }
	        	        		
	        	        		// Once a tap falls inside a target it counts as handled, whatever
	        	        		// the media state was, and no further target is checked.
	        	        		isSingleTapHandled = true;
	        	        		Log.e("Click when play", "si");
	        	        		return isSingleTapHandled;
	                    }
	                    Log.e("Click when play", "no");
	                } else if (mRenderer.interactionAStatus == 2){
	                    // Verify if the user tapped on the trackable
	                    if (PositionRotationClick.isTapOnScreenInsideTrackable(e.getX(), e.getY(), i,
	                            VideoPlayback.this, mRenderer, mRenderer.vuforiaAppSession)){
	                        Log.e("Click", "si");
	                        // Advancing to 3 lets later taps reach the playback branch above.
	                        mRenderer.changeStatus(3);
	                    } else
	                        Log.e("Click", "no");
	                }
                }
                // Reached when no target was hit at status 3 or above, or when the status was
                // below 3, including after the status-2 advance.
                return isSingleTapHandled;
            }
        });
        
        // Sensors are only looked up here; onResume registers this listener and onPause removes
        // it, so readings arrive only while the activity is in the foreground.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    
    
    /**
     * Latest raw readings, overwritten in place by onSensorChanged; each holds the x, y and z
     * values.
     */
    float []accelerometerVals = new float[3];
	float []magneticVals = new float[3];
	float []orientationSensorVals = new float[3];
	/**
	 * Both rotation matrices use the 16-value 4x4 form, which getRotationMatrix and
	 * remapCoordinateSystem both accept.
	 */
	float []rotationMatrix = new float[16];
	float []rotationMatrixRotated = new float[16];
	float []orientation = new float[3];
	// Orientation angles in degrees
	public float azimuth = 0;
	/**
	 * Together with azimuth and roll, whole degrees after each sensor event: azimuth in 0..360,
	 * pitch folded into -90..90, roll as getOrientation gives it.
	 */
	public float pitch = 0;
	public float roll = 0;
	
	public boolean hasSensor = true;
   
	private SensorManager mSensorManager;
	Sensor accelerometer;
	Sensor magnetometer;
	
	// Last orientation used to detect movement for autofocus
	float mLastX;
	/**
	 * Previous orientation angles in radians; the autofocus check compares each new event's angles
	 * with these.
	 */
	float mLastY;
	float mLastZ;
	/**
	 * When false, the next autofocus check first copies the current angles into the last ones, so
	 * that comparison sees no movement.
	 */
	boolean mInitialized = true;
	
	/**
	 * Coarse device positions chosen at the end of onSensorChanged from pitch and roll and stored
	 * in positionScreenOfSensors.
	 */
	public int PORTRAITUP = 0;
	public int PORTRAITDOWN = 1;
	public int LANDSCAPELEFT = 2;
	public int LANDSCAPERIGHT = 3;
	
	/**
	 * Holds PORTRAITUP until the first sensor event sets it.
	 */
	public int positionScreenOfSensors = PORTRAITUP;
	
	/**
	 * Counts onQCARUpdate calls while qrSearch is set; a frame is scanned when it reads 5, after
	 * which it starts again from 0.
	 */
	int numDec = 0;
	
	/**
	 * Allows only one advice dialog at a time; either dialog button clears it, and since the
	 * dialog cannot be cancelled otherwise, only those buttons reopen the way for another.
	 */
	boolean configAdviceLaunched = false;
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Called for both registered sensors; each event refreshes only its own reading array, and
	 * orientation is then recomputed from the latest accelerometer and magnetometer pair. The
	 * rotation matrix is remapped to the current display rotation before getOrientation, so the
	 * angles follow the screen as shown rather than the device's natural axes. After the optional
	 * autofocus check the angles are converted to degrees, normalised, and used to pick
	 * positionScreenOfSensors.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		switch(event.sensor.getType()) {
	    case Sensor.TYPE_MAGNETIC_FIELD:
	      
	          System.arraycopy(event.values, 0, magneticVals, 0, 3);
	        break;
	    case Sensor.TYPE_ACCELEROMETER:
	      
	          System.arraycopy(event.values, 0, accelerometerVals, 0, 3);
	        break;
	    }
		
		 
		if(magneticVals == null || accelerometerVals== null) { 
			hasSensor = false;
			return;
		}else hasSensor = true;

	    // The inclination matrix is not needed, so null is passed in its place.
	    SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerVals, magneticVals);
	    
	    // The display rotation is read on every event, so a change of screen rotation takes effect
	    // from the next reading without re-registering.
	    WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    
	    int screenRotation = display.getRotation();
	    
	    // Matrix transformation based on current mobile orientation.
		int remapAxisX = 0;  // Remap the X and Y axis depending on the actual view
		int remapAxisY = 0;  // invariance caused by the mobile's own rotation.
		 

		// Pairs each display rotation with the axis pair passed to remapCoordinateSystem:
		// ROTATION_0 keeps both axes, ROTATION_180 negates both, and ROTATION_90 and ROTATION_270
		// swap them with one sign flipped.
		switch(screenRotation)
		{
		case Surface.ROTATION_0:     // Normal view
		    remapAxisX = SensorManager.AXIS_X;
		    remapAxisY = SensorManager.AXIS_Y;
		    break;
		case Surface.ROTATION_90:
		    remapAxisX = SensorManager.AXIS_Y;
		    remapAxisY = SensorManager.AXIS_MINUS_X;
		    break; // In horizontal, spun around 90 degrees.
		case Surface.ROTATION_180:
		    remapAxisX = SensorManager.AXIS_MINUS_X;
		    remapAxisY = SensorManager.AXIS_MINUS_Y;
		    break; // Upside down
		case Surface.ROTATION_270:
		    remapAxisX = SensorManager.AXIS_MINUS_Y;
		    remapAxisY = SensorManager.AXIS_X;
		    break; // In horizontal, spun around 270 degrees.
		default:
		    break;
		
		}
		SensorManager.remapCoordinateSystem(rotationMatrix, remapAxisX, remapAxisY, rotationMatrixRotated);
		
	    // Get the orientation values:
	    // 0 index: azimuth
	    // 1 index: pitch
	    // 2 index: roll
	    SensorManager.getOrientation(rotationMatrixRotated, orientation);
	      
	    // Runs on the raw radians before they are converted to degrees; the 0.30 threshold is
	    // about 17 degrees.
	    if(triggerAutofocus){
	    	float oX = orientation [0];
	    	float oY = orientation [1];
	    	float oZ = orientation [2];
	    	float deltaX = 0, deltaY = 0, deltaZ = 0;
	    	  
	        if (!mInitialized){
	            mLastX = oX;
	            mLastY = oY;
	            mLastZ = oZ;
	            mInitialized = true;
	        }
	        deltaX = Math.abs(mLastX - oX);
	        deltaY = Math.abs(mLastY - oY);
	        deltaZ = Math.abs(mLastZ - oZ);
	        // Example: an azimuth change from 1.00 to 1.35 radians gives deltaX 0.35, above 0.30,
	        // and triggers; 1.00 to 1.20 does not. An angle that wraps between pi and -pi shows up
	        // as a jump of nearly 2*pi and triggers as well.
	        if (deltaX > 0.30 || deltaY > 0.30 || deltaZ > 0.30){
	        	// The device moved: trigger a single autofocus
	        	if(!isAutoFocusing){
	        		isAutoFocusing = true;
	        		  
	        		CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_TRIGGERAUTO);
					prepareTimerAutofocusing();
	        	}
	        }
	        // The last angles are updated on every event, not only when focus triggers, so
	        // movement is measured between consecutive events rather than since the last focus.
	        mLastX = oX;
	        mLastY = oY;
	        mLastZ = oZ;
	    }
	      
	    // Converted to degrees only after the autofocus check, which works in radians.
	    azimuth = (float)Math.toDegrees( orientation[0] ); // orientation contains: azimuth, pitch and roll
        pitch = (float)Math.toDegrees( orientation[1] );
        roll = (float)Math.toDegrees( orientation[2] );
	      
	    // The azimuth (f[0]) has to be transformed
        if( azimuth < 0.0 )
        {
            // getOrientation gives the azimuth in -180..180 degrees; adding 360 to negative values
            // maps it to 0..360, so -30 becomes 330.
            azimuth += 360.0;
        }
	        
	    if(pitch < -90)
        {
            // Folds pitch back into range by reflecting it around -90: -100 becomes -100 + -2*(90
            // - 100) = -100 + 20 = -80.
            pitch += -2*(90+pitch);
        }
		else
		    if(pitch > 90)
		    {
		        // Same reflection at the upper limit: 100 becomes 100 + 2*(90 - 100) = 80.
		        pitch += 2*(90-pitch);
		    }
	        
	    azimuth = (float) Math.round(azimuth);
	    pitch = (float) Math.round(pitch);
	    roll = (float) Math.round(roll);
	        
        // A pitch beyond 25 degrees either way picks a portrait position; otherwise the sign of
        // roll picks the landscape side, with a roll of exactly 0 going to LANDSCAPELEFT. Example:
        // pitch -40 gives PORTRAITUP, and pitch 10 with roll 30 gives LANDSCAPERIGHT.
        if (pitch < -25 )	// Volume button up
	    	positionScreenOfSensors = PORTRAITUP;
	    else if(pitch > 25)	// Volume button down
	    	positionScreenOfSensors = PORTRAITDOWN;
	    else if(roll > 0)	// Volume towards the left
	    	positionScreenOfSensors = LANDSCAPERIGHT ;
	    else // Volume towards the right
	        positionScreenOfSensors = LANDSCAPELEFT ;
	}
	
	// Allows a new autofocus two seconds after the last one
	void prepareTimerAutofocusing(){
		// The Handler is created inside a UI-thread Runnable so it binds to the main looper,
		// whichever thread called this method. After 2000 ms the delayed Runnable clears
		// isAutoFocusing; its inner runOnUiThread runs immediately because it is already on the UI
		// thread.
		runOnUiThread(new Runnable() {
	        public void run() {
	        	Handler handler = new Handler();
	        	handler.postDelayed(new Runnable() { 
					public void run() { 
						runOnUiThread(new Runnable() {
							public void run() {
								isAutoFocusing = false;
							}
						});
						
					}
				}, 2000);
	        }
		});
	}
    
    
  private static final int ORIENTACION = 1;
    
    // Called when the activity will start interacting with the user.
    protected void onResume()
    {
        Log.d(LOGTAG, "onResume");
        super.onResume();
        
        if (mIsDroidDevice)
        {
            setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // A failure to resume AR is only logged; the GL view and the sensors are still resumed
        // below.
        try
        {
            vuforiaAppSession.resumeAR();
        } catch (SampleApplicationException e)
        {
            Log.e(LOGTAG, e.getString());
        }
        
        // Resume the GL view:
        if (mGlView != null)
        {
            mGlView.setVisibility(View.VISIBLE);
            mGlView.onResume();
        }
        
        // mRenderer stays null until onInitARDone has run, so the first resume skips this and the
        // videos are hidden only on later resumes.
        if(mRenderer != null)
        	setVideoOnResume();
        
        // Matched by unregisterListener in onPause; SENSOR_DELAY_UI sets how often events arrive.
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
		
        mReturningFromFullScreen = false;
        
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data)
    {
        // Request code 1 is handled as the full-screen player returning; portrait orientation is
        // requested again whatever the result, and only RESULT_OK goes on to read the movieName
        // extra.
        if (requestCode == 1)
        {
            	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	// Note that we currently only get the title of the movie
            if (resultCode == RESULT_OK)
            {
               
                String movieBeingPlayed = data.getStringExtra("movieName");
                // Android delivers the result before onResume, which sets this back to false.
                mReturningFromFullScreen = true;
                
                setVideoReturningFromFullScreen(movieBeingPlayed,data);
            }
        }
    }
    
    // Called when resuming the activity
    public void setVideoOnResume(){
    	
      // Sets showVideo to false for every target so that no video is shown after a resume;
      // mRenderer must already exist.
      for (int i=0;i<NUM_TARGETS;i++){
    	  	
	    	mRenderer.showVideo[i]=false;
      }
    }
    
    // Called when returning from the full screen player
    public void setVideoReturningFromFullScreen(String movieBeingPlayed, Intent data){
    	
      // Hides every target's video in the same way as setVideoOnResume.
      for (int i=0;i<NUM_TARGETS;i++){
    	  	
	    	mRenderer.showVideo[i]=false;
      }
    }
   
    
    // Called when the device configuration changes.
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        Log.d(LOGTAG, "onConfigurationChanged");
        super.onConfigurationChanged(config);
        
        vuforiaAppSession.onConfigurationChanged();
    }
    
    
    // Called when the current activity is being paused.
    @SuppressLint("NewApi")
	@Override
    protected void onPause()
    {
        Log.d(LOGTAG, "onPause");
        super.onPause();
        
        if (mGlView != null)
        {
            // The GL view is hidden and paused first, then the movies are unloaded, then AR is
            // paused.
            mGlView.setVisibility(View.INVISIBLE);
            mGlView.onPause();
        }

        // Store the playback state of the movies and unload them:
        for (int i = 0; i < NUM_TARGETS; i++)
        {
            // If the activity is paused we need to store the position in which
            // this was currently playing:
            if (mVideoPlayerHelper[i].isPlayableOnTexture())
            {
                // Position and play state are saved only for movies that are playable on the
                // texture; others keep whatever values they had before.
                mSeekPosition[i] = mVideoPlayerHelper[i].getCurrentPosition();
                mWasPlaying[i] = mVideoPlayerHelper[i].getStatus() == MEDIA_STATE.PLAYING;
            }
            
            // We also need to release the resources used by the helper, though
            // we don't need to destroy it:
            if (mVideoPlayerHelper[i] != null)
                mVideoPlayerHelper[i].unload();
        }
        
        mReturningFromFullScreen = false;
        
        try
        {
            // AR is paused after the movies are unloaded; a failure is only logged.
            vuforiaAppSession.pauseAR();
        } catch (SampleApplicationException e)
        {
            Log.e(LOGTAG, e.getString());
        }
        
        // One call removes this listener from both sensors.
        mSensorManager.unregisterListener(this);
    }
    
    
    // The final call you receive before your activity is destroyed.
    protected void onDestroy()
    {
        Log.d(LOGTAG, "onDestroy");
        super.onDestroy();
        
        // Each helper is deinitialised and its slot set to null, so no per-target helper call can
        // run after destroy.
        for (int i = 0; i < NUM_TARGETS; i++)
        {
            // If the activity is destroyed we need to release all resources:
            if (mVideoPlayerHelper[i] != null)
                mVideoPlayerHelper[i].deinit();
            mVideoPlayerHelper[i] = null;
        }
        
        try
        {
            vuforiaAppSession.stopAR();
        } catch (SampleApplicationException e)
        {
            Log.e(LOGTAG, e.getString());
        }
        
        // Unload texture:
        mTextures.clear();
        // Cleared and then dropped; the vector must not be used once the activity is destroyed.
        mTextures = null;
        
        System.gc();
    }
    
    // Pauses all movies other than the one indicated by
    // the movieToExclude parameter.
    private void pauseAll(int movieToExclude)
    {
        // Passing -1 pauses every target, as onBackPressed does, since no index equals -1. Only
        // movies reporting playable on texture are paused; others are left as they are.
        for (int i = 0; i < NUM_TARGETS; i++)
        {
            if (i == movieToExclude)
                continue;
            
            // Pause each movie being played on the texture:
            if (mVideoPlayerHelper[i].isPlayableOnTexture())
            {
                mVideoPlayerHelper[i].pause();
            }
        }
    }
    
    @Override
    public void onBackPressed(){
    	// On-texture movies are paused before the default back handling finishes the activity.
    	pauseAll(-1);
		super.onBackPressed();
	}
    
    
    // We want to load specific textures from the APK, which we will later
    // use for rendering.
    private void loadTextures()
    {
        // Forty-eight textures are added in a fixed order and the renderer receives the vector as
        // it stands, so adding, removing or reordering an entry shifts the index of every later
        // texture: play.png sits at index 2 and TextureWireframeNoBorder.png at index 6.
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/fondo_post.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/fondo_caracola.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/play.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/busy.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/error.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/noqr.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/TextureWireframeNoBorder.png",
                getAssets()));
        
        // Indices 7 to 13.
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/playAnim_1.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/playAnim_2.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/playAnim_3.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/playAnim_4.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/playAnim_5.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/playAnim_6.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/playAnim_7.png",
                getAssets()));
        
        // Indices 14 to 18; the fifth frame of this group is read_anim_12.png.
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/read_anim_1.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/read_anim_2.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/read_anim_3.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/read_anim_4.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/read_anim_12.png",
                getAssets()));
        
        // Indices 19 to 22.
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/etiq_ojo_anim_0.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/etiq_ojo_anim_1.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/etiq_ojo_anim_2.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/etiq_ojo_anim_3.png",
                getAssets()));
        
        // Indices 23 to 31.
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/sello1.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/sello2.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/sello3.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/sello4.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/sello5.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/sello6.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/sello7.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/sello8.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/sello9.png",
                getAssets()));
        
        // Indices 32 to 40.
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/bot_cri_1.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/bot_cri_2.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/bot_cri_3.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/bot_cri_4.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/bot_cri_5.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/bot_cri_6.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/bot_cri_7.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/bot_cri_8.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/bot_cri_9.png",
                getAssets()));
        
        // Index 41.
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/cuadrito.png",
                getAssets()));
        
        // Indices 42 to 45.
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/interrogante_0.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/interrogante_1.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/interrogante_2.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/interrogante_3.png",
                getAssets()));
        
        // Indices 46 and 47, the last two entries.
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/play_texto.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("VideoPlayback/play_texto_image.png",
                getAssets()));
        
    }
    
    // Initializes AR application components.
    private void initApplicationAR()
    {
        // Create OpenGL ES view:
        final boolean translucent = Vuforia.requiresAlpha();

        // Builds the GL surface and renderer once Vuforia is initialised. The surface asks for an
        // alpha channel only when Vuforia.requiresAlpha says so, with a 16-bit depth buffer and no
        // stencil buffer.
        mGlView = new SampleApplicationGLView(this);
        final int depthSize = 16;
        final int stencilSize = 0;
        
        mGlView.init(translucent, depthSize, stencilSize);
        
        // The renderer receives the session for its hit-testing and the texture vector, which
        // loadTextures has already filled.
        mRenderer = new VideoPlaybackRenderer(this, vuforiaAppSession);
        mRenderer.setTextures(mTextures);

        // The renderer has the OpenGL context, so loading to texture
        // must happen once the surface has been created: the GL thread
        // is asked to load the movie instead of this (GUI) thread.
        for (int i = 0; i < NUM_TARGETS; i++)
        {
            // Each renderer slot is bound to the helper with the same index. A load is requested
            // only when mMovieName is non-empty, and it stays empty until completegetVideoFromKey
            // fills it from a server reply.
            mRenderer.setVideoPlayerHelper(i, mVideoPlayerHelper[i]);
            
			if (!mMovieName.equals(""))
            	mRenderer.requestLoad(i, mMovieName, mMovieImage, 0, false);
        }
        
        // Set after the helpers are bound and loads requested, so the renderer has its helpers
        // before the GL thread starts drawing.
        mGlView.setRenderer(mRenderer);
        
        for (int i = 0; i < NUM_TARGETS; i++)
        {
            // Each target starts with a 0 by 0 size and a texture ID of -1.
            mRenderer.targetPositiveDimensions[i].setData(new float[] { 0.0f,
                    0.0f });
            mRenderer.videoPlaybackTextureID[i] = -1;
        }
        
    }
    
    
    /**
     * Every touch goes to the gesture detector, and its result is returned, so touches it does not
     * handle report false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Process the Gestures
        return mGestureDetector.onTouchEvent(event);
    }
 
    /**
     * Initialises only the image tracker; returns false when the tracker manager gives back no
     * tracker.
     */
    @Override
    public boolean doInitTrackers()
    {
        // Indicate if the trackers were initialized correctly
        boolean result = true;
        
        TrackerManager tManager = TrackerManager.getInstance();
        Tracker tracker;
        
        // Trying to initialize the image tracker
        tracker = tManager.initTracker(ImageTracker.getClassType());
        if (tracker == null)
        {
            Log.d(LOGTAG,"Failed to initialize ImageTracker.");
            result = false;
        }
      
        return result;
    }
    
    
    /**
     * Needs doInitTrackers to have run first. Creates a data set, loads the target database from
     * the app's resources and activates it; each failing step logs and returns false. A data set
     * created before a later failure stays in dataSetTargets, where doUnloadTrackersData finds it.
     */
    @Override
    public boolean doLoadTrackersData()
    {
        TrackerManager tManager = TrackerManager.getInstance();
        ImageTracker imageTracker = (ImageTracker) tManager
            .getTracker(ImageTracker.getClassType());
        if (imageTracker == null)
        {
            Log.d(
                LOGTAG,
                "Failed to load tracking data set because the ImageTracker has not"
                    + " been initialized.");
            return false;
        }
        
        // Create the data sets:
        dataSetTargets = imageTracker.createDataSet();
        if (dataSetTargets == null)
        {
            Log.d(LOGTAG, "Failed to create a new tracking data.");
            return false;
        }
        
        if (!dataSetTargets.load("Vinsual_last_targets.xml",
                DataSet.STORAGE_TYPE.STORAGE_APPRESOURCE))
        {
            Log.d(LOGTAG, "Failed to load data set.");
            return false;
        }
        
        // Activate the data set:
        if (!imageTracker.activateDataSet(dataSetTargets))
        {
            Log.d(LOGTAG, "Failed to activate data set.");
            return false;
        }
        
        Log.d(LOGTAG, "Successfully loaded and activated data set.");
        return true;
    }
    
    
    /**
     * Starts the image tracker and then sets a Vuforia hint; returns false only when no image
     * tracker was initialised.
     */
    @Override
    public boolean doStartTrackers()
    {
        // Indicate if the trackers were started correctly
        boolean result = true;
        
        Tracker imageTracker = TrackerManager.getInstance().getTracker(
            ImageTracker.getClassType());
        if (imageTracker != null)
        {
            imageTracker.start();
            
            Vuforia.setHint(0,1);
        }
        else
        {
        	result = false;
        }
        
        	
        return result;
    }
    
    
    /**
     * Stops the image tracker; returns false only when none exists.
     */
    @Override
    public boolean doStopTrackers()
    {
        // Indicate if the trackers were stopped correctly
        boolean result = true;
        
        Tracker imageTracker = TrackerManager.getInstance().getTracker(
            ImageTracker.getClassType());
        if (imageTracker != null)
            imageTracker.stop();
        else
            result = false;
        
        return result;
    }
    
    
    /**
     * Deactivates the data set only if it is the active one, and a failed deactivation skips
     * destroying it. dataSetTargets is set to null whenever one was present, so a second call
     * returns true without doing anything; with no tracker it returns false and keeps the data
     * set.
     */
    @Override
    public boolean doUnloadTrackersData()
    {
        // Indicate if the trackers were unloaded correctly
        boolean result = true;
        
        // Get the image tracker:
        TrackerManager tManager = TrackerManager.getInstance();
        ImageTracker imageTracker = (ImageTracker) tManager
            .getTracker(ImageTracker.getClassType());
        if (imageTracker == null)
        {
            Log.d(
                LOGTAG,
                "Failed to destroy the tracking data set because the ImageTracker has not"
                    + " been initialized.");
            return false;
        }
        
        if (dataSetTargets != null)
        {
            if (imageTracker.getActiveDataSet() == dataSetTargets
                && !imageTracker.deactivateDataSet(dataSetTargets))
            {
                Log.d(
                    LOGTAG,
                    "Failed to destroy the tracking data set because the data set "
                        + "could not be deactivated.");
                result = false;
            }
            else if (!imageTracker.destroyDataSet(dataSetTargets))
            {
                Log.d(LOGTAG,
                    "Failed to destroy the tracking data set.");
                result = false;
            }
            
            dataSetTargets = null;
        }
        
        return result;
    }
    
    
    /**
     * Deinitialises the image tracker and reports success in every case.
     */
    @Override
    public boolean doDeinitTrackers()
    {
        // Indicate if the trackers were deinitialized correctly
        boolean result = true;
        
        TrackerManager tManager = TrackerManager.getInstance();
        tManager.deinitTracker(ImageTracker.getClassType());
        
        return result;
    }
    
    
    /**
     * Receives the session's result of AR set-up. On success it builds the GL view and renderer,
     * marks the renderer active, adds the GL view, brings the overlay back on top, hides the
     * loading indicator, makes the overlay background transparent so the camera shows through, and
     * starts the camera. On error it logs and closes the activity.
     */
    @Override
    public void onInitARDone(SampleApplicationException e)
    {
    	Log.e("onInitARDone","onInitARDone");
        if (e == null)
        {
            initApplicationAR();
            
            mRenderer.mIsActive = true;
            
            
            // Now add the GL surface view. It is important
            // that the OpenGL ES surface view gets added
            // BEFORE the camera is started and video
            // background is configured.
            addContentView(mGlView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
            
            // Sets the UILayout to be drawn in front of the camera
            mUILayout.bringToFront();
            
            // Hides the Loading Dialog
            loadingDialogHandler.sendEmptyMessage(0);
            
            // Sets the layout background to transparent
            mUILayout.setBackgroundColor(Color.TRANSPARENT);
            
            // A camera start failure is only logged; the activity stays open without camera
            // frames.
            try
            {
                vuforiaAppSession.startAR(CameraDevice.CAMERA.CAMERA_DEFAULT);
            } catch (SampleApplicationException ex)
            {
                Log.e(LOGTAG, ex.getString());
            }

        } else
        {
            Log.e(LOGTAG, e.getString());
            finish();
        }
    }
    
    
    /**
     * Counting runs only while qrSearch is set: numDec rises by one per update and a scan runs
     * when it reads 5, then it restarts. From a fresh start the first scan happens on the sixth
     * update and the next ones five updates apart, on updates 11, 16 and so on.
     */
    @Override
    public void onQCARUpdate(State state)
    {
    	// Every fifth update while searching, look for a QR code in the grayscale frame
    	if(numDec == 5 && qrSearch){
    		if(qrReaderView.getVisibility()==View.GONE)
    			qrReaderView.setVisibility(View.VISIBLE);
    		
    		Image imGrey = null, img = null;
	        Frame frame = state.getFrame();
	        // Takes the first image in the frame whose format the code treats as grayscale; a
	        // frame without one is skipped, but the counter is still reset.
	        for (int i = 0; i < frame.getNumImages(); ++i) {
	        	img = frame.getImage(i);
	        	if(img.getFormat() == 4){	// Grayscale
	        		imGrey = img;
	    	        break;
	    		}
	        }
	        
	        if (imGrey != null) {
				analyzeQRImage(imGrey);
			}
	        
	        numDec=0;
    	}
    	
    	if(qrSearch)
    		numDec++;
    }
    
    
    /**
     * Posts the toast to the UI thread, so it can be called from worker threads and callbacks.
     */
    void showToast(final String text)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(VideoPlayback.this, text,
                    Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    
    /**
     * Inflates the camera overlay, shows the loading indicator, wires the reset, focus and flash
     * buttons, hides the focus button, hint, scanning indicator and reset button, and adds the
     * overlay over the activity. The overlay starts black and onInitARDone makes it transparent.
     */
    private void startLoadingAnimation()
    {
        mUILayout = (RelativeLayout) View.inflate(this, R.layout.camera_overlay,
            null);
        
        mUILayout.setVisibility(View.VISIBLE);
        mUILayout.setBackgroundColor(Color.BLACK);
        
        // Gets a reference to the loading dialog
        loadingDialogHandler.mLoadingDialogContainer = mUILayout
            .findViewById(R.id.loading_indicator);
        
        // Shows the loading indicator at start
        loadingDialogHandler.sendEmptyMessage(1);
        
        // Setup button click:
        
        buttonFlash = (ImageButton) mUILayout.findViewById(R.id.buttonFlash);
        buttonReset = (Button) mUILayout.findViewById(R.id.reset);
        buttonFocus = (Button) mUILayout.findViewById(R.id.enfocar);
        
        buttonReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reset simply closes this activity.
				finish();
			}
		});
        
        // Setup button click:
        buttonFocus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requests a single autofocus cycle from the camera each time the button is
                // pressed.
                CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_TRIGGERAUTO);
            }
        });
		
		// Toggles the torch: the icon is set to the wanted state, then setFlashTorchMode(!mFlash)
		// is tried and mFlash flips only on success. On failure the message tells which way
		// failed; with mFlash false, a failed call shows the turn-on error.
		buttonFlash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean error = false;
            	int errorMsgID = R.string.menu_flash_error_off;	// Off by default
            	
                // Flash must be on
                if( !mFlash )
                {
                	buttonFlash.setImageDrawable(getResources().getDrawable( R.drawable.flash_on ));
                	Log.e("Click", "mFlash="+mFlash+"  cambio a on");
                }
                else	// Flash must be off
                {
                	buttonFlash.setImageDrawable(getResources().getDrawable( R.drawable.flash_off ));
                	Log.e("Click", "mFlash="+mFlash+"  cambio a off");
                }
                
                // Try to switch the torch to the opposite state
                if( CameraDevice.getInstance().setFlashTorchMode(!mFlash) )
                {
                    mFlash = !mFlash;
                    
                }else{
                	error = true;

                    if (!mFlash)	// Failed to turn it on
                    	errorMsgID = R.string.menu_flash_error_on;
                }

                if (error)
                {
                	showToast(getString(errorMsgID));
                	Log.e("VideoPlayback", getString(errorMsgID));
                }

			}
			
		});
		
		hideFocus();
			
		action_helper =((TextView) mUILayout.findViewById(R.id.action_helper));
		qrReaderView =mUILayout.findViewById(R.id.qrReader);
		action_helper.setVisibility(View.GONE);
		qrReaderView.setVisibility(View.GONE);
		buttonReset.setVisibility(View.GONE);
		
		
        // Added before the GL view, which onInitARDone adds later; bringToFront there puts this
        // overlay back on top.
        addContentView(mUILayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        
    }
    
    private void setSampleAppMenuSettings()
    {
    	
    }


    /**
     * Reports every menu command as handled without acting on it.
     */
    @SuppressLint("NewApi")
	@Override
	public boolean menuProcess(int command) {
		return true;
	}
    
    // Handles the text of a decoded QR code: it must point to our domain
    public void qrFinded(String qrString){
    	Log.e("Dec qr", "qrFinded "+qrString);
     	String [] qrParts = qrString.split("/");
     	Log.e("QRFIND", "Encontre el qr "+qrString+" "+qrParts.length); 
    	// Fewer than three parts cannot hold a host, so the text gets the same error message as a
    	// wrong host.
    	if(qrParts.length<3){
    		Log.e("QRFIND", "Encontre el qr mal"); 
     		showToast(getResources().getString(R.string.qr_error_1));
     	}else{
     		Log.e("QRFIND", "Encontre el qr "+qrString+" "+qrParts[2]); 
         	if(qrParts[2].equals(DOMINIO) && qrParts.length > 3 && qrParts[3].equals("m")){
     			Log.e("QRFIND", "1 Encontre el qr bien"+qrParts[2]); 
     			// The loading indicator appears and qrSearch is cleared before the request is
     			// sent, so later frames stop being decoded while the reply is pending.
     			loadingDialogHandler.sendEmptyMessage(1);
         		Log.e("QRFIND", "2 Encontre el qr bien"+qrParts[2]); 
         		qrSearch = false;
     			Log.e("QRFIND", "3 Encontre el qr bien"+qrParts[2]); 
         			
         			final String codigo = qrParts[qrParts.length-1];
         			// The renderer status change and hiding the scanning indicator run on the UI
         			// thread; the request below is sent from the worker thread without waiting for
         			// them.
         			runOnUiThread(new Runnable(){
         				public void run(){
         					Log.e("QRFIND", "4 Encontre el qr bien"); 
         					mRenderer.changeStatus(1);
         					Log.e("QRFIND", "5 Encontre el qr bien"); 
         					qrReaderView.setVisibility(View.GONE);
         					}
         			});
         			Log.e("QRFIND", "6 Encontre el qr bien"+qrParts[2]); 
         			// Only the last slash part is sent, so any parts between 'm' and it are
         			// ignored.
         			getVideoFromKey(codigo);
         			
         		}else {
         			Log.e("QRFIND", "Encontre el qr mal "+qrParts[2]); 
         			showToast(getResources().getString(R.string.qr_error_1));
         			}
     	}
    }
    
    /**
     * Stores the key for launchConfigQR, then asks ControlFicheros to read the server text for it,
     * with the key URL-encoded and the quality flag appended; the method name
     * completegetVideoFromKey is given to it for handling the result.
     */
    public void getVideoFromKey(String key){
    	qrKey = key;
    	
    	Log.e("getVideoFromKey","getVideoFromKey "+key);
    	String calStrUri = "&calidad=1";
    	
    	if(videoQuality==2){
			calStrUri = "&calidad=0";
		}
	    
	    controlFicheros.readTextFile(this,"http://www.labelplay.example/inc/getYoutubeIDVideo.php?key="+Uri.encode(key)+calStrUri,
	    		   "url","completegetVideoFromKey");
	    
    }
    
    /**
     * Handles the server reply: parses it as JSON, reads 'tipo' and, by its value, fills
     * mMovieName and, for tipo 3, mMovieImage. A non-empty mMovieName moves the renderer to status
     * 2; otherwise a dialog offers to configure the code, the renderer returns to status 0 and
     * scanning resumes. The loading indicator is hidden in every case. Neither field is cleared
     * first, so values from an earlier reply remain when a field is missing.
     */
    public void completegetVideoFromKey(Object value){
    	String valorFile = (String) value;
    	Log.e("Info", "completegetVideoFromKey "+valorFile);
     	JSONObject jsonObj =null;
   		
   		
		try {
			// Keeps only the span from the first "{" to the last "}", dropping anything around it:
			// 'x{"tipo":"1"}y' parses as {"tipo":"1"}. A reply without that span, or that does not
			// parse, is taken as an empty object: it has no tipo, so no dedication.
			jsonObj = new JSONObject(valorFile.substring(valorFile.indexOf("{"), valorFile.lastIndexOf("}")+1));
		} catch (JSONException | StringIndexOutOfBoundsException e1) {
			e1.printStackTrace();
			jsonObj = new JSONObject();
		}
		 
		try {
			// A missing 'tipo' leaves tipoDedicatoria as it was, empty on the first call, so none
			// of the branches below match.
			tipoDedicatoria = jsonObj.getString("tipo");
			Log.e("Info", "tipoDedicatoria "+ tipoDedicatoria);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		 
		// tipo 1 reads 'url', tipo 2 reads 'mensaje', tipo 3 reads 'mensaje' and 'imagen'; any
		// other value changes neither field.
		if(tipoDedicatoria.equals("1")){
			try {
				mMovieName = jsonObj.getString("url");
				Log.e("Info", "mMovieName "+mMovieName);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else if(tipoDedicatoria.equals("2")){
			try {
				mMovieName = jsonObj.getString("mensaje");
				Log.e("Info", "mensaje "+ mMovieName);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else if(tipoDedicatoria.equals("3")){
			try {
				// When 'mensaje' exists but 'imagen' does not, mMovieName is already set and
				// mMovieImage keeps its earlier value.
				mMovieName = jsonObj.getString("mensaje");
				mMovieImage = jsonObj.getString("imagen");
				Log.e("Info", "mensaje "+ mMovieName);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
			
			if(!mMovieName.equals("")){
				Log.e("Info", "completegetVideoFromKey end changesstatus");
				mRenderer.changeStatus(2);
			}else{
				
				launchAdvice(getResources().getString(R.string.qr_error_2),getResources().getString(R.string.aviso_tit));
				mRenderer.changeStatus(0);
				qrSearch = true;
			}
			
			loadingDialogHandler.sendEmptyMessage(0);
		}
    
    public void launchAdvice(String aviso, String titulo){
		
    	
    	// While a dialog is open, further calls do nothing. Both buttons close it and clear the
    	// flag; the positive one also opens the QR configuration screen.
    	if(!configAdviceLaunched){
    	
    		configAdviceLaunched = true;
		        
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setCancelable(false);
		        
		        builder.setTitle(titulo);
		        
		        builder.setMessage(aviso);
		        
		        builder.setPositiveButton(getResources().getString(R.string.qr_assign_si), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    dialog.cancel();
		        	    configAdviceLaunched = false;
		        	    launchConfigQR();
		           }
		        });
		        
		        builder.setNegativeButton(getResources().getString(R.string.qr_assign_no), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
		        	    dialog.cancel();
		        	    configAdviceLaunched = false;
			           }
			    });
		        
		        builder.show();
    	}
		}
    
    public void launchConfigQR(){
    	 Log.e("launchConfigQR","launchConfigQR");
    	 
    	 // Opens the configuration activity with the last key sent to the server as the qrID
    	 // extra; it is empty if no key has been read yet.
    	 Intent i = new Intent(this, webConfigQRActivity.class);
    	     
    	     i.putExtra("qrID", qrKey);
    	 
    	     startActivity(i);
    	     
    }
    
    /**
     * Copies the frame's pixel bytes into a new array, so the background task works on its own
     * copy after this method returns. The crop is the whole image, from left 0 and top 0 at full
     * width and height, and is not mirrored; the binarised bitmap goes to a new DecodeImageTask,
     * one per scanned frame.
     */
    public void analyzeQRImage(Image img){
    	ByteBuffer buff = img.getPixels();
        int sourceWidth = img.getWidth();
        int sourceHeight = img.getHeight();
        int left = 0;
        int top = 0;
        int width = sourceWidth;
        int height = sourceHeight;
        byte [] data = new byte[buff.remaining()];
        buff.get(data);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                sourceWidth, sourceHeight,
                left, top, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        new DecodeImageTask().execute(bitmap);
 	}

}
