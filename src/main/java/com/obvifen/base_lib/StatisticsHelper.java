/*
 * Sends a usage event as one HTTP GET request. Its URL joins a base address and channel name read
 * from the asset statistics.json with device details from Unity3DHelper. The first Statistics call
 * loads the asset through Init and marks the class initialised whatever the outcome. A missing or
 * invalid file therefore leaves both fields null, and every later call returns early without
 * sending anything.
 */
package com.obvifen.base_lib;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsHelper {

    private static String TAG = "StatisticsHelper";

    /**
     * Set once Init has run, successful or not, so loading is never retried.
     */
    private static boolean isInit = false;

    private static String statisticsURL;
    private static String ditchName;
    private static Context sContext = null;


    /**
     * 初始化方法
     * 统计Url
     * 渠道名称
     * @param context
     */
    private static void Init(Context context){
        sContext = context;
        try (InputStream open = context.getAssets().open("statistics.json")) {
            // The buffer is sized from available() and filled by one read, and the bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[open.available()];
            open.read(buffer);
            String json = new String(buffer);

            JSONObject jsonObject = new JSONObject(json);
            // 统计拼接URL
            statisticsURL = jsonObject.getString("plat_url");
            // 渠道名称
            ditchName = jsonObject.getString("ditch_name");

            Log.d(TAG, "Load statistics.json Succ, statisticsURL : " + statisticsURL + "  ditchName : " + ditchName);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Load statistics.json Fail");
            // Both fields are cleared so Statistics treats the config as absent.
            statisticsURL = null;
            ditchName = null;
        }
    }


    /**
     * 统计方法
     * @param ac 处理数据类型，用这个区分
     * @param context
     */
    public static void Statistics(String ac, Context context)
    {
        if (!isInit)
        {
            Init(context);
            isInit = true;
        }

        if (statisticsURL == null || "".equals(statisticsURL))
        {
            Log.d(TAG, "Statistics Fail, statisticsURL is Null");
            return;
        }

        if (ditchName == null || "".equals(ditchName))
        {
            Log.d(TAG, "Statistics Fail, ditchName is Null");
            return;
        }

        // 拼接参数，发起请求
        Unity3DHelper.init(context);
        // Values are appended as they are, without URL encoding. With plat_url P, ditch_name D and
        // ac "login", the URL begins P?ac=login&ditch_name=D&client_uid= followed by the device
        // id.
        String url = statisticsURL + "?";
        url+="ac="+ac;
        url+="&ditch_name="+ditchName;
        url+="&client_uid="+Unity3DHelper.getDeviceId();
        url+="&verion="+Unity3DHelper.getAndroidVersion();
        url+="&static_deviceid="+Unity3DHelper.GetSingalDeviceid();
        url+="&client_type="+Unity3DHelper.getDeviceModelWithManu();
        Log.d(TAG, url);
        // The finished URL is handed to DoNetRequest.DoGetRequest.
        DoNetRequest.DoGetRequest(url);
    }
}
