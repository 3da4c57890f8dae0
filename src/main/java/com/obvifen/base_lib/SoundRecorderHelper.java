/*
 * Records microphone audio to AMR files and plays recorded files back, all through static state
 * shared by every caller. init must be given an Activity first, since each public call casts the
 * stored context and posts its work to that Activity's UI thread with runOnUiThread. A start
 * builds a MediaRecorder and polls its peak amplitude every SPACE milliseconds, reporting a level
 * from 0 to 7 either to CallbackToGame or to a listener. A stop ends the recorder and reports
 * "fileName@seconds". Playback keeps one MediaPlayer in mPlayer, replaced by playRecord and
 * released by endRecord.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.util.Calendar;

public class SoundRecorderHelper {
    
	
	/**
	 * Holds the context passed to init; every public method returns early while it is null.
	 */
	private static Context sContext = null;
    /**
     * Recorder of the current recording, or null when none runs; the volume pollers stop
     * rescheduling as soon as it is null.
     */
    private static MediaRecorder mRecorder = null;
	private static MediaPlayer  mPlayer	 = null;
	private static File soundFile;
	/**
	 * Counts starts in this process and numbers the output files, so the first start writes
	 * record_android_0.amr and the next record_android_1.amr.
	 */
	private static int mRecordCount = 0;
	/**
	 * Wall-clock times in whole seconds, so a duration can be off by up to one second: a start at
	 * 1000.9 s and a stop at 1003.1 s are stored as 1000 and 1003 and reported as 3.
	 */
	private static int mLastStartSecond = 0;
	private static int mLastStopSecond = 0;
	/**
	 * Name of the file last started; init clears it, and the stop methods put it before the "@".
	 */
	private static String mCurFileName = "";
	private static SoundRecorderVolumeChangedInterface m_VolumeChangedInterface;
	
	private final static String TAG = SoundRecorderHelper.class.getName();
	/**
	 * Number of volume levels; the pollers clamp to mMicNum - 1, giving levels 0 to 7.
	 */
	private final static int mMicNum = 8;
	/**
	 * Built with the no-argument constructor when the class is first used, so it posts to that
	 * thread's Looper, which must exist.
	 */
	private final static Handler mHandler = new Handler();


   	private static Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};
	/**
	 * BASE is the amplitude step divided out before the log is taken; SPACE is the polling period
	 * in milliseconds.
	 */
	private static int BASE = 600;
	private static int SPACE = 200;// 间隔取样时间
	/**
	 * Last level reported, shared by both pollers and not reset by a new start, so a recording
	 * that begins at the previous level reports nothing until the level changes.
	 */
	private static int pre_db = 0;


	private static Runnable mUpdateMicStatusTimerNew = new Runnable() {
		public void run() {
			updateMicStatusNew();
		}
	};

	public static void init(Context context) {
		sContext = context;
		mCurFileName = "";
	}

	/**
	 * Returns true as soon as the work is posted, before recording begins. A later failure on the
	 * UI thread is only printed and the recorder released, so the return value cannot show it.
	 */
	public static boolean startRecord(final String pathName) {
		if (sContext == null) {
			QLog.Log(TAG, "startRecord failed,sContext is null");
			return false;
		}

		Activity activity = (Activity)sContext;
		activity.runOnUiThread(new Runnable() {
       	@Override
           public void run() {
		       try{
		    	   	
					// The counter is bumped before the directory check, so an attempt that fails
					// still uses up a number.
					mCurFileName = String.format("record_android_%s.amr", mRecordCount++);
	
				    File  file = new File(pathName + File.separator + "record" + File.separator + "local");
				    // If the directory neither exists nor can be made, the run ends here with no
				    // new recorder.
				    if (!file.exists() && !file.mkdirs()) {
			        	return;
				    }
	
		           	// A recording still running is released before the new one replaces it.
		           	releaseRecorder();
		           	mRecorder = new MediaRecorder();
		           	soundFile = new File(pathName + File.separator + "record" + File.separator + "local" + File.separator + mCurFileName);
		           
		           	// MediaRecorder needs this order: source, output format, encoder, output file,
		           	// prepare, then start; calling them out of order throws IllegalStateException.
		           	mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mRecorder.setOutputFile(soundFile.getAbsolutePath());
					mRecorder.prepare();
					mRecorder.start();
					
					mLastStartSecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
					// Takes the first sample now; updateMicStatus then reposts itself every SPACE
					// ms while mRecorder is set.
					updateMicStatus();
		       } catch(Exception e) {			    	   
		           e.printStackTrace();
		           releaseRecorder();
		       }
		   }
		});
		return true;
	}


	/**
	 * Same as the other startRecord, but levels go to volumeChangedInterface through
	 * updateMicStatusNew; the listener is stored before the post, so it replaces any earlier one
	 * at once.
	 */
	public static boolean startRecord(final String pathName,SoundRecorderVolumeChangedInterface volumeChangedInterface) {
		if (sContext == null) {
			QLog.Log(TAG, "startRecord failed,sContext is null");
			return false;
		}

		m_VolumeChangedInterface = volumeChangedInterface;
		Activity activity = (Activity)sContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{

					mCurFileName = String.format("record_android_%s.amr", mRecordCount++);

					File  file = new File(pathName + File.separator + "record" + File.separator + "local");
					if (!file.exists() && !file.mkdirs()) {
						return;
					}

					releaseRecorder();
					mRecorder = new MediaRecorder();
					soundFile = new File(pathName + File.separator + "record" + File.separator + "local" + File.separator + mCurFileName);

					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mRecorder.setOutputFile(soundFile.getAbsolutePath());
					mRecorder.prepare();
					mRecorder.start();

					mLastStartSecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
					updateMicStatusNew();
				} catch(Exception e) {
					e.printStackTrace();
					releaseRecorder();
				}
			}
		});
		return true;
	}
	
	/**
	 * Does nothing when no recorder exists. Otherwise it ends and releases the recorder, which
	 * also stops the poller, then sends "SoundRecorderHelper_OnRecordFinish" with e.g.
	 * record_android_0.amr@7 for a start at 1000 s and a stop at 1007 s.
	 */
	public static void stopRecord() {
		if (sContext == null) {
			QLog.Log(TAG, "stopRecord failed,sContext is null");
			return;
		}
		
        Activity activity = (Activity)sContext;
		activity.runOnUiThread(new Runnable() {
        	@Override
            public void run() {
            	try{
				if (mRecorder != null) {
					stopRecorder();
					releaseRecorder();
				
					//callback
					mLastStopSecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
					CallbackToGame.send("SoundRecorderHelper_OnRecordFinish", mCurFileName + "@" + (mLastStopSecond - mLastStartSecond));
				}
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            }
		});
	}

	/**
	 * Same as stopRecord, but the "name@seconds" string goes to stopRecordInterface; an exception
	 * from it is caught and printed.
	 */
	public static void stopRecord(final SoundRecorderStopRecordInterface stopRecordInterface) {
		if (sContext == null) {
			QLog.Log(TAG, "stopRecord failed,sContext is null");
			return;
		}

		Activity activity = (Activity)sContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					if (mRecorder != null) {
						stopRecorder();
						releaseRecorder();

						//callback
						mLastStopSecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
						stopRecordInterface.StopRecordCallBack(mCurFileName + "@" + (mLastStopSecond - mLastStartSecond));
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * stop throws when nothing valid was recorded, as right after start; the recording still ends
	 * and the recorder is still released.
	 */
	private static void stopRecorder() {
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nulling mRecorder makes repeated calls do nothing and ends both pollers at their next run.
	 */
	private static void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Duration of the last stopped recording; between a start and its stop it still uses the
	 * previous stop time.
	 */
	public static int  getRecordSecond() {
		return (mLastStopSecond - mLastStartSecond);
	}
	
	/**
	 * Maps the peak amplitude since the previous getMaxAmplitude call to a level. ratio =
	 * amplitude / BASE; db = 20*log10(ratio) only when ratio > 1; then db / 4, clamped to 0..7.
	 * Amplitude 6000 gives ratio 10, 20 dB, level 5. Amplitude 32767 gives ratio 54, 34 dB, 8,
	 * clamped to 7. Anything below 1200 gives level 0.
	 */
	private static void updateMicStatus() {  
        if (mRecorder != null) {  
             try{
            	int ratio = mRecorder.getMaxAmplitude() / BASE;
            	int db = 0;// 分贝
            	if (ratio > 1)
            		db = (int) (20 * Math.log10(ratio));

            	db /= 4;
            	if (db < 0) {
            		db = 0;
            	}
            	if (db >= mMicNum) {
            		db = mMicNum - 1;
            	}
            	// Only a change of level is sent, so a steady sound yields one event.
            	if (pre_db != db) {
            		pre_db = db;
            		CallbackToGame.send("SoundRecorderHelper_VolumeChanged", String.valueOf(db));
            	}
         		// The repost sits inside the try, so an exception in any sample ends polling for
         		// this recording.
         		mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
            } catch(Exception e) {
              e.printStackTrace();
            }
        }  
    }

	/**
	 * Same computation as updateMicStatus, sending to m_VolumeChangedInterface. That listener must
	 * be set, since an exception here skips the repost.
	 */
	private static void updateMicStatusNew() {
		if (mRecorder != null) {
			try{
				int ratio = mRecorder.getMaxAmplitude() / BASE;
				int db = 0;// 分贝
				if (ratio > 1)
					db = (int) (20 * Math.log10(ratio));

				db /= 4;
				if (db < 0) {
					db = 0;
				}
				if (db >= mMicNum) {
					db = mMicNum - 1;
				}
				if (pre_db != db) {
					pre_db = db;
					m_VolumeChangedInterface.VolumeChangedCallBack(String.valueOf(db));
				}
				mHandler.postDelayed(mUpdateMicStatusTimerNew, SPACE);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}


	   /**
	    * Each call releases the earlier MediaPlayer and creates a new one in mPlayer. prepare is
	    * synchronous and runs on the UI thread.
	    */
	   public static void playRecord(String recordName, String path) {
		if (sContext == null) {
			QLog.Log(TAG, "playRecord failed,sContext is null");
			return;
		}
		
        Activity activity = (Activity)sContext;
		activity.runOnUiThread(new Runnable() {
        	@Override
            public void run() {
            	try{
                	// The earlier player is released before a new one replaces it.
                	if (mPlayer != null) {
                		mPlayer.release();
                	}
                	mPlayer = new MediaPlayer();
    				// For a file made by startRecord, path is pathName/record/local and recordName
    				// a name such as record_android_0.amr.
    				String soundPath = path + File.separator + recordName;
    		    	mPlayer.setDataSource(soundPath);
    		    	mPlayer.prepare();
    		    	// The player is kept after playback ends and is freed only by the next
    		    	// playRecord or by endRecord.
    		    	mPlayer.start();
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            }
		});
	}

    /**
     * Stops playback, not recording, and releases the player. Called before any playRecord or
     * again after an endRecord, the exception is caught and only printed.
     */
    public static void endRecord() {
    	if (sContext == null) {
			QLog.Log(TAG, "endRecord failed,sContext is null");
			return;
		}
		
        Activity activity = (Activity)sContext;
		activity.runOnUiThread(new Runnable() {
        	@Override
            public void run() {
				try {
					if (mPlayer.isPlaying()) {
    		    		mPlayer.stop();
    		    	}
					mPlayer.release();
					mPlayer = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
		});

	}

    
    private static native void nativeOnRecordFinish(boolean isSuccess, String result, int times);

	/**
	 * Receives each new volume level as a decimal string from "0" to "7".
	 */
	public interface SoundRecorderVolumeChangedInterface {
		public void VolumeChangedCallBack(String volume);
	}

	/**
	 * Receives the file name and whole-second duration joined by "@".
	 */
	public interface SoundRecorderStopRecordInterface {
		public void StopRecordCallBack(String result);
	}



}
