/*
 * Hosts the Unity player and acts as the native end of the game script's bridge. The script calls
 * public methods here or goes through CallPlatformFunc, and most of them log and pass straight to
 * static helpers. Results go back to the script through CallbackToGame.send or
 * PlatformInterfaceManager.CallScriptFunc. onCreate shows optional splash screens chosen from
 * manifest meta-data and registers named string handlers. When obb use is on, it loads the
 * expansion archive on a background thread, gated by the one-permit semaphore sp, which obb
 * readers and the storage permission answer share.
 */
package com.obvifen.x3dgame;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obvifen.base_lib.BatteryReceiver;
import com.obvifen.base_lib.CallbackToGame;
import com.obvifen.base_lib.ChoiceDialog;
import com.obvifen.base_lib.DeviceInfoManager;
import com.obvifen.base_lib.DoNetRequest;
import com.obvifen.base_lib.IflytekSoundRecorderHelper;
import com.obvifen.base_lib.ImagePicker;
import com.obvifen.base_lib.ImagePickerHelper;
import com.obvifen.base_lib.NotchSupport;
import com.obvifen.base_lib.NotchSupportCallback;
import com.obvifen.base_lib.NotificationHelper;
import com.obvifen.base_lib.PermissionActivityBaselib;
import com.obvifen.base_lib.PermissionCallback;
import com.obvifen.base_lib.PermissionHelper;
import com.obvifen.base_lib.ResUtil;
import com.obvifen.base_lib.SoundRecorderHelper;
import com.obvifen.base_lib.Unity3DHelper;
import com.obvifen.base_lib.VideoSystemPlayer;
import com.obvifen.base_lib.WebViewHelper;
import com.obvifen.base_lib.ZipUtils;
import com.obvifen.base_lib.log.logcat.QdLogcatCrashHandler;
import com.obvifen.base_lib.qdKeyBoardHelper;
import com.unity3d.player.UnityPlayerActivity;
import com.uwa.uwascreen.ScreenCaptureForUnity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most lifecycle overrides call the UnityPlayerActivity version first and then tell the script and
 * PlatformHelper; onDestroy is the exception and calls PlatformHelper.exit before super.
 */
public class X3DGameActivity extends UnityPlayerActivity {

	private static String TAG = "X3DGameActivity";
	
	/**
	 * Set to this activity in onCreate and null until then, so no method that reads it may run
	 * before onCreate.
	 */
	private Context mContext = null;
	private NotificationHelper mNotificationHelper = null;
	/**
	 * Base screen brightness as a fraction of full, from 0 to 1. It starts at 0.5, SetDefaultLigt
	 * replaces it, and SetLight applies 30 percent of it.
	 */
	private float sysLight = 0.5f;
	/**
	 * Static, so it is shared across instances. onResume registers a new receiver and onPause
	 * unregisters it and sets it to null, so battery updates arrive only while the activity is
	 * resumed.
	 */
	private static BatteryReceiver batteryReceiver;
	/**
	 * The splash video dialog, dismissed by the video's completion listener.
	 */
	private Dialog dialog;
	private FullScreenVideoView mVideoView;
	/**
	 * Holds the last answer given by the PushServiceIsWork handler, as the text "true" or "false".
	 */
	private String isServiceWork = "false";
	/**
	 * Chooses between PermissionHelper's flows (true) and a direct requestPermissions call (false)
	 * when a permission is missing. It is false unless setOverSea is called.
	 */
	private boolean isOverSea=false;
	public void setOverSea(boolean isOverSea){this.isOverSea=isOverSea;}
	/**
	 * True only while CheckObbPermissions holds the sp permit for an open storage request.
	 * onRequestPermissionsResult clears it at the same moment it releases the permit.
	 */
	private boolean obbPerReleaseSP = false;
	/**
	 * Set by the loader thread's finally block whether or not an archive was found. Once it is
	 * true, readObbBytesFromAssets4K reads without touching the semaphore.
	 */
	private boolean isObbUnZip = false;
	/**
	 * A single permit used as a gate for obb access. onCreate takes it before starting the loader
	 * thread, and the thread gives it back in its finally block, so any reader that calls acquire
	 * waits until loading has ended. CheckObbPermissions may also hold it while a storage
	 * permission request is open; the loader thread then takes it once the answer releases it.
	 */
	final Semaphore sp=new Semaphore(1);//只有一个许可，相当于一把锁
	/**
	 * Written by the loader thread. It stays null when no obb file exists or opening it fails, and
	 * readObbBytes then returns null.
	 */
	private ZipResourceFile expansionFile;
	/**
	 * Setup order matters. Unity3DHelper is initialised before the language and crash handler
	 * steps, splash screens are shown before anything slow, and the obb loader is started before
	 * the helpers. m_uiThread is recorded before any handler that tests isInUIThread can run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, String.format("onCreate, x3dgame.V1.version: %d, base_lib.version: %d", 123516, Unity3DHelper.getBaseLibVersion()));
		super.onCreate(savedInstanceState);
		mContext = X3DGameActivity.this;
		Unity3DHelper.init(this);
		// 加载外部配置
		Unity3DHelper.setLanguage(Unity3DHelper.getLocalLanguage());
		// qdCCrasHander
		QdLogcatCrashHandler.getInstance().init(mContext);

		SendMsgToUnity.init();
		//播放splash video
		if (GetSettingFlag("OpenSplashVideo"))
		{
			playvideo();
		}
		//播放splash dialog
		if (GetSettingFlag("OpenSplashDialog")) {
			setDialogBackground();
		}
		//初始化权限检查
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PermissionHelper.init(mContext);
				Log.d("x3dgame","PermissionHelper.init End");
			}
		});
		//是否要做obb检测
		if (IsOpenObb()==1) {
			CheckObbPermissions();
			// If CheckObbPermissions has just taken the permit, the loader thread waits until
			// onRequestPermissionsResult releases it for request code 4205; the UI thread that
			// delivers that result must not wait. Otherwise the permit is taken here at once,
			// and it stays held until the loader thread ends.
			final boolean waitForPermission = obbPerReleaseSP;
			//执行obb解压缩
			try {
				if (!waitForPermission) {
					sp.acquire();//申请资源
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The finally block sets isObbUnZip and releases the permit on every path, including a
			// missing file, an IOException and an interrupted wait. Readers blocked in
			// readObbBytesFromAssets4K are let through in each case.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (waitForPermission) {
							sp.acquire();
						}
						Log.e("x3dgame", "obb ZipResource Start");
						expansionFile = getAPKExpansionFiles(mContext);
						if (expansionFile == null) {
							Log.e("x3dgame", "can not find obb file");
						} else {
							Log.d("x3dgame", "obb filename: " + expansionFile.mZipFiles);
						}
					} catch (IOException | InterruptedException e) {
						e.printStackTrace();
					} finally {
						isObbUnZip = true;
						sp.release();
						Log.d("x3dgame", "obb ZipResource Success isObbUnZip = true");
					}
				}
			}).start();
		}
		//初始化SDK的UIThread
		m_uiThread = Thread.currentThread();
		ImagePickerHelper.init(this);
		SoundRecorderHelper.init(this);
		DoNetRequest.init(this);
		IflytekSoundRecorderHelper.init(this);
		qdKeyBoardHelper.getInstance().init(mContext);

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();

		// 本地化提醒系统
		mNotificationHelper = new NotificationHelper(this);
		//异形屏适配
		NotchSupport.getInstance().notchsupport(this, getWindow(), new NotchSupportCallback() {
			@Override
			public void cutoutLengthAndroidP(float sNotchLength) {
				sNotchLengthFloat = sNotchLength;
			}
		});
		PlatformInterfaceDelegation.Init(this);
		// Each handler below is registered under a name. The script reaches it through
		// CallPlatformFunc with that name as the command, and the returned string, or null, goes
		// back as the result.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("BaseLibVersion", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				Log.i(TAG, "CallPlatformFunc BaseLibVersion");
				return String.format("x3dgame.V1.version: %d, base_lib.version: %d", 123516, Unity3DHelper.getBaseLibVersion());
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetOrientation", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				// Every value other than ORIENTATION_LANDSCAPE, including undefined, is reported
				// as "portrait".
				int orientation = getResources().getConfiguration().orientation;
				if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
					return "landscape";
				} else {
					return "portrait";
				}
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("CloseSplashDialog", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				Log.i(TAG, "CallPlatformFunc CloseSplashDialog");
				// Only allows BackDialog to close, and does so on the UI thread. The handler
				// returns null at once, before the posted step has run.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BackDialog backDialog = BackDialog.getInstance();
						backDialog.setAllowCloseFlag(true);
					}
				});
				return null;
			}
		});


		PlatformInterfaceManager.Instance().RegistPlatformFunc("PushServiceIsWork", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				// param1 must be the full class name of a service. IsServiceWork matches it
				// against running services that belong to this app's uid.
				isServiceWork = IsServiceWork(mContext, param1);
				return isServiceWork;
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetVersion", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				return DeviceInfoManager.getVersionName(mContext);
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetVersionCode", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				return DeviceInfoManager.getVersionCode(mContext);
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("SetLanguage", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				// Applies the language for this run and also stores it. The handler gives "true"
				// whatever the input.
				Log.e("SetLanguage",param1);
				Unity3DHelper.setLanguage(param1);
				Unity3DHelper.saveLanguage(param1);
				return "true";
			}
		});
		PlatformInterfaceManager.Instance().RegistPlatformFunc("SetLight", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {

				// Window attributes are changed on the UI thread. With the default sysLight of 0.5
				// the brightness becomes 0.15; after SetDefaultLigt with 255 it becomes 0.3.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						//设置成较暗的亮度
						lp.screenBrightness = sysLight*0.3f;
						getWindow().setAttributes(lp);
					}
				});

				return null;
			}
		});
		PlatformInterfaceManager.Instance().RegistPlatformFunc("ResetLight", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						// BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting,
						// which undoes SetLight.
						lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
						getWindow().setAttributes(lp);
					}
				});


				return null;
			}
		});
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetInputMethod", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				// The secure setting holds an input method id of the form package/class. The
				// handler returns the part before the first slash, for example
				// "com.example.ime/.ImeService" gives "com.example.ime".
				String curInputMethodId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
				return curInputMethodId.substring(0,curInputMethodId.indexOf("/"));
			}
		});

		// 作弊类接口;
		PlatformInterfaceManager.Instance().RegistPlatformFunc("CheckIllegalApp", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				// param1 holds package-name fragments separated by '#'. When any fragment matches,
				// the blocking dialog runs directly if already on the UI thread and is posted
				// there otherwise. The handler returns null in both cases.
				if(isRunningIllegalApp(param1)) {
					if(isInUIThread()){
						FindIllegalAppHandler.run();
					}else{
						runOnUiThread(FindIllegalAppHandler);
					}
				}
				return null;
			}
		});


		PlatformInterfaceManager.Instance().RegistPlatformFunc("SetDefaultLigt", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				try {
					// Expects JSON such as {"defaultl":128}. The value is divided by 255, so 128
					// gives about 0.502 and 255 gives 1.0. Bad JSON leaves sysLight unchanged, but
					// the handler still answers "yes".
					JSONObject jsonObject = new JSONObject(param1);
					int defaultl = jsonObject.getInt("defaultl");
					sysLight = defaultl/255.0f;

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return "yes";
			}
		});

		//屏幕相关
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetNotchLength", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				return String.valueOf(sNotchLengthFloat);
			}
		});
		PlatformInterfaceManager.Instance().RegistPlatformFunc("UpdatePhoto", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param1, String param2) {
				Log.i(TAG, String.format("CallPlatformFunc UpdatePhoto data: %s , callback: %s", param1, param2));
				// param1 is the image path and param2 is the script callback name. "yes" only
				// means the request was taken; the save result arrives later through the callback,
				// or as a toast when no callback name is given.
				updatePhoto(param1, param2);
				return "yes";
			}
		});
	}

	/**
	 * Static, so the value from the notch callback outlives the instance that received it.
	 */
	private static float sNotchLengthFloat;

	private void playvideo() {
		mVideoView = new FullScreenVideoView(this);
         String pkgname=getPackageName();
    	 String strPath="android.resource://"+pkgname+"/"+getResources().getIdentifier("videosplash","raw",pkgname);
			 
		 mVideoView.setVideoPath(strPath);
	    //创建一个dialog，设置为全屏
        dialog = new Dialog(this,getResources().getIdentifier("MyDialogStyle","style",pkgname));
		// The listener is attached before playback starts, so the dialog closes by itself when the
		// video ends.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				dialog.dismiss();				
			}
		});
        //设置为无标题模式
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	//设置视图为自定义的播放器
        dialog.setContentView(mVideoView);
        // The dialog is shown first and playback starts after it, so the view is attached to a
        // window when start runs.
        dialog.show();
        mVideoView.start();
		
	}

	//检查主线程
	private Thread m_uiThread;
	/**
	 * Compares the calling thread with the one that ran onCreate. Callers use it to run UI work
	 * directly or post it with runOnUiThread.
	 */
	public boolean isInUIThread(){
		Log.i(TAG, "CallPlatformFunc isInUIThread");
		return m_uiThread == Thread.currentThread();
	}

	// 设备的osType
	public String getOsType() {
		Log.i(TAG, "CallPlatformFunc getOsType");
		return Unity3DHelper.getDeviceId();
	}

	@Deprecated
	public String GetSignalId() {
		Log.i(TAG, "CallPlatformFunc GetSignalId");
		return Unity3DHelper.GetSingalDeviceid();
	}
	
	// 设备的deviceModel
	public String getDeviceModel() {
		Log.i(TAG, "CallPlatformFunc getDeviceModel");
		return Unity3DHelper.getDeviceModelWithManu();
	}

	/**
	 * The URL goes to DoNetRequest unchanged; this method neither returns nor waits for a result.
	 */
	public void DoGetRequest(String url) {
		Log.i(TAG, "DoGetRequest url = " + url);
		DoNetRequest.DoGetRequest(url);
	}
	
	// SDK登录
	public void OpenLogin() {
		Log.i(TAG, "CallPlatformFunc OpenLogin");
		PlatformHelper.openLogin();
	}
	public void OpenYYBLogin(int sdkid) {
		Log.i(TAG, "CallPlatformFunc OpenYYBLogin");
		PlatformHelper.openYYBLogin(sdkid);
	}
	
	// SDK Logout
	public void Logout(String result) {
		Log.i(TAG, "CallPlatformFunc Logout");
		PlatformHelper.logout(result);
	}
	
	// SDK统计
	public void SendStatistic(String eventId, String params) {
		Log.i(TAG, "CallPlatformFunc SendStatistic type: " + eventId);
		PlatformHelper.sendSDKStatistic(eventId, params);
	}

	public void OpenUserPanel() {
		Log.i(TAG, "CallPlatformFunc OpenUserPanel");
		PlatformHelper.openUserPanel();
	}
	
	// SDK内购
	public void OpenPay(int chargeId,
    		int amount,int price,int pid,int sid,int rid,String userId,
    		String userName,String serverName,String moneyName,float exchange,
    		String roleName,String extra,String ext1,String ext2,String ext3) {
		// All sixteen arguments are passed to PlatformHelper.openPay in the same order and without
		// change.
		Log.i(TAG, "CallPlatformFunc OpenPay");
		PlatformHelper.openPay(chargeId,amount,price,pid,sid,rid,userId,
				userName,serverName,moneyName,exchange,
				roleName,extra,ext1,ext2,ext3);
	}
    // 设置用户信息
	public void setUserInfo(int logintype ,
            int sid,int rid,   
    		String platform_id,String platform_name,String sname,String role_name, int role_level,String extraInfo) {
		Log.i(TAG, "CallPlatformFunc setUserInfo");
		PlatformHelper.setUserInfo(logintype,sid,rid,platform_id,platform_name,sname,role_name,role_level,extraInfo);
	}

	// 获取当前的loginChannelId
	public String getChannelId() {
		Log.i(TAG, "CallPlatformFunc getChannelId");
		return PlatformHelper.getChannelId();
	}

	/**
	 * Starts the app's own launcher intent with FLAG_ACTIVITY_CLEAR_TOP, then System.exit(0) ends
	 * the current process. The startActivity call must stay before the exit.
	 */
	public void RebootApplication() {
		Log.i(TAG, "CallPlatformFunc RebootApplication");
		Intent mStartActivity = getBaseContext().getPackageManager().
				getLaunchIntentForPackage(getBaseContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
		System.exit(0);
	}

	/**
	 * Takes one of three routes. If the platform SDK has its own quit flow, QuitGame is sent once
	 * that flow finishes. If PlatformInterfaceDelegation.exit_flag is set, the script's exit_game
	 * function is called. Otherwise the confirm dialog is shown on the UI thread.
	 */
	public void exitDialog() {
		Log.i(TAG, "CallPlatformFunc exitDialog");
		
		// SDK自带退出流程
		if(PlatformHelper.isSdkExit()) {
			PlatformHelper.doSdkQuit(new Runnable() {
				@Override
				public void run() {
					CallbackToGame.send("QuitGame", "quit");
				}
			});
		} else {

            if(PlatformInterfaceDelegation.exit_flag){

                PlatformInterfaceManager.Instance().CallScriptFunc("exit_game","");

            }else{

                if(isInUIThread()){
                    exitDialogHandler.run();
                }else{
                    runOnUiThread(exitDialogHandler);
                }

            }
		
		}
	}

    /**
     * Builds the quit confirm dialog, with its strings looked up by resource name. Confirming
     * sends QuitGame with "quit" to the script; cancelling only dismisses the dialog.
     */
    private Runnable exitDialogHandler =new Runnable(){

        public void run() {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setMessage(
                    getString(ResUtil.getString(mContext, "x3dgameactivity_ifsurequit")));

            builder.setTitle(
                    getString(ResUtil.getString(mContext, "x3dgameactivity_tips")));

            builder.setPositiveButton(
                    getString(ResUtil.getString(mContext, "x3dgameactivity_sure")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Log.i(TAG, "GameMain -- > QuitGame");
                            CallbackToGame.send("QuitGame", "quit");
                        }
                    });

            builder.setNegativeButton(getString(ResUtil.getString(mContext, "x3dgameactivity_cancel")),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        }
    };

	/**
	 * interval is in minutes and the helper takes seconds, so 5 becomes 300. Only title, body and
	 * that delay reach the helper.
	 */
	public void scheduleNotification(int id, int interval, String title, String body , int repeat) {
		Log.i(TAG, "CallPlatformFunc scheduleNotification id: " + id + ", title: " + title);
		// 分钟转换为秒
		int secTime = interval * 60; 
		mNotificationHelper.sendNotification(title, body, secTime);
	}

	/**
	 * This method and unscheduleAllNotifications end in the same cancelAlarm call; the id is not
	 * passed on.
	 */
	public void unscheduleNotification(int id) {
		Log.i(TAG, "CallPlatformFunc unscheduleNotification");
		mNotificationHelper.cancelAlarm();
	}

	public void unscheduleAllNotifications() {
		Log.i(TAG, "CallPlatformFunc unscheduleAllNotifications");
		mNotificationHelper.cancelAlarm();
	}
	
	/**
	 * Starts the ImagePicker activity with the script's value in the "type" extra.
	 */
	public void TakePhoto(String result) {
		Log.i(TAG, "CallPlatformFunc TakePhoto type: " + result);
		Intent i = new Intent(mContext, ImagePicker.class);
		i.putExtra("type", result);
		startActivity(i);
	}
	/**
	 * Opens the library only if media read access is already granted. Otherwise
	 * checkMediaPermission posts a request and the script has to call again.
	 */
	public void openPhotoLibrary() {
		if(checkMediaPermission() == PackageManager.PERMISSION_GRANTED) {
			ImagePickerHelper.openPhotoLibrary();
		}
	}
	//安卓13相册权限适配
	private  int checkMediaPermission() {


		Log.e("wutest1", "checkMediaPermission");
		// Returns the state at the moment of the call, not after the user answers. API 33 and up
		// checks READ_MEDIA_IMAGES, API 23 to 32 checks READ_EXTERNAL_STORAGE, and older versions
		// count as granted. When access is missing, the request is posted to the UI thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			//获取安卓13及以上图片读取权限READ_MEDIA_IMAGES
			int checkSelfPermission = mContext.checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES);
			Log.e("wutest1", "checkMediaPermission checkSelfPermission " + checkSelfPermission);

			if ((checkSelfPermission != PackageManager.PERMISSION_GRANTED)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e("wutest1", "checkMediaPermission checkMediaImages");
						PermissionHelper.checkMediaImages(mContext);//发起申请图片读取权限弹窗
					}
				});
			}
			return checkSelfPermission;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.e("wutest1", "checkMediaPermission READ_EXTERNAL_STORAGE");
			int checkSelfPermission = mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			if ((checkSelfPermission != PackageManager.PERMISSION_GRANTED)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PermissionHelper.checkStoragePermission(mContext);
					}
				});
			}
			return checkSelfPermission;
		} else {
			return PackageManager.PERMISSION_GRANTED;
		}
	}

	//打开相机前的权限检查
private void checkAndOpenCamera(){
	//存储权限检查
	if(checkMediaPermission() == PackageManager.PERMISSION_GRANTED) {
		// Media access is the second gate after the camera permission checked in openCamera.
		ImagePickerHelper.openCamera();
	}
}
	/**
	 * On API 23 and up, a missing CAMERA permission posts the combined camera-and-storage request
	 * and returns without opening the camera. When CAMERA is granted, storage is checked next
	 * through checkAndOpenCamera.
	 */
	public void openCamera() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//相机权限检查
			if(mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PermissionHelper.checkCameraStoragePermission(mContext);
					}
				});
				return;
			}else
			{
				checkAndOpenCamera();
				return;
			}
		}
		ImagePickerHelper.openCamera();
	}

	/**
	 * The arguments go unchanged to ImagePickerHelper; the return value tells whether the resize
	 * succeeded.
	 */
	public boolean resizeJpegImage(String pSrcJpegPath, String pDstJpegPath, int pQuality, int pMaxEdge, int pGenType) {
		Log.i(TAG, "CallPlatformFunc resizeJpegImage");
		Log.i(TAG, pSrcJpegPath + "   " + pDstJpegPath);
		return ImagePickerHelper.resizeJpegImage(pSrcJpegPath, pDstJpegPath, pQuality, pMaxEdge, pGenType);
	}

	public void VoiceSetPath(String path) {
		Log.i(TAG, "CallPlatformFunc VoiceSetPath path: " + path);
		IflytekSoundRecorderHelper.SetPath(path);
	}

	//当权限被授予或者被拒绝后回调该方法
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		//如果permissions和grantResults这两个参数是空或者没有内容,那么就打印提示
		if(isStrArrEmptyOrNull(permissions) || isIntArrEmptyOrNull(grantResults) ) {
			// The log reads the first element only when both arrays have items, because indexing
			// [0] of an empty array would throw.
			Log.i(TAG, String.format("onRequestPermissionsResult--> requestCode = %s, and the permissions or prantResults is empty." ,requestCode));
		} else {
			Log.i(TAG, String.format("onRequestPermissionsResult--> requestCode = %s, permissions0= %s, grantResults0= %s" ,requestCode ,permissions[0], grantResults[0]));
		}
		// Order matters here. The obb permit is released first, so the loader thread and readers
		// resume whether access was granted or denied. PermissionCallback and PlatformHelper then
		// see the result.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PermissionCallback.READ_EXTERNAL_STORAGE && obbPerReleaseSP) {
			sp.release();
			obbPerReleaseSP = false;
			Log.i(TAG, "onRequestPermissionsResult [1] The obb reading permissions has acquired.");
		}
		PermissionCallback.getPermissions(this, requestCode, permissions, grantResults);
		PlatformHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * On API 23 and up without RECORD_AUDIO, the request goes through PermissionHelper when
	 * isOverSea is true and through requestPermissions with MICROPHONECODE otherwise. Either way
	 * this call returns without starting.
	 */
	public void VoiceStart() {
		Log.i(TAG, "CallPlatformFunc VoiceStart");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//录音权限检查
			if(mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ){
				if(isOverSea){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PermissionHelper.checkRecordPermission(mContext);
						}
					});}else {
					Log.i(TAG, "VoiceSetPath request permission RECORD_AUDIO");
					requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PermissionCallback.MICROPHONECODE);
				}
				return;
			}else
			{
				IflytekSoundRecorderHelper.VoiceStart();
				return;
			}
		}

		IflytekSoundRecorderHelper.VoiceStart();
	}
	
	public void VoiceStop() {
		Log.i(TAG, "CallPlatformFunc VoiceStop");
		IflytekSoundRecorderHelper.VoiceStop();
	}

	public void SetVoiceUseOpencoreCodec(boolean isUseOpencore) {
		Log.i(TAG, "CallPlatformFunc SetVoiceUseOpencoreCodec: " + isUseOpencore);
		IflytekSoundRecorderHelper.isUseOpencore = isUseOpencore;
	}

	public void VoiceCancel() {
		Log.i(TAG, "CallPlatformFunc VoiceCancel");
		IflytekSoundRecorderHelper.VoiceCancel();
	}
	
	/**
	 * Uses the same microphone gate as VoiceStart but records through SoundRecorderHelper into the
	 * given path.
	 */
	public void startRecord(String path) {
		Log.i(TAG, "CallPlatformFunc startRecord path: " + path);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//录音权限检查
			if(mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ){
				if(isOverSea){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PermissionHelper.checkRecordPermission(mContext);
						}
					});}else {
					Log.i(TAG, "VoiceSetPath request permission RECORD_AUDIO");
					requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PermissionCallback.MICROPHONECODE);
				}
				return;
			}else
			{
				SoundRecorderHelper.startRecord(path);
				return;
			}
		}

		SoundRecorderHelper.startRecord(path);
	}

	public void stopRecord() {
		Log.i(TAG, "CallPlatformFunc stopRecord");
		SoundRecorderHelper.stopRecord();
	}

	public void playRecord(String dirName , String filePath) {
		Log.i(TAG, "CallPlatformFunc playRecord recordName: " + dirName + ", path: " + filePath);
		SoundRecorderHelper.playRecord(dirName, filePath);
	}

	public void endRecord() {
		Log.i(TAG, "CallPlatformFunc endRecord");
		SoundRecorderHelper.endRecord();
	}
	
    /**
     * The two image-picker request codes go to ImagePickerHelper.onPickFinish; every other code
     * goes to PlatformHelper.
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, String.format("Base_lib.X3DGameActivity.onActivityResult--> requestCode:%s, resultCode:%s", requestCode, resultCode));
        // 图片选择回调
        if(requestCode==ImagePickerHelper.REQUEST_PHOTO_LIBRARY || requestCode==ImagePickerHelper.REQUEST_CAMERA) {
			Log.i(TAG, ">>>>> onActivityResult" + requestCode + " " + resultCode);
			ImagePickerHelper.onPickFinish(requestCode, resultCode, data);
		}
		else {
			PlatformHelper.onActivityResult(requestCode, resultCode, data);
		}
    }		
    
    
	public int getNumberOfCPUCores() {
		Log.i(TAG, "CallPlatformFunc getNumberOfCPUCores");
		return Unity3DHelper.getNumberOfCPUCores();
	}

	public int getCPUMaxFreqKHz() {
		Log.i(TAG, "CallPlatformFunc getCPUMaxFreqKHz");
		return Unity3DHelper.getCPUMaxFreqKHz();
	}

	public long getNativeHeapAllocateSize() {
		Log.i(TAG, "CallPlatformFunc getNativeHeapAllocateSize");
		return Unity3DHelper.getNativeHeapAllocateSize();
	}

	public long getNativeHeapSize() {
		Log.i(TAG, "CallPlatformFunc getNativeHeapSize");
		return Unity3DHelper.getNativeHeapSize();
	}
	public long getNativeHeapFreeSize() {
		Log.i(TAG, "CallPlatformFunc getNativeHeapFreeSize");
		return Unity3DHelper.getNativeHeapFreeSize();
	}
	public String getSdcardRootPath() {
		Log.i(TAG, "CallPlatformFunc getSdcardRootPath");
		return Unity3DHelper.getSdcardRootPath();
	}
	public byte[] readBytesFromAssets(String fileName) {
		Log.i(TAG, "CallPlatformFunc readBytesFromAssets path: " + fileName);
		return Unity3DHelper.readBytesFromAssets(fileName);
	}

	public long getSDCardAvailaleSize(){
		Log.i(TAG, "CallPlatformFunc getSDCardAvailaleSize");
		return Unity3DHelper.getSDCardAvailaleSize();
	}

	public boolean checkSDCardUsable(){
		Log.i(TAG, "CallPlatformFunc checkSDCardUsable");
		return Unity3DHelper.checkSDCardUsable();
	}

	public long getVailMemory(){
		Log.i(TAG, "CallPlatformFunc getVailMemory");
		return Unity3DHelper.getVailMemory();
	}

	public boolean exportResourceFile2OtherPath(String resourcePath, String destPath, boolean isOverwrite){
		Log.i(TAG, "CallPlatformFunc exportResourceFile2OtherPath");
		return Unity3DHelper.exportResourceFile2OtherPath(resourcePath, destPath, isOverwrite);
	}
	
	public boolean exportResourceFile(String resourcePath, boolean isOverwrite) {
		Log.i(TAG, "CallPlatformFunc exportResourceFile");
		return Unity3DHelper.exportResourceFile(resourcePath, isOverwrite);
	}

	public boolean exportResourceDirectory(String resourcePath, boolean isOverwrite){
		Log.i(TAG, "CallPlatformFunc exportResourceDirectory");
		return Unity3DHelper.exportResourceDirectory(resourcePath, isOverwrite);
	}

	/**
	 * A trailing slash is cut first, so "<root>/res/" becomes "<root>/res". The SD card root is
	 * then removed to leave an asset path. Only names with no dot after the first character are
	 * listed, so "res/a.pak" gives null. An IOException also gives null.
	 */
	public String[] getPakFiles(String path){
		Log.i(TAG, "CallPlatformFunc getPakFiles path: " + path);
		String dirPath = "";
		if(path.endsWith("/")){
			int tmp = path.lastIndexOf('/');
			dirPath = path.substring(0, tmp);
		}else{
			dirPath = path;
		}

		AssetManager am = mContext.getResources().getAssets();
		try {
			String full_name = dirPath.replaceAll(getSdcardRootPath(), "");
			if(full_name.lastIndexOf('.') <= 0)
				return am.list(full_name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public float getScreenWidth(){
		Log.i(TAG, "CallPlatformFunc getScreenWidth");
		return Unity3DHelper.getScreenWidth();
	}

	public float getScreenHeight(){
		Log.i(TAG, "CallPlatformFunc getScreenHeight");
		return Unity3DHelper.getScreenHeight();
	}

	public float getScreenMetricsWidth(){
		Log.i(TAG, "CallPlatformFunc getScreenMetricsWidth");
		return Unity3DHelper.getScreenMetricsWidth();
	}

	public float getScreenMetricsHeight(){
		Log.i(TAG, "CallPlatformFunc getScreenMetricsHeight");
		return Unity3DHelper.getScreenMetricsHeight();
	}

	public float gettInches(){
		Log.i(TAG, "CallPlatformFunc get Inches");
		return Unity3DHelper.getScreenInches();
	}

	public int getDPI(){
		Log.i(TAG, "CallPlatformFunc getDPI");
		return Unity3DHelper.getDPI();
	}

	@Deprecated
	public String getLocalIpAddress() {
		Log.i(TAG, "CallPlatformFunc getLocalIpAddress");
		return Unity3DHelper.getLocalIpAddress();
	}

	@Deprecated
	public String getMacAddress() {
		Log.i(TAG, "CallPlatformFunc getMacAddress");
		return DeviceInfoManager.getMacAddress();
	}

	public String getDeviceId_2() {
		Log.i(TAG, "CallPlatformFunc getDeviceId");
		return DeviceInfoManager.getDeviceId(mContext);
	}

	public void openLink(String url) {
		Log.i(TAG, "CallPlatformFunc openLink url: " + url);
		Unity3DHelper.openLink(url);
	}

	public boolean isWifiConnected() {
		Log.i(TAG, "CallPlatformFunc isWifiConnected");
		return Unity3DHelper.isWifiConnected();
	}

	public boolean is3GConnected() {
		Log.i(TAG, "CallPlatformFunc is3GConnected");
		return Unity3DHelper.is3GConnected();
	}

	public boolean is2GConnected() {
		Log.i(TAG, "CallPlatformFunc is2GConnected");
		return Unity3DHelper.is2GConnected();
	}

	public boolean is4GConnected() {
		Log.i(TAG, "CallPlatformFunc is4GConnected");
		return Unity3DHelper.is4GConnected();
	}

	public boolean isInternetConnected() {
		Log.i(TAG, "CallPlatformFunc isInternetConnected");
		return Unity3DHelper.isInternetConnected();
	}

	public String getSdkVersion() {
		Log.i(TAG, "CallPlatformFunc getSdkVersion");
		return Unity3DHelper.getSdkVersion();
	}

	public String getLocalLanguage() {
		Log.i(TAG, "CallPlatformFunc getLocalLanguage");
		return Unity3DHelper.getLocalLanguage();
	}

	public void saveLanguage(String language) {
		Log.i(TAG, "CallPlatformFunc saveLanguage language: " + language);
		Unity3DHelper.saveLanguage(language);
	}

	public void restartApp() {
		Log.i(TAG, "CallPlatformFunc restartApp");
		Unity3DHelper.restartApp();
	}

	public String getAndroidVersion() {
		Log.i(TAG, "CallPlatformFunc getAndroidVersion");
		return Unity3DHelper.getAndroidVersion();
	}

	/**
	 * False when the path is missing or when building or checking it throws, for example on a null
	 * url. Directories count as existing.
	 */
	public boolean IsFileExist(String url)
	{
		Log.i(TAG, "CallPlatformFunc IsFileExist");
		try {
			File temp = new File(url);
			if (!temp.exists())
			{
				return false;
			}
		}catch(Exception ex)
		{
			return false;
		}
		return true;
	}

	/**
	 * The single entry point for every handler registered in onCreate, looked up by
	 * platformCmdName.
	 */
	public String CallPlatformFunc(String platformCmdName, String param, String jsonString) {

		return PlatformInterfaceManager.Instance().CallPlatformFunc(platformCmdName, param, jsonString);
	}

	/**
	 * Returns null only when the package manager cannot find this app's own package.
	 */
	public String getPkgName() {
		Log.i(TAG, "CallPlatformFunc getPkgName");
		String packagename;
		try {
			PackageManager manager = mContext.getPackageManager();
			packagename = manager.getPackageInfo(mContext.getPackageName(), 0).packageName;
			return packagename;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The literal "getVersionFaild" is returned both when the package is not found and when
	 * versionName is null.
	 */
	public String getPackageVersion() {
		Log.i(TAG, "CallPlatformFunc getPackageVersion");
		PackageManager packageManager = mContext.getPackageManager();
		String tempPackageVersion = "getVersionFaild";
		try {
			tempPackageVersion = packageManager.getPackageInfo(
					mContext.getPackageName(), 0).versionName;
			if (tempPackageVersion != null) {
				return tempPackageVersion;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "getVersionFaild";
	}

	public void showProgress(String msg) {
		Log.i(TAG, "CallPlatformFunc showProgress");
		Unity3DHelper.showProgress(msg);
	}

	public void closeProgress() {
		Log.i(TAG, "CallPlatformFunc closeProgress");
		Unity3DHelper.closeProgress();
	}

	public String getManufacturer() {
		Log.i(TAG, "CallPlatformFunc getManufacturer");
		return Build.MANUFACTURER;
	}
	
	/**
	 * Each lifecycle callback also sends a same-named event to the script with an empty payload.
	 */
	@Override
	protected void onStart() {
		Log.i(TAG, "OnStart");
		super.onStart();
		CallbackToGame.send("OnStart", "");
		PlatformHelper.onStart();
	}

	/**
	 * The battery receiver is unregistered here and cleared, so the next onResume registers a
	 * fresh one without a duplicate.
	 */
	@Override
	protected void onPause() {
		Log.i(TAG, "OnPause");
		super.onPause();
		CallbackToGame.send("OnPause", "");
		if(batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		PlatformHelper.onPause();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "OnStop");
		super.onStop();
		CallbackToGame.send("OnStop", "");
		PlatformHelper.onStop();
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "OnRestart");
		super.onRestart();
		CallbackToGame.send("OnRestart", "");
		PlatformHelper.onRestart();
	}

	/**
	 * m_hasFocus is read by onResume to decide whether to replay a focus change.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		m_hasFocus = hasFocus;
	}

	private boolean m_hasFocus = false;
	@Override
	protected void onResume() {
		Log.i(TAG, "OnResume");
		super.onResume();
		CallbackToGame.send("OnResume", "");
		
		// A new receiver is registered on each resume, matching the one removed in onPause.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		this.registerReceiver(batteryReceiver, intentFilter);
		
		// When the window has no focus at resume, the Unity player gets a focus change to true
		// followed at once by one to false. m_hasFocus itself stays unchanged.
		if (!m_hasFocus) {
			super.onWindowFocusChanged(true);
			super.onWindowFocusChanged(m_hasFocus);
		}
		PlatformHelper.onResume();
		// The flag is cleared before the posted init runs, so a single return from ChoiceDialog
		// triggers only one permission pass.
		if(ChoiceDialog.resumeFromChoiceDialog) {
			Log.e(TAG, "Run permission checking on resume from ChoiceDialog");
			ChoiceDialog.resumeFromChoiceDialog = false;
			final Context aContext = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PermissionHelper.init(aContext);
				}
			});
		}
	}
	
	/**
	 * The clipboard write is posted to the UI thread, so it may land after this method has
	 * returned.
	 */
	public void copyToClipBoard(final String text) {
		Log.i(TAG, "CallPlatformFunc copyToClipBoard text = " + text);
		Runnable back = new Runnable() {
			public void run() {
                ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(text); 
			}
		};
		
		runOnUiThread(back);
		
	}    
	
	/**
	 * Joins the text of every clip item, so items "ab" and "cd" give "abcd". With no primary clip,
	 * a toast is shown and null is returned.
	 */
	public String getTextFormClipBoard() {
		Log.i(TAG, "CallPlatformFunc getTextFormClipBoard");
		ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm.hasPrimaryClip()) {
			ClipData cd = cm.getPrimaryClip();
			int itemCount = cd.getItemCount();
			String strClipboard="";
			for(int i=0;i<itemCount;++i){
				CharSequence str = cd.getItemAt(i).coerceToText(mContext);
				strClipboard+=str;
			}
			return strClipboard;
		} else
		{
			Toast.makeText(mContext, getString(ResUtil.getString(mContext, "x3dgameactivity_clipboard")), Toast.LENGTH_SHORT).show();
			return null;
		}
	}
	
	public int GetBatteryLevel() 
	{	
		Log.i(TAG, "CallPlatformFunc GetBatteryLevel");
		return Unity3DHelper.getLevel();
	}
	
	/**
	 * Runs the alert directly when already on the UI thread and posts it otherwise.
	 */
	public void popUpdateAlertView(final String title,final String message, final String okString,final String cancelString, final String url) {
		Log.i(TAG, "CallPlatformFunc popUpdateAlertView");
		if (isInUIThread()) {
			Unity3DHelper.popUpdateAlertView(title,message,okString,cancelString,url);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Unity3DHelper.popUpdateAlertView(title,message,okString,cancelString,url);
				}
			});
		}
	}
	
	
	/**
	 * The back key is consumed and sent to exitDialog, so it never reaches the Unity player. All
	 * other keys go to super.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitDialog();
			return true;
		default:
			break;
		}
    	return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * PlatformHelper.exit runs before super.onDestroy.
	 */
	@Override
	protected void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		PlatformHelper.exit();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected  void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		PlatformHelper.onNewIntent(intent);
	}

	/**
	 * getDiskBitmap deletes the source file after decoding it. The image is then inserted with the
	 * title "myPhoto". A null insert URL ends the method with no toast and no broadcast.
	 */
	public void updatePhoto_old(String fileName) {
		Log.i(TAG, "CallPlatformFunc updatePhoto_old fileName: " + fileName);
		Bitmap bitmap = getDiskBitmap(fileName);
		if(bitmap != null) {
			String url = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, "myPhoto", "");
			Log.i(TAG, "save to library url : " + url);
			if (url == null) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.parse(url));
			mContext.sendBroadcast(intent);
			Toast.makeText(mContext, getString(ResUtil.getString(mContext, "x3dgameactivity_screenshot")), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 根据图片的绝对路径获取该图片的文件名
	 * @param picturePath 图片的绝对路径
	 * @return 图片的文件名
	 */
	private String getFileName(String picturePath)
	{
		Log.i(TAG, "CallPlatformFunc getFileName");
		// Returns the text between the last '/' and the last '.', so "/a/b/pic.png" gives "pic".
		// It returns "" when either character is missing.
		int start = picturePath.lastIndexOf("/");
		int end =picturePath.lastIndexOf(".");
		if (start!=-1 && end!=-1) {
			return picturePath.substring(start + 1,end);
		} else {
			return "";
		}
	}

	/**
	 * Used to choose between a toast and a script callback, so both null and "" mean no callback.
	 */
	public static boolean isStringEmptyOrNull(final String str) {
		return null == str || 0 == str.length();
	}

	//String[] 判空
	public static boolean isStrArrEmptyOrNull(String[] permissions) {
		return  null == permissions || 0 == permissions.length;
	}

	//int[] 判空
	public static boolean isIntArrEmptyOrNull(int[] grantResults) {
		return  null == grantResults || 0 == grantResults.length;
	}


	/**
	 * 执行保存到相册, 完成后回调脚本方法
	 * @param path 图片路径
	 * @param callback 脚本回调方法名称
	 */
	private void doUpdatePhoto(final String path,final String callback){

		// The whole save runs on the UI thread. A missing source file is only logged, and no
		// callback is sent in that case.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					File tmpFile = new File(path);
					if(!tmpFile.exists())
					{
						Log.e(TAG,"updatePhoto file not found = "+ path);
						return;
					}

					File appDir  = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/obvifen");
					Log.i(TAG, "DCIM Locate: " + appDir.getPath());
					if(!appDir.exists())
					{
						appDir.mkdirs();
					}
					// The copy is named from the time to the second, yyyyMMddHHmmss.png, inside a
					// subfolder of the public DCIM directory.
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
					Date date = new Date(System.currentTimeMillis());
					String dateStr = format.format(date);
					String filePath = appDir.getPath()+"/" + dateStr + ".png";
					Log.i(TAG, "Current android system version: " + Build.VERSION.SDK_INT);
					// API 29 and above save through MediaStore in saveImageToGallery2. Older
					// versions copy the bytes into DCIM/obvifen and ask the media scanner to index
					// the copy.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
						FileInputStream inputStream = new FileInputStream(path);
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						saveImageToGallery2(mContext,bitmap,callback);
					}else {

						// Both streams are closed by try-with-resources even if a read or write
						// throws. The exception then reaches the catch below.
						try (FileInputStream fileInputStream = new FileInputStream(path);
							 FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
							byte[] buffer = new byte[1024];
							int len;
							while (-1 != (len = fileInputStream.read(buffer))) {
								fileOutputStream.write(buffer, 0, len);
							}
						}
						Uri contentUri = Uri.fromFile(new File(filePath));

						Log.i(TAG, "contentUri: " + contentUri);
						if (contentUri == null) {
							Log.e(TAG, "contentUri == null");
							updatePhoto_old(path);
						} else {
							// The scan broadcast makes the gallery index the copied file. The
							// script callback then gets "true"; without a callback name, a toast
							// shows the saved path.
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
							mContext.sendBroadcast(mediaScanIntent);
							if (isStringEmptyOrNull(callback))
								Toast.makeText(mContext, getString(ResUtil.getString(mContext, "x3dgameactivity_screenshot")) + filePath, Toast.LENGTH_SHORT).show();
							else {
								PlatformInterfaceManager.Instance().CallScriptFunc(callback, "true");
							}
						}
					}
				} catch (Exception e) {
					// Any failure during the save sends "false" to the callback, or shows a
					// failure toast when there is none.
					if (isStringEmptyOrNull(callback))
						Toast.makeText(mContext, ResUtil.getString(mContext, "x3dgameactivity_screenshot_fail"),Toast.LENGTH_SHORT).show();
					else {
						PlatformInterfaceManager.Instance().CallScriptFunc(callback, "false");
					}
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 安卓10及以上通过MediaStore保存到相册并回调
	 */
	public void saveImageToGallery2(Context context, Bitmap bitmap, String callback) {
		// The MediaStore row is inserted first, then the PNG is written through its output stream.
		// DATE_ADDED and DATE_MODIFIED are in seconds, so a timestamp of 1700000000123 ms is
		// stored as 1700000000.
		long timestamp = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String filename = String.format("obvifen_%s.png", format.format(new Date(timestamp)));
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
		values.put(MediaStore.MediaColumns.DATE_ADDED, timestamp / 1000);
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp / 1000);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try {

			try (OutputStream outputStream = resolver.openOutputStream(uri)) {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				// An undecodable source gives no bitmap; that fails the same way.
				if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
					throw new IOException("Failed to compress");
				}
			}
			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			if(isStringEmptyOrNull(callback)) {
				Toast.makeText(mContext, getString(ResUtil.getString(mContext, "x3dgameactivity_screenshot")), Toast.LENGTH_SHORT).show();
			} else {
				PlatformInterfaceManager.Instance().CallScriptFunc(callback , "true");
			}
			values.clear();
		}catch (IOException e) {
			// On any IOException, including a failed compress, the inserted row is deleted so no
			// empty gallery entry remains. The failure is then reported to the callback or shown
			// as a toast.
			resolver.delete(uri, null, null);
			Log.i(TAG,e.toString());
			if(isStringEmptyOrNull(callback))
			{
				Toast.makeText(mContext, getString(ResUtil.getString(mContext, "x3dgameactivity_screenshot_fail")), Toast.LENGTH_SHORT).show();
			}else
			{
				PlatformInterfaceManager.Instance().CallScriptFunc(callback , "false");
			}
		}
	}

	/**
	 * With an empty callback name, the result of the save is shown as a toast only.
	 */
	public void updatePhoto(String fileName) {
		Log.i(TAG, "CallPlatformFunc updatePhoto fileName: " + fileName);
		updatePhoto(fileName,"");
	}

	/**
	 * On API 23 and up without WRITE_EXTERNAL_STORAGE, the permission is requested and the
	 * callback gets "false" at once; nothing is saved on that call. With the permission,
	 * doUpdatePhoto does the work.
	 */
	private void updatePhoto(String fileName,final String callback) {
		Log.i(TAG, "CallPlatformFunc updatePhoto fileName: " + fileName + ", callback:" + callback);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//存储权限检查
			if(mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
			{
				if(isOverSea){
					Log.i(TAG, String.format("updatePhoto_callback: isOverSea:  %s " , isOverSea));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PermissionHelper.checkStoragePermission(mContext);
						}
					});
				}else {
					Log.i(TAG, String.format("updatePhoto_callback: isOverSea:  %s " , isOverSea));
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionCallback.WRITE_EXTERNAL_STORAGE);
				}
				if (!isStringEmptyOrNull(callback))
					PlatformInterfaceManager.Instance().CallScriptFunc(callback, "false");
				return;
			}
		}

		doUpdatePhoto(fileName,callback);

	}
	
    /**
     * 通过Uri查询文件路径
     */
    private String getFilePathByContentResolver(Context context, Uri uri) 
    {
		// A null uri gives null, and a null cursor throws IllegalArgumentException. The file path
		// comes from the DATA column only when the query yields exactly one row; otherwise the
		// result is null. The cursor is closed in finally on both paths.
		Log.i(TAG, "CallPlatformFunc getFilePathByContentResolver");
        if (null == uri) 
        {
            return null;
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String filePath  = null;
        if (null == c)
        {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }
        try 
        {
            if ((c.getCount() != 1) || !c.moveToFirst()) 
            {
 
            } 
            else 
            {
                filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } 
        finally 
        {
            c.close();
        }
        return filePath;
    }
 
    /**
     * 加载本地图片, 加载后删除该文件
     * @param pathString 图片路径
     */
    private Bitmap getDiskBitmap(String pathString) 
    {
        // Decodes the file and then deletes it. The result is null when the file is missing, when
        // decoding fails or when anything throws.
        Bitmap bitmap = null;
        try 
        {
            File file = new File(pathString);
            if(file.exists())
            {
                bitmap = BitmapFactory.decodeFile(pathString);
                file.delete();
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
         
        return bitmap;
    }
    
    /**
     * WebViewHelper receives the URL in the "url" extra and is started on the UI thread.
     */
    public void OpenBowser(String url)
    {
    	Log.i(TAG, "CallPlatformFunc OpenBrowser url: " + url);
    	Intent intent = new Intent(this,WebViewHelper.class);
    	Bundle b = new Bundle();
    	b.putString("url", url);
    	intent.putExtras(b);
    	Runnable back = new Runnable() {
			public void run() {
				X3DGameActivity.this.startActivity(intent);
			}
		};
		
		runOnUiThread(back);
    }

	/**
	 * Splits the input on '#' and tests each fragment as a substring of every installed package
	 * name from getPkgList. Each fragment that matches is reported to the script once, through
	 * CatchIllegalApp; the inner loop stops at the first match and the remaining fragments are
	 * still checked. For "abc#xyz" with "com.abc.tool" installed, only "abc" is reported.
	 */
	public boolean isRunningIllegalApp(String nameFragments) {
		String[] fragments = nameFragments.split("#");
		boolean isCatchApp = false;
		try {
			if (fragments.length > 0) {
				ArrayList<String> pkgList = getPkgList();

				for (String s : fragments) {
					for (int i = 0; i < pkgList.size(); ++i) {
						if (pkgList.get(i).contains(s)) {
							PlatformInterfaceManager.Instance().CallScriptFunc("CatchIllegalApp", s);
							isCatchApp = true;
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "isRunningIllegalApp error : " + Arrays.toString(ex.getStackTrace()));
		}
		return isCatchApp;
	}

	/**
	 * Reads the output of "pm list packages", where each line looks like "package:<name>". The
	 * 8-character prefix is compared ignoring case, and lines of 8 characters or fewer are
	 * skipped. Any Throwable returns whatever was collected so far, possibly an empty list.
	 */
	private ArrayList<String> getPkgList() {
		ArrayList<String> pkgList = new ArrayList<>();
		Process process = null;
		BufferedReader br = null;
		InputStreamReader isr = null;

		try {
			process = Runtime.getRuntime().exec("pm list packages");
			isr = new InputStreamReader(process.getInputStream(), "utf-8");
			br = new BufferedReader(isr);
			String line = br.readLine();
			while (line != null) {

				// 返回的格式：package:com.android.alarmclock
				line = line.trim();
				if (line.length() > 8 && line.substring(0, 8).equalsIgnoreCase("package:")) {
					String pkgName = line.substring(8).trim();
					if (!TextUtils.isEmpty(pkgName)) {
						pkgList.add(pkgName);
					}
				}
				line = br.readLine();

			}
			br.close();
			process.destroy();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return pkgList;
	}
	
	/**
	 * The dialog cannot be cancelled, and its only button ends the process through System.exit(0).
	 */
	private Runnable FindIllegalAppHandler =new Runnable(){

		@Override
		public void run() {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

			builder.setMessage(getString(ResUtil.getString(mContext, "x3dgameactivity_checkcheat")));
			builder.setCancelable(false);
			builder.setPositiveButton(getString(ResUtil.getString(mContext, "x3dgameactivity_sure")), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					System.exit(0);

				}
			});
			builder.create().show();

		}

	};

	/**
	 * Tests the FLAG_DEBUGGABLE bit of this app's ApplicationInfo; any exception gives false.
	 */
	public boolean isApkDebugable(Context context) {
		Log.i(TAG, "CallPlatformFunc isApkDebugable");
		try {
			ApplicationInfo info = context.getApplicationInfo();
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			// Ignore
		}
		return false;
	}

	/**
	 * Returns false whatever the keyboard state is.
	 */
	public boolean qdkeyboardIsDone() {
		Log.i(TAG, "CallPlatformFunc qdkeyboardIsDone");
		return false;
	}

	public String qdkeyboardGetText() {
		Log.i(TAG, "CallPlatformFunc qdkeyboardGetText");
		return qdKeyBoardHelper.getInstance().GetText();
	}

	public void qdkeyboardSetText(String str) {
		Log.i(TAG, "CallPlatformFunc qdkeyboardSetText");
		qdKeyBoardHelper.getInstance().SetText(str);
	}

	public boolean qdkeyboardIsActive() {
		Log.i(TAG, "CallPlatformFunc qdkeyboardIsActive");
		return qdKeyBoardHelper.getInstance().IsActive();
	}

	public void qdkeyboardSetActive(boolean b) {
		Log.i(TAG, "CallPlatformFunc qdkeyboardSetActive");
		qdKeyBoardHelper.getInstance().SetActive(b);
	}

	public int qdKeyboardGetHeight() {
		Log.i(TAG, "CallPlatformFunc qdKeyboardGetHeight");
		return qdKeyBoardHelper.getInstance().GetHeight() ;
	}

	protected void showSoftInput(String text,int maxLen,boolean isSingleLine,boolean isPassWord,boolean isMultiLine,boolean isAutoCapitalize,String placeHolder,int keyBoardType){
		Log.i(TAG, "CallPlatformFunc showSoftInput");
		qdKeyBoardHelper.getInstance().qdKeyBoardOpen(text,maxLen,isSingleLine,isPassWord,isMultiLine,isAutoCapitalize,placeHolder,keyBoardType);
	}

	/**
	 * 判断服务是否开启
	 */
	private String IsServiceWork(Context context, String serviceName) {
		// A service counts only when both the uid matches this process and the class name matches
		// exactly. An empty list gives "false".
		Log.i(TAG, "CallPlatformFunc IsServiceWork");

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if(runningService.size() <= 0) {
			return "false";
		}
		int myuid = android.os.Process.myUid();
		for (int i = 0; i < runningService.size(); i++) {
			String className = runningService.get(i).service.getClassName();
			if (runningService.get(i).uid == myuid &&
					className.equals(serviceName)) {
				return "true";
			}
		}
		return "false";
	}
	
	/**
	 * The dialog style is looked up by the name "video_dialog_style", and the player is built and
	 * shown on the UI thread.
	 */
	public void openvideo(final String playPath)
	{
		Log.i(TAG, "CallPlatformFunc openvideo");
		runOnUiThread(new Runnable()
		{
			@Override
			public void run(){
				int style = ResUtil.getStyle(X3DGameActivity.this, "video_dialog_style");
				VideoSystemPlayer videoPlayer = new VideoSystemPlayer(X3DGameActivity.this, style, playPath);
				videoPlayer.show();
			}
		});
	}

	/**
	 * Returns the static state field shared by all VideoSystemPlayer instances.
	 */
	public int getVideoState()
	{
		Log.i(TAG, "CallPlatformFunc getVideoState");
		return VideoSystemPlayer.state;
	}	

	public void 	openCrashReport(){

	}

	/**
	 * Shows the BackDialog singleton with the package name in the "packname" argument. The
	 * CloseSplashDialog handler later sets its allow-close flag.
	 */
	private void setDialogBackground(){
		Bundle bundle = new Bundle();
		bundle.putString("packname",getPackageName());
		BackDialog backDialog = BackDialog.getInstance();
		backDialog.setArguments(bundle);
		backDialog.show(getFragmentManager(),"BackgroundDialog");
	}

	public void readyForNotificationService(){

	}

	/**
	 * Initialisation is posted to the UI thread, so a ScreenCapture call made right after may
	 * still find capture not ready.
	 */
	public void ScreenCaptureInit()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				 ScreenCaptureForUnity.ScreenCaptureInit(135);
				}
		});
	}
	
	/**
	 * Readiness is checked inside the posted step, at run time. When capture is not ready the
	 * request is only logged, and nothing is saved or reported.
	 */
	public void ScreenCapture(final String savePath,final int saveQuality)
	{
		Log.i(TAG, "CallPlatformFunc ScreenCapture");
		runOnUiThread(new Runnable() {
			public void run() {
				
				if(isScreenCaptureReady())
				{
					ScreenCaptureForUnity.ScreenCapture(savePath, saveQuality);
				}else
				{
					Log.e(TAG, "isScreenCaptureReady false");
				}
			}
		});
	}
	
	public boolean isScreenCaptureReady()
	{
		return ScreenCaptureForUnity.isReady();
	}

	/**
	 * Exceptions from zipping are printed and swallowed, so the caller gets no sign of failure.
	 */
	public void  ZipFolder(String srcFolder,String desFile)
	{
		Log.i(TAG, "CallPlatformFunc ZipFolder");
		try {
			ZipUtils.ZipFolder(srcFolder, desFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取obb扩展文件, 找不到obb文件时返回null
	 */
	private ZipResourceFile getAPKExpansionFiles(Context ctx) throws IOException {
		// The path comes from obbHelper. The archive is opened only when that path is a regular
		// file, and null is returned otherwise.
		ZipResourceFile expansionFile = null;
		String packageName = ctx.getPackageName();
		String obbFilePath = obbHelper.GetObbPath(ctx);
		if (obbFilePath != null && new File(obbFilePath).isFile()) {
			expansionFile = new ZipResourceFile(obbFilePath);
		}

		return expansionFile;
	}

	/**
	 * Every "/assetbundle" in the name becomes "assetbundle", so "/assetbundle/ui.ab" is looked up
	 * as "assetbundle/ui.ab". The entry is read in 4096-byte chunks into one array. The result is
	 * null when no archive is loaded or an IOException occurs.
	 */
	public byte[] readObbBytes(String fileName){
		if(expansionFile == null){
			Log.e(TAG,"readObbBytesFromAssets4K: expansionFile is null");
			return null;
		}
		String inputName = fileName.replace("/assetbundle","assetbundle");
		try (InputStream is = expansionFile.getInputStream(inputName)) {
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len ;
			while ((len = is.read(buffer, 0, 4096)) != -1){
				baos.write(buffer, 0, len);
			}
			byte[] result = baos.toByteArray();
			baos.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Once loading has ended the read happens at once. Before that, the permit is taken and handed
	 * straight back; this only waits for the loader thread, and for any open storage request, to
	 * let go of it.
	 */
	public byte[] readObbBytesFromAssets4K(String fileName){
		if(isObbUnZip) {
			return readObbBytes(fileName);
		}
		Log.d("x3dgame","obb readObbBytesFromAssets4K while look Start"+fileName);
		try {
				sp.acquire();//申请资源

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.d("x3dgame","obb readObbBytesFromAssets4K while look End"+fileName);
		sp.release();//释放资源
		return readObbBytes(fileName);
	}

	/**
	 * Converts obbHelper's answer to 1 or 0 for callers that expect a number.
	 */
	public int IsOpenObb() {
		if(obbHelper.IsOpenObb(this)){
			return 1;
		}else
		{
			return 0;
		}
	}

	/**
	 * Reads a boolean from the application's manifest meta-data. A missing key or a
	 * NameNotFoundException gives false.
	 */
	public boolean GetSettingFlag(String key) {
		ApplicationInfo appInfo = null;
		boolean result = false;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			result = appInfo.metaData.getBoolean(key);
			Log.d("x3dgame",key+": "+result);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * On API 23 and up, access is tested by creating a temporary file in the obb folder. If that
	 * works and the file can be read, it is deleted and no request is made. Any exception along
	 * the way, such as a missing folder or a refused create, takes the permit and asks for read
	 * access. If asking throws, the permit is released and the flag cleared. Below API 23 nothing
	 * happens.
	 */
	public void CheckObbPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.i(TAG, "CheckObbPermissions [1] Start to check obb permissions");
			//obb S卡检查
			String tempobbPath = obbHelper.GetObbPath(this);
			try {
				String obbFolderPath = tempobbPath.substring(0,tempobbPath.lastIndexOf("/"));
				File obbReadWriteTest = File.createTempFile("obbReadWriteTest", ".txt", new File(obbFolderPath));
				Log.i(TAG, "CheckObbPermissions [2] obbReadWriteTest path : " + obbReadWriteTest.getPath());
				if (!obbReadWriteTest.canRead()) {
					String tempException = "The obb need to apply reading permission.";
					throw new IOException(tempException);
				} else {
					Log.i(TAG, "CheckObbPermissions [3] The obb do not need to apply reading permission.");
				}
				obbReadWriteTest.delete();
			} catch (Exception e) {
				Log.e(TAG, "CheckObbPermissions [4] The obb exception:" + e.getMessage());
				try {
					// Held while the permission dialog is open, so the loader and obb readers wait
					// for the user's answer; onRequestPermissionsResult releases it.
					sp.acquire();//抢占 加锁
					obbPerReleaseSP = true;
					PermissionHelper.checkReadStoragePermission(this);
				} catch (Exception e1) {
					sp.release();//释放资源 解锁
					obbPerReleaseSP = false;
					Log.e(TAG, "CheckObbPermissions [5] The obb permission applying error: " + e1.getMessage());
				}
			}
		}
	}

	/**
	 * With isOverSea true, the matching PermissionHelper flow is picked by callback code on the UI
	 * thread, and unlisted codes do nothing. Otherwise the permission array and code go to
	 * PermissionActivityBaselib.requestPermission.
	 */
	private void resquestPermissionWays(String[] permission , int PermissionCallbackCode){
		Log.i(TAG, "resquestPermissionWays.isOverSea:"+isOverSea);
		if(isOverSea){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (PermissionCallbackCode){
						case PermissionCallback.CAMERA:
						case PermissionCallback.CAMERA_STORAGE:
							PermissionHelper.checkCameraStoragePermission(mContext);
							break;
						case PermissionCallback.READ_PHONE_STATE:
							PermissionHelper.checkPhonePermission(mContext);
							break;
						case PermissionCallback.RECORD_AUDIO:
							PermissionHelper.checkRecordPermission(mContext);
							break;
						case PermissionCallback.WRITE_EXTERNAL_STORAGE:
						case PermissionCallback.READ_EXTERNAL_STORAGE:
						case PermissionCallback.PHOTO_STORAGE:
							PermissionHelper.checkStoragePermission(mContext,PermissionCallbackCode);
							break;
						default:
							break;
					}
				}
			});

		} else {
			PermissionActivityBaselib.requestPermission(this,permission, PermissionCallbackCode);
		}

	}

}
