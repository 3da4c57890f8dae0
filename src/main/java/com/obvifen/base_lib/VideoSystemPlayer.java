/*
 * Shows a local video file full screen in a Dialog, drawing a MediaPlayer onto a SurfaceView.
 * onCreate finds the skip button and surface and registers for surface callbacks. surfaceCreated
 * builds the player and calls Play, whose prepareAsync leads to onPrepared, while
 * onVideoSizeChanged stores the video size and stretches the view to screen width. A skip tap, a
 * touch on the video, back, completion, onStop or an error all lead to StopVideo, which releases
 * the player, calls the callback and dismisses. The static state ends at 1 once prepared, 2 on a
 * normal or user end, and 3 on failure.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.util.Objects;

public class VideoSystemPlayer extends Dialog implements 
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener,
		android.view.SurfaceHolder.Callback {
	private Activity mContext;
	private CallbackInterface mCallback;

	private String mVideoPath;
	
	private int mVideoWidth;
	private int mVideoHeight;
	
	private static final String TAG = "[Base]VideoSystemPlayer";
	private static final int MIDDLE_UI_OPTION = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LOW_PROFILE;
	private static final int HIGHER_UI_OPTION = View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE;
	
	/**
	 * Lets StopVideo run once per instance; it is never reset, so a dialog plays only one video.
	 */
	private boolean mIsStop = false;
	

	private SurfaceHolder mSystemSurfaceHolder = null;
	private MediaPlayer mMediaPlayer;
	private SurfaceView mSystemSurfaceView = null;
	
	/**
	 * Static, so it holds the outcome of the latest dialog rather than of one instance.
	 */
	public static int state;
	
	public VideoSystemPlayer(Activity activity, int themeResId,String videoPath,CallbackInterface cb) {
		super(activity, themeResId);
		mContext = activity;
		mVideoPath = videoPath;
		mCallback = cb;
	}
	
	/**
	 * Without a callback, StopVideo only releases the player and dismisses.
	 */
	public VideoSystemPlayer(Activity activity, int themeResId,String videoPath) {
		super(activity, themeResId);
		mContext = activity;
		mVideoPath = videoPath;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		QLog.Log(TAG , "onCreate"); 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayout(mContext,"video_sys_view"));
		
		Objects.requireNonNull(getWindow()).setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT);
		
		Button skipBtn = findViewById(ResUtil.getId(mContext,"jumpbtn"));
		// A layout missing either view ends the dialog with state 3 before any surface or player
		// exists.
		if(skipBtn == null) {
			state = 3;
			dismiss();
			return;
		}
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state = 2;
				StopVideo();
			}
		});
		
	    mSystemSurfaceView = this.findViewById(ResUtil.getId(mContext,"surfaceView"));
	    if(mSystemSurfaceView == null){
	    	state = 3;
	    	dismiss();
	    	return;
	    }
	    mSystemSurfaceView.setFocusable(true);
	    mSystemSurfaceView.requestFocus();
	    mSystemSurfaceView.setClickable(true);
	    mSystemSurfaceHolder = mSystemSurfaceView.getHolder();
	    mSystemSurfaceHolder.addCallback(this);
		mSystemSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Returns true for every event, so the view consumes all touches; only ACTION_DOWN ends
		// playback.
		mSystemSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						state = 2;
						StopVideo();
					}
				}
				return true;
			}
		});
		
		// Java快速隐藏 SystemBar
		mSystemSurfaceView.setSystemUiVisibility(HIGHER_UI_OPTION);
	}
	
	/**
	 * Uses the player made in surfaceCreated; reset allows a new data source. prepareAsync returns
	 * at once, and playback begins in onPrepared. The stream is closed once setDataSource has
	 * taken its descriptor, or when it fails. Always returns true; a failure ends the video with
	 * state 3.
	 */
	private boolean Play(String path) {
	    /* Start playing the video */
		mMediaPlayer.reset();
		try {
			File vFile = new File(path);
			// A missing file does not return here; the FileInputStream below then throws, and the
			// catch ends playback through StopVideo.
			if(!vFile.exists()){
				QLog.Log(TAG , "videoFile not exists"); 
				state = 3;
				dismiss();
			}
			try (FileInputStream inStream = new FileInputStream(vFile)) {
				mMediaPlayer.setDataSource(inStream.getFD());
				mMediaPlayer.setDisplay(mSystemSurfaceHolder);
				mMediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			e.printStackTrace();
			QLog.Log(TAG , "Play error");
			state = 3;
			StopVideo();
		}
		return true;
	}

	// 自己完成适应屏幕
	private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth,
			int videoHeight) {
		if (mp == null) {
			return;
		}

		// The size is read from mp, not from the arguments, and a zero dimension counts as a
		// failure.
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		if (mVideoWidth == 0 || mVideoHeight == 0) {
			state = 3;
			StopVideo();
			return;
		}
		
		Point point = new Point();
		Display display = mContext.getWindowManager().getDefaultDisplay();
		display.getRealSize(point);
		int screenWidth = point.x;
		int screenHeight = point.y;

		ViewGroup.LayoutParams layoutParams = mSystemSurfaceView
				.getLayoutParams();
		// The view takes the full screen width and a height that keeps the aspect ratio. A
		// 1280x720 video on a 1920x1080 screen gives scale 1.5 and height 1080. A 640x480 video
		// gives scale 3 and height 1440, taller than the screen.
		float scale = (float) screenWidth / mVideoWidth;
		int calHeight = (int) (scale * mVideoHeight);

		layoutParams.width = screenWidth;
		layoutParams.height = calHeight;

		QLog.Log(TAG , "pixwidth : " + point.x + " pixheight : " + point.y);
		QLog.Log(TAG , "play width : " + layoutParams.width + " height : " + layoutParams.height);

		mSystemSurfaceView.setLayoutParams(layoutParams);

	}
	
	@Override
	public void onStop(){
		super.onStop();
		// A failure already recorded keeps state 3; any other stop counts as 2.
		if(state != 3) {
			state = 2;
		}
		StopVideo();
	}
	
	@Override
	 public void onBackPressed() {
		state = 2;
		StopVideo();
        
     }

	@Override
	public void onCompletion(MediaPlayer player) {
		state = 2;
		StopVideo();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		state = 1;
		// Playback starts only if onVideoSizeChanged has already stored a nonzero size; otherwise
		// the prepared video is logged and not started.
		if(mVideoWidth != 0 && mVideoHeight != 0) {
			QLog.Log(TAG , "videowidth : " + mVideoWidth + " videoheight : " + mVideoHeight);
			player.start();
			
			mMediaPlayer.setDisplay(mSystemSurfaceHolder);
		}else {
			QLog.Log(TAG , "video-invaild , width : " + mVideoWidth + " height : " + mVideoHeight);
		}
		
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		setFitToFillAspectRatio(mp, width, height);
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		state = 3;
		StopVideo();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Reapplied on regaining focus, since the system bars can come back while the dialog
			// lacks focus.
			mSystemSurfaceView.setSystemUiVisibility(HIGHER_UI_OPTION);
		}
	}
	
	public void StopVideo() {
		if(!mIsStop) {
			mIsStop = true;
		}else {
			return;
		}
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
	        mMediaPlayer.release();
	        mMediaPlayer = null;
		}
		QLog.Log(TAG,"StopVideo");
		if(mCallback != null) {
			// The callback carries two empty strings; the outcome is held only in state.
			mCallback.callbackToGame("", "");
		}
		this.dismiss();
		
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		QLog.Log(TAG,"surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		QLog.Log(TAG,"surface created start!");
		try {
			// A new player is made for each created surface, with this dialog listening for its
			// prepare, completion, size and error events.
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDisplay(mSystemSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setOnErrorListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			QLog.Log(TAG,"surfaceCreated error");
		}
		QLog.Log(TAG,"surfaceCreated");

		// Play runs even when building the player above failed.
		Play(mVideoPath);
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		QLog.Log(TAG,"surfaceDestroyed");
	}
}
