/*
 * Declares login, payment, user-info, dialog, lifecycle, quit, statistics, web-page and
 * notification entry points as public methods whose bodies here do nothing or return a fixed
 * value. A subclass that overrides only some of them inherits these defaults for the rest. The
 * protected constants give the numeric codes for login state, payment errors, payment state and
 * the login button.
 */
package com.obvifen.x3dgame;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 *sdk的具体实现.
 */
public class IQdSDKAbstract {
    /**
     * In the login state codes, error, unknown and not-initialised are below zero, and the other
     * states are zero or above. The same numbers reappear among the payment codes, so a code can
     * only be read by knowing which call produced it.
     */
    protected final static int LOGIN_STATE_ERROR   = -1;
    protected final static int LOGIN_STATE_UNKNOWN = -2;
    protected final static int LOGIN_STATE_NOT_INIT= -3;
    protected final static int LOGIN_STATE_NOT_LOGIN = 0;
    protected final static int LOGIN_STATE_SUCCESS = 1;
    protected final static int LOGIN_STATE_DOING_LOGIN = 2;
    protected final static int LOGIN_STATE_PENDING = 3;
    // 错误码
    protected final static int PAY_ERROR                      = -1; //未知错误
    protected final static int PAY_ERROR_UNKNOWN              = -2; // 未知错误
    protected final static int PAY_ERROR_NOT_INIT             = -3; // 未初始化成功
    protected final static int PAY_ERROR_NOT_LOGIN            = -4; // 未登陆过
    protected final static int PAY_ERROR_NO_ROLE              = -5; // 未创建角色
    protected final static int PAY_ERROR_PLATFORM_ERROR       = -6; // 平台端下单失败 服务器错误
    protected final static int PAY_ERROR_ORDER_ERROR           = -7; // 自己游戏服务器生成订单失败
    protected final static int PAY_ERROR_GAME_ERROR            = -8; // 游戏运行时错误
    //支付状态
    protected final static int PAY_STATE_SUCCESS              = 1;  //支付成功
    protected final static int PAY_STATE_DOING_PAY            = 2; // 正在支付
    protected final static int PAY_STATE_PENDING              = 3; // 订单待处理 需要去平台购买记录查询结果

    protected static final int LOGIN_BUTTON_LEFT = 1; // 左边登录按钮 传包和游平台号
    protected static final int LOGIN_BUTTON_RIGHT = 2; // 右边登录按钮 传qq号

    /**
     * 登录接口
     */
    public void _Qdlogin(String listener, String from, String waysId, Object obj){
    }

    /**
     * 登出接口
     * @param callback 执行登出和通知游戏登出成功的接口名
     */
    public void _Qdlogout(String callback){}

    /**
     * 支付方法
     */
    public void _QdopenPay(int chargeId, int amount, int price, int pid, int sid, int rid, String userId,
                           String userName,String serverName, String moneyName,float exchange,String roleName,
                           String extra,String ext1,String ext2, String ext3){
    }

    /**
     * 初始化方法
     */
    public void _Qdinit(Activity activity) {
    }

    /**
     * 打开登录界面
     * 关闭渠道的悬浮球
     */
    public void _QdopenLogin(){}

    /**
     * 调用渠道打开应用宝登录的方法
     */
    public void _QdopenYYBLogin(int wayId){}

    /**
     * 调用渠道打开用户中心的方法
     */
    public void _QdopenUserPanel(){}


    /**
     * 当游戏收到登录成功的回调时需要调用此方法
     * 多账号注销的时候传入注销的账号
     */
    public void _QdsetUserInfo(int logintype, int sid,int rid,String platform_id,String platform_name,
                               String sname,String role_name,int role_level,String extraInfo){}

    /**
     * 展示弹窗
     */
    public void _QdshowDialog(String title, String str){}

    /**
     * 预登录
     */
    public void _QdpreOpenLogin(){};
    /**
     * 在activity等界面调用的方法
     */
    // 重启
    public void _QdonRestart(){};
    // 暂停
    public void _QdonPause(){};
    // 重新开始
    public void _QdonResume(){};
    // 停止
    public void _QdonStop(){};
    // 退出
    public void _QdonDestory(){};
    // nativie页面跳回游戏页面
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data){};
    // 开始
    public void _QdonStart(){};
    // 新数据传入
    public void _QdonNewIntent(Intent intent){};
    // 获取权限
    public void _QdonRequestPermissionsResult(int requestCode, String[] permissions,
                                              int[] grantResults){};

    /**
     * 检查登录状态
     */
    public int _QdgetLoginState(String callback){
        // The default 0 equals LOGIN_STATE_NOT_LOGIN, so without an override every check reports
        // "not logged in" and the callback name is ignored.
        return 0;
    }

    /**
     * 获取错误码对应的提示语
     */
    public String _QdgetError(String errorCode){
        // Returns null for every error code by default, so no message text is available from this
        // base class.
        return null;
    }

    /**
     * 执行渠道的exit方法
     */
    public void _Qdexit(){};

    /**
     * 通知渠道退出游戏
     */
    public void _QddoSdkQuit(Runnable quitRunnable){
    }

    /**
     * 判断渠道是否支持退出游戏
     */
    public boolean _QdisSdkQuit(){
        // Returns false by default. _QddoSdkQuit above also ignores its Runnable and never runs
        // it.
        return false;
    };

    /**
     * 打开QQ会员
     */
    public void _QdQQVPlus(){};

    /**
     * 渠道的透传参数
     * 用来游戏上报日志
     */
    public String _QdgetChannelId(){
        // Returns null, like _QdgetPlatformAppId below, rather than an empty string.
        return null;
    };

    public String _QdgetPlatformAppId(){
        return null;
    };

    /**
     * 播放动画，通知渠道动画播放完成了，可以有一些做逻辑了
     */
    public void _QdplayAnimation(){};

    /**
     * The statistic, web page and guide calls do nothing here and ignore their arguments.
     */
    public void _QdSendStatistic(String eventId,String msg){}
    public void _QdOpenWebus(Map<String, Object> args) {}
    public void _QdOpenGuideWebview(String strJsonData) {}
    public String _QdGetAntiAddiction() {
        // The default here is an empty string, unlike the id getters, which return null.
        return "";
    }

    /**
     * The check methods return the strings "true" or "false" rather than booleans. Both
     * notification checks and the push-open check default to "true", while _QdIsCheckPushNew
     * defaults to "false".
     */
    public String _QdCheckNotification() {
        return "true";
    }

    public void _QdOpenNotification() {
    }

    public String _QdIsCheckPushOpen() {
        return "true";
    }

    public String _QdIsCheckPushNew() {
        return "false";
    }

    /**
     * 外站call SDK
     */
    public void _QdCallSdkFuncFromLua(int what,String prodId,int isCount){

    }

}
