/*
 * Sends analytics events through the Zhuge SDK behind one shared instance. init stores that
 * instance with the application context. getInstance throws until init has run, so init must come
 * first. initEngine then configures and starts the SDK. After that, the track methods report
 * one-off events and flush at once, while start and end time a named event.
 */
package com.velnovel.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zhuge.analysis.stat.ZhugeParam;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class TrackEventManager {

    private static TrackEventManager sInstance;

    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_CHANNEL = "1";
    private static final String ZHUGE_APP_KEY = "YOUR_ZHUGE_APP_KEY";
    private static final String ZHUGE_CHANNEL = "1";

    private final Context mContext;

    /**
     * There is no locking, and each call replaces the instance, so a later call swaps it out from
     * under code that still holds the old one.
     */
    public static void init(Context context) {
        sInstance = new TrackEventManager(context);
    }

    public static TrackEventManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("need call init first!");
        }
        return sInstance;
    }

    /**
     * Keeps the application context instead of the one passed in, so an Activity handed to init is
     * not held for the life of the process.
     */
    private TrackEventManager(@NonNull final Context context) {
        mContext = context.getApplicationContext();
    }

    public void preInitEngine(Context context) {
    }

    /**
     * Uses the context argument for SDK setup, not the stored mContext.
     */
    public void initEngine(Context context) {
        initZhugeIO(context);
    }

    private void preInitUMeng(Context context) {
        UMConfigure.setLogEnabled(true);//打开友盟日志
        UMConfigure.preInit(context, UMENG_APP_KEY, UMENG_CHANNEL);
        //	设置页面采集模式：自动
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * All four switches are turned on before initWithParam, in this order, and the app key and
     * channel go in through the built ZhugeParam.
     */
    private void initZhugeIO(Context context) {
        ZhugeSDK.getInstance().openDebug(); // 开启Debug模式
        ZhugeSDK.getInstance().openLog(); // 开启日志，需要在init之前调用
        ZhugeSDK.getInstance().openExceptionTrack(); // 开启自动化埋点-异常捕获
        ZhugeSDK.getInstance().enabelDurationOnPage(); // 开启自动化埋点-页面停留, 此项功能为选配
        ZhugeParam param = new ZhugeParam.Builder().appKey(ZHUGE_APP_KEY).appChannel(ZHUGE_CHANNEL).build();
        ZhugeSDK.getInstance().initWithParam(context, param);
    }

    private void initUMeng(Context context) {
        UMConfigure.init(context, UMENG_APP_KEY, UMENG_CHANNEL,
                UMConfigure.DEVICE_TYPE_PHONE,
                "");
    }

    /**
     * 事件分析上报（诸王）
     *
     * @param eventName 事件id，或者说事件唯一标识符
     * @param map       参数
     */
    public void track(String eventName, Map<String, Object> map) {

        // Copies the caller's map into a new HashMap, so any Map type can be passed; a null map
        // throws NullPointerException here.
        HashMap<String, Object> params = new HashMap<>(map);

        //诸王 事件追踪
        ZhugeSDK.getInstance().track(mContext, eventName, params);
        ZhugeSDK.getInstance().flush(mContext);//立即发送缓存中的所有事件
    }

    /**
     * 事件分析上报（诸王）
     *
     * @param eventName 事件id，或者说事件唯一标识符
     */
    public void track(String eventName) {

        //诸王 事件追踪
        ZhugeSDK.getInstance().track(mContext, eventName);
        ZhugeSDK.getInstance().flush(mContext);//立即发送缓存中的所有事件
    }


    /**
     * 页面停留时间（诸王）
     *
     * @param eventName 事件id
     */
    public void start(String eventName) {
        // Begins timing under eventName; an end call with the same id closes it.
        ZhugeSDK.getInstance().startTrack(eventName);
    }


    /**
     * 页面停留时间（诸王）
     *
     * @param eventName 事件id
     * @param map       参数
     */
    public void end(String eventName, Map<String, Object> map) {
        //参数 事件唯一标识符，事件属性
        JSONObject jsonObject = new JSONObject(map);
        // Closes the timer started by start(eventName), attaching the map's entries as event
        // properties.
        ZhugeSDK.getInstance().endTrack(eventName, jsonObject);
    }

    /**
     * 页面停留时间（诸王）
     *
     * @param eventName 事件id
     */
    public void end(String eventName) {

        // Passes null properties, so the timed event is closed with no attributes.
        ZhugeSDK.getInstance().endTrack(eventName, null);
    }

}
