/*
 * Wraps the Umeng analytics and push SDKs behind static methods and buffers events until the SDK
 * is initialized. onEvent and onEventWithParams check the shared initialized flag: before it is
 * set they append to pendingEvents, and afterwards they send through MobclickAgent. initUmeng
 * configures the SDK, sets initialized, and then calls flushPendingEvents, which replays and
 * empties the buffer so startup events are sent in their original order. preInit runs before
 * initUmeng, and push registration happens inside initUmeng.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.core.RichAuth;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.IUmengRegisterCallback;

import app.state.ActivationManager;

import lib.log.core.Logger;

import java.util.ArrayList;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;

public class AnalyticsHelper {

    /**
     * Shared, unsynchronized buffer of events recorded before initialization. Entries with null
     * params came from onEvent; the others came from onEventWithParams.
     */
    public static ArrayList<AnalyticsEvent> pendingEvents = new ArrayList<>();
    /**
     * Set to true only in initUmeng, after UMConfigure.init. It is never reset, so once it is set
     * every later event bypasses the buffer.
     */
    public static boolean initialized = false;

    /**
     * Returns true unconditionally, so every isEnabled guard in this class passes.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static String getUmengId(Context context) {
        if(isEnabled()) {
            return UMConfigure.getUMIDString(context);
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

    public static void notifyAppStart(Context context) {
        if(isEnabled()) {
            PushAgent.getInstance(context).onAppStart();
        }
    }

    public static void onEvent(Context context, String eventName) {
        if(isEnabled()) {
            if(!initialized) {
                queueEvent(eventName);
                return;
            }
            MobclickAgent.onEvent(context, eventName);
            Logger.verbose("event sent: " + eventName);
        }

    }

    public static void onEventWithParams(Context context, String eventName, Map<String, String> params) {
        if(isEnabled()) {
            if(!initialized) {
                queueEventWithParams(eventName, params);
                return;
            }

            MobclickAgent.onEvent(context, eventName, params);
            Logger.verbose("event sent: " + eventName);
        }
    }

    public static void onPageEnd(String name) {
        if(isEnabled()) {
            MobclickAgent.onPageEnd(name);
        }
    }

    public static void onPageStart(String name) {
        if(isEnabled()) {
            MobclickAgent.onPageStart(name);
        }
    }

    public static void queueEvent(String eventName) {
        if(isEnabled()) {
            pendingEvents.add(new AnalyticsEvent(eventName, null));
        }
    }

    public static void queueEventWithParams(String eventName, Map<String, String> params) {
        if(isEnabled()) {
            pendingEvents.add(new AnalyticsEvent(eventName, params));
        }
    }

    public static void registerHuawei(Context context) {
        HuaWeiRegister.register((Application) context.getApplicationContext());
    }

    /**
     * Replays each buffered event through onEvent or onEventWithParams, depending on whether
     * params is null. The events are only sent if initialized is already true, which is why
     * initUmeng sets the flag first. The buffer is then cleared and replaced with a new list.
     */
    public static void flushPendingEvents(Context context) {
        if(isEnabled()) {
            for(AnalyticsEvent event: pendingEvents) {
                if(event.params == null) {
                    onEvent(context, event.eventName);
                }else {
                    onEventWithParams(context, event.eventName, event.params);
                }
            }
            pendingEvents.clear();
            pendingEvents = new ArrayList<>();
        }
    }

    public static class AnalyticsEvent {
        public AnalyticsEvent(String eventName, Map<String, String> params) {
            this.eventName = eventName;
            this.params = params;
        }
        public String eventName;
        public Map<String, String> params;
    }

    /**
     * Pre-initializes with the same app key and channel that initUmeng uses. Outside the main
     * process it completes initialization immediately. In the main process the initUmeng call is
     * left to the caller.
     */
    public static void preInit(Context context) {
        if(isEnabled()) {
            UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", "vivo");
            if(!isMainProcess(context)) {
                initUmeng(context);
            }
        }
    }

    /**
     * RichAuth is initialized first, outside the isEnabled guard, with callbacks that ignore both
     * outcomes.
     */
    public static void initUmeng(Context context) {
        RichAuth.getInstance().init(context, "YOUR_RICHAUTH_APP_ID", new InitCallback() {
            @Override
            public void onInitSuccess() {

            }

            @Override
            public void onInitFailure(String msg) {

            }
        });
        if(isEnabled()) {
            UMConfigure.init(context, "YOUR_UMENG_APP_KEY",
                    "vivo", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
            // Must be set before flushPendingEvents; otherwise the replayed events would be queued
            // again instead of sent.
            initialized = true;
            flushPendingEvents(context);
            final PushAgent mPushAgent = PushAgent.getInstance(context);
            mPushAgent.register(new IUmengRegisterCallback() {

                @Override
                public void onSuccess(String deviceToken) {
                    Logger.infoMessage("deviceToken --> " + deviceToken);
                    // Only a non-empty device token is stored through ActivationManager. An empty
                    // or null token is only logged.
                    if (!TextUtils.isEmpty(deviceToken)) {
                        ActivationManager.getInstance().setAbTag(deviceToken);
                    }

                }

                @Override
                public void onFailure(String s, String s1) {
                    Logger.errorMessage("register failure：--> " + "code:" + s + ",desc:" + s1);
                }
            });

            // HuaWeiRegister is called only in the main process, while other processes still run
            // the rest of initUmeng.
            if (isMainProcess(context)){
                registerHuawei(context);
            }
            Logger.verbose("agent: inited");
        }
    }
}
