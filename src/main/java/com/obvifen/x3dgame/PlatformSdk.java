/*
 * Connects the game's script layer to the QCentroSDK platform SDK. Construction reads the app id
 * and key from manifest meta-data, initializes the SDK on the UI thread with the shared
 * `callback`, and registers two script-callable functions. Game requests (login, logout, pay,
 * lifecycle events, statistics, notification checks) are forwarded to QCentroSDK or to
 * CommonSdkFactory action codes, most of them posted to the UI thread. SDK results all arrive in
 * `callback`, whose switch on the result code turns them into script calls through
 * PlatformInterfaceManager, a login result through PlatformHelper, or a process exit. The methods
 * share mLoginState, userInfoMap and canenterserver: statistic events fill userInfoMap,
 * _QdsetUserInfo reads it and uploads enter-server data once per login, and a logout resets all
 * three.
 */
package com.obvifen.x3dgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.GAME_ACTION;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.PayData;
import com.obvifen.commonsdk.QCentroSDK;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.QdPluginsManager;
import com.obvifen.commonsdk.UserData;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSdk extends IQdSDKAbstract {
    public  static boolean isSdkExit = false;
    private static boolean isChangeAccount = false;
    private static String logPath;
    private static final String TAG = PlatformSdk.class.getName();


    /**
     * Activity used for every runOnUiThread hop and every CommonSdkFactory lookup; it is set at
     * the start of _Qdinit, so every other method depends on the constructor having run.
     */
    private Activity mContext = null;
    /**
     * Becomes 1 when the SDK reports login (result codes 110 or 115) and is passed to
     * PlatformHelper.loginResult; both kinds of logout set it back to 0.
     */
    private int mLoginState = 0;
    /**
     * Stays null until _QdSendStatistic handles event 4, 12 or 17, which create it when needed;
     * the SDK logout result (120) sets it back to null.
     */
    private Map<String, Object> userInfoMap = null;
    private boolean mEnterServerSendStatic = false;
    private boolean mCreateRoleSendStatic = false;
    private boolean mLevelChangeSendStatic = false;

    private boolean hasCTimeDirty = false;
    private String userCTime = "";

    /**
     * Both hold the manifest meta-data values with their first 8 characters removed; they stay
     * null if the package lookup in _Qdinit fails.
     */
    private String CommonSDK_AppID = null;
    private String CommonSDK_AppKey = null;
    /**
     * Lets _QdsetUserInfo upload ENTER_SERVER once per login: true at start, false after an
     * upload, and set back to true by _Qdlogout and by the SDK logout result.
     */
    private boolean canenterserver=true;

    /**
     * doStatistic reports createRole only while this is true; the SDK logout result sets it back
     * to false.
     */
    private boolean haveMessage = false;
    private boolean invokeCreateRoleFail = false; //尝试创建角色时，因为没有获得消息内容而失败

    /**
     * All setup is delegated to _Qdinit, so by the time the constructor returns, SDK init is
     * queued on the UI thread and the script functions are registered.
     */
    public PlatformSdk(Activity activity) {
        _Qdinit(activity);
        Log.e("x3dgame","onCreate==============12");

    }

    /**
     * Sends action code 170 to the common SDK with no arguments, on the caller's thread; any reply
     * comes back through `callback`.
     */
    @Override
    public void _QdQQVPlus() {
        Log.d(TAG, "_QdQQVPlus");
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(170, null, null, null);
    }

    /**
     * Notifies the game of a logout; it is called only from the SDK logout result (120), after
     * local state has been reset.
     */
    private void Logout() {
        PlatformHelper.logoutCallback();
    }

    /**
     * Stores the activity first, because the posted runnable and registerJavaInterface both depend
     * on it. The manifest read and SDK init run later on the UI thread, while
     * registerJavaInterface runs at once on the calling thread.
     */
    @Override
    public void _Qdinit(final Activity context) {
        mContext = context;
        Log.i(TAG, "qd init call.");

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager pm = mContext.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(
                            mContext.getPackageName(),PackageManager.GET_META_DATA);
                    CommonSDK_AppID = info.metaData.getString("CommonSDK_AppID");
                    // Drops an 8-character prefix. For example, a value "ABCDEFGH1234" becomes
                    // "1234". A missing key (null) or a value shorter than 8 characters throws an
                    // exception that the NameNotFoundException handler does not catch.
                    CommonSDK_AppID = CommonSDK_AppID.substring(8);

                    CommonSDK_AppKey = info.metaData.getString("CommonSDK_AppKey");//除去前缀
                    CommonSDK_AppKey = CommonSDK_AppKey.substring(8);

                    Log.e("x3dgame", "CommonSDK_AppID : " + CommonSDK_AppID);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Can't Read the appid and token from mainfest");
                    e.printStackTrace();
                }
                // initSDK registers the shared `callback` before action 4004 is sent, so replies
                // to 4004 are handled by the same switch.
                QCentroSDK.getInstance().initSDK(mContext,CommonSDK_AppID,CommonSDK_AppKey,callback);
                Log.i("inittest", "QCentroSDK initSDK");
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4004, null, null, null);
            }
        });
        registerJavaInterface();
    }


    /**
     * Asks the SDK to end the game. It is called from the exit-confirm dialog and from result code
     * 142, each time just before the process is terminated.
     */
    @Override
    public void _Qdexit() {
        print("game call sdk exit");
        QCentroSDK.getInstance().exitGame();
    }

    /**
     * The single result handler handed to QCentroSDK and to every CommonSdkFactory call in this
     * class. iRet selects the case, iSignType decides whether the login data is signed, and bundle
     * carries the data. Result codes not listed in the switch are ignored.
     */
    ICommonCallback callback = new ICommonCallback() {
        @Override
        public void commonCallFunc(int iRet, int iSignType, String szRet, Bundle bundle) {
            print("common Call Func");

            switch (iRet) {
                case 100: {
                    print("sdk do init success");
                    break;
                }
                case 101: {
                    print("sdk do init fail");
                    break;
                }
                // On login success, the bundle entries are flattened into a key/value array in
                // sorted key order and passed to PlatformHelper.loginResult with mLoginState set
                // to 1.
                case 110:
                case 115: {
                    mLoginState = 1;

                    ArrayList<String> keyList = new ArrayList<String>();
                    ArrayList<String> params = new ArrayList<String>();
                    String strParams = "";
                    for (String key : bundle.keySet()) {
                        keyList.add(key);
                    }

                    // Sorting makes the concatenated values, and so the MD5 sign, independent of
                    // bundle iteration order. For example, {uid:"7", token:"ab"} gives strParams
                    // "ab7" and params [token, ab, uid, 7].
                    Collections.sort(keyList);
                    for (int i = 0; i < keyList.size(); i++) {
                        String key = keyList.get(i);
                        // The cast requires every bundle value to be a String; any other type
                        // throws ClassCastException here.
                        String value = (String) bundle.get(key);
                        print(key + " : " + value);
                        strParams += value;
                        params.add(key);
                        params.add(value);
                    }

                    print(strParams);
                    // Only sign type 10 appends a "sign" pair holding the MD5 of the concatenated
                    // values. Because entries are always added in pairs, the array length stays
                    // even, which the l += 2 loop below relies on.
                    if (iSignType == 10) {
                        params.add("sign");
                        params.add(Md5(strParams));
                    }

                    String[] strParamArr = params.toArray(new String[params.size()]);
                    for (int l = 0; l < strParamArr.length; l += 2) {
                        print(strParamArr[l] + " :  " + strParamArr[l + 1]);
                    }
                    PlatformHelper.loginResult(mLoginState, "", "", "", strParamArr);

                    break;
                }
                case 111: {
                    print("sdk do login fail");
                    break;
                }
                case 113: {
                    print("sdk do login cancel");
                    break;
                }
                // The SDK logout clears the login state, the user info, the enter-server gate and
                // the message flag before the game is told, so the next login starts from a fresh
                // state.
                case 120: {
                    print("sdk do logout success");
                    mLoginState = 0;
                    userInfoMap = null;
                    canenterserver = true;
                    haveMessage = false;
                    Logout();
                    break;
                }
                case 121: {
                    print("sdk do logout fail");
                    break;
                }

                case 143: {
                    print("sdk do game exit cancel");
                    break;
                }
                // Dialog work must run on the UI thread. When
                // PlatformInterfaceDelegation.exit_flag is set, the script's exit_game function
                // handles the exit; otherwise a native confirm/cancel dialog is shown.
                case 144: {
                    print("sdk do game exit confirm");
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(PlatformInterfaceDelegation.exit_flag)
                            {
                                PlatformInterfaceManager.Instance().CallScriptFunc("exit_game","");
                            }
                            else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage("是否确认退出游戏");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int which) {
                                        // The order matters: Unity's GameMain receives QuitGame,
                                        // then the SDK exit is requested, and only then is the
                                        // process terminated. Nothing placed after System.exit(0)
                                        // would run.
                                        dialog.dismiss();
                                        Log.e("x3dgame", "GameMain -- > QuitGame");
                                        UnityPlayer.UnitySendMessage("GameMain", "QuitGame", "quit");
                                        _Qdexit();
                                        System.exit(0);
                                    }
                                });
                                builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    break;
                }
                // Handles the SDK's own exit path: the SDK exit is requested, then exit() finishes
                // the activity and terminates the process.
                case 142: {
                    print("sdk do game exit");
                    _Qdexit();
                    exit();
                    break;
                }
                // Forwards webus_num to the script function whose name is in webus_callback.
                // String.valueOf turns a missing key into the text "null" rather than throwing.
                case 1200: {

                    print("Do_Send_Webus_Data");
                    String webusResult = String.valueOf(bundle.get("webus_num"));
                    String callbackFunc = String.valueOf(bundle.get("webus_callback"));
                    Log.d(TAG, "CallScriptFunc " + callbackFunc + " data " + webusResult);
                    PlatformInterfaceManager.Instance().CallScriptFunc(callbackFunc, webusResult);
                    break;
                }
                // 判断游戏是否可选服
                case 2001: {
                    // A null bundle is only logged, and no script call is made.
                    if (bundle == null) {
                        Log.e("SELECTS", "game call Do_Can_Select_Server is null");
                        break;
                    }
                    Log.e("SELECTS", "game call Do_Can_Select_Server:" + bundle.toString());
                    // getString returns null when "canselect" is absent, and that null is passed
                    // to selectS_call unchanged.
                    String canSelect = bundle.getString("canselect");

                    PlatformInterfaceManager.Instance().CallScriptFunc("selectS_call", canSelect);
                    break;
                }
                // 实名认证查询结果
                case 5001: {
                    // Each key present in the bundle produces its own script call, so one result
                    // can trigger zero, one or two calls.
                    if(bundle == null){
                        break;
                    }
                    Log.e("SELECTS", "game call Do_Retuen_Anti_Sign:"+bundle.toString());
                    if(bundle.containsKey("user_type")){
                        String userType = bundle.getString("user_type");
                        PlatformInterfaceManager.Instance().CallScriptFunc("Anti",userType );
                    }
                    if(bundle.containsKey("gift_qualification")){
                        String giftQualification = bundle.getString("gift_qualification");
                        PlatformInterfaceManager.Instance().CallScriptFunc("Anti_gift",giftQualification );
                    }
                    break;
                }
                case 4000:{
                    // Only bundles that carry pay_msg are handled. Type "1" goes to Eject_PayMsg
                    // and type "2" to PayLimit_ToReal; any other or missing type drops the
                    // message.
                    if(bundle !=null&& bundle.containsKey("pay_msg")){
                        String type = bundle.getString("type");
                        String payMsg = bundle.getString("pay_msg");
                        if(type != null && type.equals("1")){
                            PlatformInterfaceManager.Instance().CallScriptFunc("Eject_PayMsg",payMsg);
                        }else if(type != null && type.equals("2")){
                            PlatformInterfaceManager.Instance().CallScriptFunc("PayLimit_ToReal",payMsg);
                        }
                    }
                    break;
                }
                case 6000 :{
                    try {
                            String log = "";
                            if(bundle != null) {
                                String ip = (String) bundle.get("ip");
                                String tag = (String) bundle.get("tag");
                                String step = (String) bundle.get("step");
                                String logcall =(String) bundle.get("log");
                                // For example, tag "net", step "2" and log "ok" with no ip key
                                // give "(ip:null)(tag:net)(step:2)(log:ok)". A null bundle still
                                // calls LogBySDK, with an empty string.
                                log = "(ip:" + ip + ")" +
                                        "(tag:" + tag + ")" +
                                        "(step:"+step+")"+
                                        "(log:"+logcall+")";
                            }
                            PlatformInterfaceManager.Instance().CallScriptFunc("LogBySDK",log);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Finishes the activity and then terminates the process at once.
     */
    private void exit() {

        mContext.finish();
        System.exit(0);
    }

    /**
     * Returns the lowercase hex MD5 of plainText: 32 characters, two per digest byte. Returns an
     * empty string if the MD5 algorithm is unavailable.
     */
    private static String Md5(String plainText) {
        StringBuffer buf = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII values are hashed in that
            // encoding.
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                // toHexString drops leading zeros, so a byte such as 0x0A gives "a" and is padded
                // here to "0a", keeping every byte at two digits.
                if (Integer.toHexString(0xFF & b[offset]).length() == 1)
                    buf.append("0").append(Integer.toHexString(0xFF & b[offset]));
                else
                    buf.append(Integer.toHexString(0xFF & b[offset]));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return buf.toString();
    }

    /**
     * This and the following lifecycle hooks run a base class hook and then forward the event to
     * QCentroSDK on the caller's thread.
     */
    @Override
    public void _QdonStart() {
        print("game call sdk onStart");
        super._QdonStart();

        QCentroSDK.getInstance().onStart();
    }

    @Override
    public void _QdonStop() {
        print("game call sdk onStop");
        super._QdonStop();
        QCentroSDK.getInstance().onStop();
    }

    @Override
    public void _QdonRestart() {
        print("game call sdk onRestart");
        super._QdonRestart();
        QCentroSDK.getInstance().onRestart();
    }

    @Override
    public void _QdonNewIntent(Intent intent) {
        print("game call sdk onNewIntent");
        super._QdonRestart();

        QCentroSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void _QdonResume() {
        print("game call sdk onResume");
        super._QdonResume();
        QCentroSDK.getInstance().onResume();
        Log.i(TAG, "_QdonResume end");
    }

    @Override
    public void _QdonPause() {
        print("game call sdk onPause");
        super._QdonPause();
        QCentroSDK.getInstance().onPause();
    }

    /**
     * exitSDK is posted to the UI thread, so this method returns before the SDK exit starts.
     */
    @Override
    public void _QddoSdkQuit(Runnable run) {
        print("game call sdk quit");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QCentroSDK.getInstance().exitSDK();
            }
        });
    }

    /**
     * Unlike the other lifecycle hooks, onDestroy is posted to the UI thread and the base class is
     * not called.
     */
    @Override
    public void _QdonDestory() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QCentroSDK.getInstance().onDestroy();
            }
        });
    }

    @Override
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
        super._QdonActivityResult(requestCode, resultCode, data);

        print("game call sdk on activity result");
        QCentroSDK.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Both steps run in order on the UI thread. The script first learns through customer_is_open
     * whether the webus plugin is present ("1") or not ("0"), and then the SDK login starts.
     */
    @Override
    public void _QdopenLogin() {
        print("game call sdk openlogin");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (QdPluginsManager.getInstance().hasWebusPlugin()) {
                    PlatformInterfaceManager.Instance().CallScriptFunc("customer_is_open", "1");
                } else {
                    PlatformInterfaceManager.Instance().CallScriptFunc("customer_is_open", "0");
                }
                QCentroSDK.getInstance().loginSDK();
            }
        });
    }

    /**
     * The local state is reset at once on the calling thread, before the SDK confirms; the SDK
     * logout result (120) then clears the rest.
     */
    @Override
    public void _Qdlogout(String username) {
        mLoginState = 0;
        canenterserver = true;
        print("game call sdk logout");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QCentroSDK.getInstance().logoutSDK();
            }
        });
    }

    /**
     * Starts the same SDK login as _QdopenLogin, but without the customer_is_open notice.
     */
    @Override
    public void _Qdlogin(String username, String passwd, String strparam, Object objparam) {
        print("game call sdk login");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QCentroSDK.getInstance().loginSDK();
            }
        });
    }

    /**
     * Always returns 0 at once. The actual query (action 12 with the username) is posted to the UI
     * thread, and any answer arrives through `callback`.
     */
    @Override
    public int _QdgetLoginState(String username) {
        print("game call sdk login state");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(12, null, params, null);
            }
        });
        return 0;
    }

    @Override
    public String _QdgetChannelId() {

        // The channel id is returned with surrounding whitespace trimmed.
        return QdPlatInfo.getInstance().getDitchId().trim();
    }

    /**
     * Re-reads the same meta-data as _Qdinit, with the same 8-character prefix removed. Returns
     * "error" only when the package lookup fails.
     */
    @Override
    public String _QdgetPlatformAppId() {
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            String appID = info.metaData.getString("CommonSDK_AppID");
            appID = appID.substring(8);//除去前缀，从角标8开始截取

            return appID;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * Uploads ENTER_SERVER role data to the SDK at most once per login, using roleCTime from
     * userInfoMap and fight_ability from extraInfo.
     */
    @Override
    public void _QdsetUserInfo(int logintype, int sid, int rid,
                               String platform_id, String platform_name, String sname, String role_name,
                               int role_level,String extraInfo)
    {

        print("game call sdk set User Info");
        // userInfoMap is read here before any check. A statistic event that creates the map (4, 12
        // or 17) must therefore reach _QdSendStatistic before this call.
        Log.i(TAG, "_QdsetUserInfo extraInfo -> " + extraInfo + ", roleCTime -> " + userInfoMap.get("roleCTime"));
        // The default "1" is kept when extraInfo is not valid JSON or has no fight_ability key,
        // since getString throws JSONException for a missing key.
        String fightAbility = "1";
        try {
            JSONObject jsonObject = new JSONObject(extraInfo);
            fightAbility =  jsonObject.getString("fight_ability");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The gate is cleared before the upload, so a repeated call within the same login does
        // nothing until one of the logout paths sets it back to true.
        if (canenterserver) {
            UserData data = new UserData();
            canenterserver = false;
            data.type = GAME_ACTION.ENTER_SERVER;
            data.roleId = String.valueOf(rid);
            data.roleName = role_name;
            data.userId = platform_id;
            data.userName = platform_name;
            data.serverId = String.valueOf(sid);
            data.serverName = sname;
            // roleCTime is the value last stored by statistic event 4, 12 or 17.
            data.roleCTime = (String) userInfoMap.get("roleCTime");
            data.roleLevel = String.valueOf(role_level);
            data.fightAbility = fightAbility;
            QCentroSDK.getInstance().uploadUserData(data);
            print("game call sdk uploadUserData");
        }
    }

    /**
     * Always reports true.
     */
    @Override
    public boolean _QdisSdkQuit() {
        return true;
    }

    @Override
    public void _QdopenPay(int chargeId, int amount, int price,
                           int pid, int sid, int rid,
                           String userId, String userName, String serverName,
                           String moneyName, float exchange, String roleName,
                           String extra, String ext1, String ext2, String ext3) {
        print("game call sdk open pay");
        PayData data = new PayData();
        data.price = price;
        data.amount = amount;
        data.roleId = String.valueOf(rid);
        data.userId = userId;
        data.userName = userName;
        data.serverId = String.valueOf(sid);
        data.serverName = serverName;
        data.moneyName = moneyName;
        data.exchange = exchange;
        // The description joins amount and moneyName with no separator; for example, 60 and "gems"
        // give "60gems".
        data.desc =  amount + moneyName;
        data.roleName = roleName;
        // The game's chargeId becomes the SDK order id, as a decimal string.
        data.order = String.valueOf(chargeId);
        data.extra = extra;

        Log.i("testPay==", " pid is: " + pid);
        Log.i("testPay==", " chargeId is: " + chargeId);
        Log.i("testPay==", " price is: " + price);
        Log.i("testPay==", " amount is: " + amount);
        Log.i("testPay==", " rid is: " + rid);
        Log.i("testPay==", " platformUserId is: " +userId);
        Log.i("testPay==", " platformUserName is: " + userName);
        Log.i("testPay==", " sid is: " + sid);
        Log.i("testPay==", " serverName is: " + serverName);
        Log.i("testPay==", " moneyName is: " + moneyName);
        Log.i("testPay==", " exchange is: " + exchange);
        Log.i("testPay==", " roleName is: " + roleName);
        Log.i("testPay==", " extra is: " + extra);
        Log.i("testPay==", " ext1 is: " + ext1);
        Log.i("testPay==", " ext2 is: " + ext2);
        Log.i("testPay==", " ext3 is: " + ext3);
        QCentroSDK.getInstance().openpay(data);
    }

    @Override
    public String _QdgetError(String errorCode) {
        // Returns null for every error code.
        return null;
    }

    @Override
    public void _QdplayAnimation() {

    }

    @Override
    public void _QdshowDialog(String msg, String tag) {

    }

    /**
     * Maps eventId through PlatformSdkAction.sHashMap to an action code; names not in the map are
     * only logged.
     */
    @Override
    public void _QdSendStatistic(String eventId, String msg) {
        print("_QdSendStatistic, eventId:"+eventId+", msg:"+msg);
        Log.d(TAG, "_QdSendStatistic " + eventId + " " + msg);
        JSONObject json = null;

        // Event names not in PlatformSdkAction.sHashMap reach only the log line in the else
        // branch.
        if (PlatformSdkAction.sHashMap.containsKey(eventId)) {
            switch (PlatformSdkAction.sHashMap.get(eventId)) {
                // Stores msg as the role creation time, creating the map if needed. This is the
                // value _QdsetUserInfo later uploads.
                case 4: {
                    if (this.userInfoMap != null) {
                        this.userInfoMap.put("roleCTime", msg);
                    } else {
                        this.userInfoMap = new HashMap<String, Object>();
                        this.userInfoMap.put("roleCTime", msg);
                    }

                    break;
                }
                // Events 9, 10 and 11 forward action codes 4002, 4003 and 4001 with no arguments;
                // any replies come back through `callback`.
                case 9: {
                    Log.e("dosendstatic anti","dosendstatic anti");
                    CommonSdkFactory.getSdk(mContext,callback).doCallFunc(4002,null,null,null);
                    break;
                }
                case 10: {
                    CommonSdkFactory.getSdk(mContext,callback).doCallFunc(4003,null,null,null);
                    break;
                }
                case 11: {
                    CommonSdkFactory.getSdk(mContext,callback).doCallFunc(4001,null,null,null);
                    break;
                }
                // On the UI thread, msg is parsed as a JSON object and its top-level keys are
                // copied into a map sent with action 1100. Nested objects stay as JSON values, and
                // invalid JSON is only logged.
                case 13: {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject msgJson = new JSONObject(msg);
                                Map<String, Object> info = new HashMap<>();
                                Iterator<String> keys = msgJson.keys();
                                while(keys.hasNext()) {
                                    String key = keys.next();
                                    info.put(key, msgJson.get(key));
                                }
                                Log.d(TAG, "info is " + info.toString());

                                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1100, null, info, null);
                            } catch (JSONException e) {
                                Log.e(TAG, "sendSDKStatistic fatal error: msg" +
                                        " of case 20 is no json string");
                            }

                        }
                    });
                    break;
                }
                // Copies the role fields into userInfoMap and then uploads ENTER_SERVER. Every
                // listed key must be present; a missing one throws JSONException, which is
                // printed, and keys already written stay in the map.
                case 17: {
                    Log.e(TAG, "Action_Enter_Server" + msg);
                    try {
                        if(userInfoMap == null){
                            userInfoMap = new HashMap<>();
                        }
                        if (msg != null) {
                            json = new JSONObject(msg);
                            userInfoMap.put("serverName",json.getString("server_name"));
                            userInfoMap.put("roleName", json.getString("role_name"));
                            userInfoMap.put("platformUserId", json.getString("platform_id"));
                            userInfoMap.put("sid", json.getString("server_id"));
                            userInfoMap.put("roleCTime", json.getString("role_create_time"));
                            userInfoMap.put("rid", json.getString("role_id"));
                            userInfoMap.put("platformUserName", json.getString("plat_user_name"));
                            userInfoMap.put("roleLevel", json.getString("role_level"));
                            userInfoMap.put("fight_ability", json.getString("fight_ability"));
                            Log.e(TAG, "Action_Enter_Server_map" + userInfoMap.toString());
                        } else {
                            // Without a message there is nothing to upload.
                            return;
                        }
                        String roleId = json.getString("role_id");
                        String roleName = json.getString("role_name");
                        String userId = json.getString("platform_id");
                        String userName = json.getString("plat_user_name");
                        String serverId = json.getString("server_id");
                        String serverName = json.getString("server_name");
                        String roleLevel = json.getString("role_level");
                        String roleCTime = json.getString("role_create_time");
                        String fightAbility = json.getString("fight_ability");
                        UserData data = new UserData();
                        data.type = GAME_ACTION.ENTER_SERVER;
                        data.roleId = roleId;
                        data.roleName = roleName;
                        data.userId = userId;
                        data.userName = userName;
                        data.serverId = serverId;
                        data.serverName = serverName;
                        data.roleCTime = roleCTime;
                        data.roleLevel = roleLevel;
                        data.fightAbility = fightAbility;
                        // This upload does not check or change canenterserver, so it happens
                        // independently of the one in _QdsetUserInfo.
                        QCentroSDK.getInstance().uploadUserData(data);
                        return;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Updates userInfoMap exactly as event 17 does, then uploads either CREATE_ROLE or
                // ROLE_LEVEL_UP depending on role_level.
                case 12: {
                    Log.e(TAG, "Level_Change_Action" + msg);
                    try {
                        if(userInfoMap == null){
                            userInfoMap = new HashMap<>();
                        }
                        if (msg != null) {
                            json = new JSONObject(msg);
                            userInfoMap.put("serverName",json.getString("server_name"));
                            userInfoMap.put("roleName", json.getString("role_name"));
                            userInfoMap.put("platformUserId", json.getString("platform_id"));
                            userInfoMap.put("sid", json.getString("server_id"));
                            userInfoMap.put("roleCTime", json.getString("role_create_time"));
                            userInfoMap.put("rid", json.getString("role_id"));
                            userInfoMap.put("platformUserName", json.getString("plat_user_name"));
                            userInfoMap.put("roleLevel", json.getString("role_level"));
                            userInfoMap.put("fight_ability", json.getString("fight_ability"));
                            Log.e(TAG, "Level_Change_Action_map" + userInfoMap.toString());
                        } else {
                            return;
                        }

                        String roleId = json.getString("role_id");
                        String roleName = json.getString("role_name");
                        String userId = json.getString("platform_id");
                        String userName = json.getString("plat_user_name");
                        String serverId = json.getString("server_id");
                        String serverName = json.getString("server_name");
                        String roleLevel = json.getString("role_level");
                        String roleCTime = json.getString("role_create_time");
                        String fightAbility = json.getString("fight_ability");
                        // A null msg has already returned above, so exactly one of the two uploads
                        // runs. For example, role_level "1" reports CREATE_ROLE, while "2" or "01"
                        // reports ROLE_LEVEL_UP, because this is an exact string comparison.
                        if (msg != null && json.getString("role_level").equals("1")) {
                            UserData data = new UserData();
                            data.type = GAME_ACTION.CREATE_ROLE;
                            data.roleId = roleId;
                            data.roleName = roleName;
                            data.userId = userId;
                            data.userName = userName;
                            data.serverId = serverId;
                            data.serverName = serverName;
                            data.roleCTime = roleCTime;
                            data.roleLevel = roleLevel;
                            data.fightAbility = fightAbility;
                            QCentroSDK.getInstance().uploadUserData(data);
                            return;
                        }
                        if (msg != null && !json.getString("role_level").equals("1")) {
                            UserData data = new UserData();
                            data.type = GAME_ACTION.ROLE_LEVEL_UP;
                            data.roleId = roleId;
                            data.roleName = roleName;
                            data.userId = userId;
                            data.userName = userName;
                            data.serverId = serverId;
                            data.serverName = serverName;
                            data.roleCTime = roleCTime;
                            data.roleLevel = roleLevel;
                            data.fightAbility = fightAbility;
                            QCentroSDK.getInstance().uploadUserData(data);
                            return;
                        }
                        return;

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                }

                // Events 1001 and 1002 call the matching gift method through
                // reflectComSDKAbstract.
                case 1001:{
                    sponsorshipGiftForElang();
                    break;
                }
                case 1002:{
                    turntableGiftForElang();
                    break;
                }

                default:
                    break;
            }
        } else {
            Log.e(TAG, "_QdSendStatistic have no this key");
        }
    }

    /**
     * Sends action code 9 to the common SDK on the UI thread.
     */
    @Override
    public void _QdopenUserPanel() {
        print("game call openUserPanel");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(9, null, null, null);
            }
        });
    }

    @Override
    public void _QdopenYYBLogin(int iSubId) {

    }

    /**
     * Logs every message at error level under the tag "GamePlatform"; the empty-string
     * concatenation turns a null msg into "null".
     */
    private void print(String msg) {
        Log.e("GamePlatform", "" + msg);
    }

    /**
     * synchronized so that concurrent callers each take a consistent copy of userInfoMap. The copy
     * goes into the posted runnable, so later changes to the map do not affect what is sent.
     */
    private synchronized void doStatistic(String action) {
        if (userInfoMap == null) {
            return;
        }
        final Map<String, Object> userInfoMapToCommonSdk = new ConcurrentHashMap<>();
        for(Map.Entry<String,Object> entry : userInfoMap.entrySet()){
            String key= entry.getKey();
            Object value =entry.getValue();
            // ConcurrentHashMap rejects null keys and values, so a null stored in userInfoMap (for
            // example, event 4 with a null msg) makes this put throw NullPointerException.
            userInfoMapToCommonSdk.put(key,value);
        }


        if (action == null) {
            return;
        }
        // createRole sends action 2001 only when haveMessage is true and otherwise records
        // invokeCreateRoleFail. levelChange sends 2002, enterServer sends 2101, and any other
        // action sends nothing.
        if (action.equals("createRole")) {
            if(haveMessage) {//在有消息的情况下，才能上报创建角色
                print("createRole-doStatistic");
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2001, null, userInfoMapToCommonSdk, null);
                    }
                });
            } else {
                invokeCreateRoleFail = true;
            }
        } else if(action.equals("levelChange")) {
            print("levelChange-doStatistic");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonSdkFactory.getSdk(mContext,callback).doCallFunc(2002,null,userInfoMapToCommonSdk,null);
                }
            });
        } else if(action.equals("enterServer")) {
            print("enterServer-doStatistic");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonSdkFactory.getSdk(mContext,callback).doCallFunc(2101,null,userInfoMapToCommonSdk,null);
                }
            });
        }
    }

    /**
     * Returns "true" or "false" as text. On API level N or lower, it asks AppOpsManager about
     * OP_POST_NOTIFICATION, and any failure gives "false". On newer levels, it calls a non-public
     * NotificationManager service method, and a failure there gives "true".
     */
    @Override
    public String _QdCheckNotification() {
        Log.e(TAG, "lua call CheckNotification");

        AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        String pkg =mContext.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // OP_POST_NOTIFICATION is a static field, so the argument passed to get is
                // ignored.
                int value = (Integer) opPostNotificationValue.get(Integer.class);

                ObvifenLoggerHelper.debug(TAG, "value = " + value);
                // checkOpNoThrow is invoked twice: once for this log line and once for the
                // decision below.
                ObvifenLoggerHelper.debug(TAG, "checkOpNoThrowMethod.invoke(appOps, value,uid,pkg) = " + checkOpNoThrowMethod.invoke(appOps, value,uid,pkg) + ", AppOpsManager.MODE_ALLOWED = " + AppOpsManager.MODE_ALLOWED);
                // Only MODE_ALLOWED counts as enabled; every other mode gives "false".
                if ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) != AppOpsManager.MODE_ALLOWED) {
                    return "false";
                } else {
                    return "true";
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return "false";
        }

        // Reached only when SDK_INT is above N, because every path in the earlier branch returns.
        try {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Method getServiceMethod = notificationManager.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object service = getServiceMethod.invoke(notificationManager);

            Method method = service.getClass().getDeclaredMethod("areNotificationsEnabledForPackage"
                    , String.class, Integer.TYPE);
            method.setAccessible(true);
            ObvifenLoggerHelper.debug(TAG, "(Boolean) method.invoke(service, pkg, uid)" + method.invoke(service, pkg, uid));
            boolean areNotificationsEnabled = (Boolean) method.invoke(service, pkg, uid);
            if (areNotificationsEnabled) {
                return "true";
            } else {
                return "false";
            }

        } catch (Exception e) {
            // A reflection failure on newer API levels is reported as "true". The inner catch
            // returns "false" only if logging itself throws.
            try {
                ObvifenLoggerHelper.debug(TAG, "Build.VERSION.SDK_INT >= 24 Exception e " + e.toString());
                return "true";
            } catch (Exception exception) {
                exception.printStackTrace();
                return "false";
            }
        }
    }

    @Override
    public void _QdOpenNotification() {
        Log.e(TAG, "lua call OpenNotification");
        // Unlike most calls here, action 4101 is sent on the caller's thread.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4101, null, null, null);
    }
    @Override
    public void _QdOpenGuideWebview(String url) {
        Log.e(TAG, "lua call OpenGuideWebview url=" + url);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        // The url goes to action 4100 under the key "url", on the caller's thread.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4100, null, params, null);
    }

    @Override
    public String _QdIsCheckPushNew() {
        Log.e(TAG, "lua call IsCheckPushNew");

        // Synchronous query with return code 1; whatever doReturnFunc returns, including null,
        // goes straight back to the script.
        String ret = CommonSdkFactory.getSdkReturn(mContext, callback).doReturnFunc(1, null, "");
        Log.e(TAG, "lua call IsCheckPushNew result=" + ret);
        return ret;
    }
    /**
     * reflectComSDKAbstract already catches its own exceptions and returns null, so this call has
     * no result for the caller.
     */
    private void sponsorshipGiftForElang(){
        try {
            reflectComSDKAbstract("sponsorshipGiftForElang");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void turntableGiftForElang(){
        try {
            reflectComSDKAbstract("turntableGiftForElang");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Registers two script-callable functions. Each one reflects the matching method, passes
     * String.valueOf of its result to the script function named by callback (a null result becomes
     * "null"), and returns an empty string synchronously.
     */
    public void registerJavaInterface(){
        Log.d(TAG,"registerJavaInterface");

        PlatformInterfaceManager.Instance().RegistPlatformFunc("isShowSponsorshipGiftForElang", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                Log.d(TAG,"registerJavaInterface isShowSponsorshipGiftForElang, data = " + param + ", callback =  " + callback);
                String showGift =String.valueOf(reflectComSDKAbstract("isShowSponsorshipGiftForElang")) ;
                PlatformInterfaceManager.Instance().CallScriptFunc(callback,showGift);
                return "";
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("isShowTurntableGiftForElang", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param, String callback) {
                Log.d(TAG,"registerJavaInterface isShowTurntableGiftForElang, data = " + param + ", callback =  " + callback);
                String showGift =String.valueOf(reflectComSDKAbstract("isShowTurntableGiftForElang")) ;
                PlatformInterfaceManager.Instance().CallScriptFunc(callback,showGift);
                return "";
            }
        });
    }
    /**
     * Finds the first public method with the given name on the class loaded by name, rebuilds its
     * parameter types, and invokes it on a new instance made by newInstance. Any failure is
     * printed and the method returns null.
     */
    public static Object reflectComSDKAbstract(String name, Object... args) {
        Object result = null;
        try {
            @SuppressWarnings("rawtypes")
            Class clazz = Class.forName("com.obvifen.platinfo.api.ComSDKPlatform");
            Method[] methods = clazz.getMethods();

            // The array is sized from args, so a method with more parameters than supplied
            // arguments overflows it. That overflow is caught below and gives null. With no
            // arguments, the array is empty and getMethod looks up the no-argument overload.
            Class<?>[] fullCs = new Class<?>[args.length];
            for(int i = 0; i < methods.length; i++) {
                if(name.equals(methods[i].getName())) {
                    Class<?>[] paramTypes = methods[i].getParameterTypes();
                    for(int j = 0; j < paramTypes.length; j++) {
                        // Class.forName cannot resolve primitive names such as "int", so a method
                        // with a primitive parameter ends in the catch and returns null.
                        fullCs[j] = Class.forName(paramTypes[j].getName());
                    }
                    break;
                }
            }
            @SuppressWarnings("unchecked")
            Method method = clazz.getMethod(name,fullCs);
            // A new instance is created for every call, which needs a public no-argument
            // constructor.
            result = method.invoke(clazz.newInstance(), args);

        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
