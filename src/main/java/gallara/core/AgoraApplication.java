/*
 * Application subclass that holds process-wide state. onCreate publishes the app through the
 * static instance and appContext and builds the RtcCallbacks and SignalCallbacks holders, and
 * those holders must exist before any engine getter or handler registration runs. The RTC and
 * signalling engines are then created lazily around those holders. startLiveThread creates one
 * LiveEngineThread and blocks until its looper is ready. logout clears session state and returns
 * to the welcome screen, and updatePushAliases rebinds push aliases after login. A connectivity
 * receiver is registered in onCreate and unregistered in onTerminate.
 */
package gallara.core;

import gallara.agroabase.BaseEngineEventHandlerActivity;
import gallara.agroabase.RtcCallbacks;
import gallara.agroabase.SignalCallbacks;

import mivovik.openlive.channel.LiveEngineThread;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.pelvavik.phone.MainActivity;
import com.pelvavik.phone.WelcomeActivity;
import com.pelvavik.phone.WelcomeActivity_;
import com.pelvavik.phone.app.AppInitializer;
import com.pelvavik.phone.util.NotificationHelper;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.PrefsUtil;
import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.receiver.NetTypeChangeReceiver;
import com.lzy.okgo.OkGo;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.Logger;

import io.agora.AgoraAPI;
import io.agora.AgoraAPIOnlySignal;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import onedriver.OneDriveManager;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

public class AgoraApplication extends Application {

    private static final String TAG = AgoraApplication.class.getSimpleName();

    /**
     * Built on the first getRtcEngine call and set back to null by destroyRtcEngine, so the next
     * call creates a fresh engine.
     */
    private RtcEngine mRtcEngine;
    /**
     * Created once by getSignalEngine and never reset in this class.
     */
    private AgoraAPIOnlySignal signalEngine;

    /**
     * Public and also set through setMainActivity; logoutInternal finishes it when it is non-null.
     */
    public MainActivity mainActivity;

    /**
     * Passed as the event handler to RtcEngine.create, so handlers added through addRtcHandler
     * receive engine events; it is null until onCreate runs.
     */
    private RtcCallbacks rtcCallbacks;

    private SignalCallbacks signalCallbacks;

    /**
     * Assigned in onCreate only after initXiaomiPush, so it is still null while push setup runs.
     */
    private static AgoraApplication instance;

    public static Context appContext = null;

    /**
     * Read and written only inside the synchronized startLiveThread and getLiveThread, and stays
     * null until startLiveThread runs.
     */
    private LiveEngineThread mLiveThread;

    private static EventBus eventBus;

    /**
     * Returned directly by getActivities; this class never adds to it, so callers fill it, and
     * logout walks it.
     */
    private ArrayList<Activity> activities = new ArrayList<>();
    /**
     * 共享的 EventBus，首次使用时创建
     */
    public static EventBus getEventBus() {
        if (eventBus == null) {

            eventBus = EventBus.builder().build();
        }
        return eventBus;
    }

    public static AgoraApplication getInstance() {
        return instance;
    }

    /**
     * Kept so unregisterNetReceiver can pass back the same instance that was registered.
     */
    NetTypeChangeReceiver netTypeReceiver;

    private void registerNetReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        netTypeReceiver = new NetTypeChangeReceiver();
        this.registerReceiver(netTypeReceiver, filter);
    }

    private void unregisterNetReceiver() {
        this.unregisterReceiver(netTypeReceiver);
    }

    /**
     * Push registration runs only when isMainProcess is true, because Application.onCreate runs
     * once in every process of the app.
     */
    private void initXiaomiPush() {
        Log.e(TAG, "oncreate xiaoMiInit");
        if (isMainProcess()) {
            MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        }
        // The logger below is installed in every process, and both log overloads forward to
        // Log.d under TAG.
        Logger.setLogger(this, new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }
        });
    }

    /**
     * Matches this pid against the running-process list and requires the process name to equal the
     * package name, which is the default main-process name; a secondary process with a different
     * name gets false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized so concurrent callers create at most one thread; the caller then blocks until
     * the thread's run has built its handler, which the thread's cross-thread methods need before
     * they can post messages.
     */
    public synchronized void startLiveThread() {
        if (mLiveThread == null) {
            mLiveThread = new LiveEngineThread(getApplicationContext());
            mLiveThread.start();
            mLiveThread.waitForJoined();
        }
    }

    public void addRtcHandler(BaseEngineEventHandlerActivity handler) {
        rtcCallbacks.addHandler(handler);
    }

    /**
     * Clears session state first, then starts WelcomeActivity_ and finishes every tracked activity
     * that is not yet destroyed and is not a WelcomeActivity instance.
     */
    public void logout(Context context) {
        logoutInternal();
        Intent intent = new Intent(context,
                WelcomeActivity_.class);
        context.startActivity(intent);
        for (Activity activity : AgoraApplication.getInstance().getActivities()) {
            if (!activity.isDestroyed()) {
                if (!(activity instanceof WelcomeActivity)) {
                    activity.finish();
                }
            }
        }
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // during the rest of startup.
        super.attachBaseContext(base);
        // multi dex init
        MultiDex.install(this);
    }

    public synchronized LiveEngineThread getLiveThread() {
        return mLiveThread;
    }

    public void addSignalHandler(BaseEngineEventHandlerActivity handler) {
        signalCallbacks.addHandler(handler);
    }

    public ArrayList<Activity> getActivities() {
        return activities;
    }

    /**
     * The engine is created once, but callbackSet is reapplied on every call, so the engine keeps
     * reporting to signalCallbacks.
     */
    public AgoraAPIOnlySignal getSignalEngine() {
        if (signalEngine == null) {
            signalEngine = AgoraAPI.getInstance(getApplicationContext(), "YOUR_AGORA_APP_ID");
        }
        signalEngine.callbackSet(signalCallbacks);
        return signalEngine;
    }

    /**
     * Creates the engine with rtcCallbacks and logs to agorasdk.log in the external files dir. Any
     * exception is swallowed, so the result can be null if creation failed, or an engine without
     * that log path if only the log setup failed.
     */
    public RtcEngine getRtcEngine() {
        try {
            if (mRtcEngine == null) {
                mRtcEngine = RtcEngine.create(getApplicationContext(), "YOUR_AGORA_APP_ID", rtcCallbacks);
                String logFile = getApplicationContext().getExternalFilesDir(null).toString();
                mRtcEngine.setLogFile(logFile + "/agorasdk.log");
            }
        } catch (Exception ignored) {
        }
        return mRtcEngine;
    }

    /**
     * 更新推送别名
     */
    public void updatePushAliases() {
        // Records the logged-in status, then unsets every alias the push client reports and sets
        // the current child account as the alias; the two logs show the alias list before and
        // after.
        Preference.setLoginStatus("LOGIN_STATUS_LOGIN");
        String name = Preference.childAccount.get();
        ArrayList<String> aliasList;
        aliasList = (ArrayList<String>) MiPushClient.getAllAlias(this);
        Log.e(TAG, "111 MiPushClient.setAlias  all alias = " + aliasList.toString());
        for (String s : aliasList) {
            MiPushClient.unsetAlias(this, s, null);
        }
        MiPushClient.setAlias(this, name, null);
        aliasList = (ArrayList<String>) MiPushClient.getAllAlias(this);
        Log.e(TAG, "222 MiPushClient.setAlias name = " + name + " all alias = " + aliasList.toString());
    }

    /**
     * Finishes the main activity if it is set, stops the message service, records logged-out
     * status, signs out through OneDriveManager and cancels the default notification and
     * notification 1002.
     */
    public void logoutInternal() {
        if (AgoraApplication.getInstance().getMainActivity() != null) {
            AgoraApplication.getInstance().getMainActivity().finish();
        }
        MessageServiceApi.stopService(AgoraApplication.appContext);
        Preference.setLoginStatus("LOGIN_STATUS_UNLOGIN");

        /*OneDrive登出*/
        OneDriveManager.getInstance().logout(this);

        NotificationHelper.cancelDefaultNotify(appContext);
        NotificationHelper.cancelNotify(appContext, 1002);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Drops the cached reference after destroying the engine, so getRtcEngine builds a new one
     * next time.
     */
    public void destroyRtcEngine() {
        RtcEngine.destroy();
        mRtcEngine = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The thread policy permits every operation, so main-thread disk or network access raises
        // no StrictMode violation.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        initXiaomiPush();

        instance = this;

        // Both holders must exist before getRtcEngine, getSignalEngine, addRtcHandler or
        // addSignalHandler is called.
        rtcCallbacks = new RtcCallbacks();
        signalCallbacks = new SignalCallbacks();

        registerNetReceiver();

        appContext = getApplicationContext();
        // A failure in PrefsUtil setup is only printed, and startup continues.
        try{
            PrefsUtil.getInstance(appContext);
        }catch (Exception e){
            e.printStackTrace();
        }

        AppInitializer.getInstance().init(this);

        // okGo
        OkGo.getInstance().init(this).setOkHttpClient(new OkHttpClient.Builder().build());

        x.Ext.init(this); // xUitils

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // onTerminate is not called on production devices, so this unregister runs only in
        // emulated process environments.
        unregisterNetReceiver();
    }
}
