/*
 * Runs RTC engine work on its own looper thread. run prepares the looper, creates LiveHandler,
 * sets up the shared engine and then sets joined, which waitForJoined polls. Each public operation
 * checks the calling thread: on this thread it does the work, otherwise it packs its arguments
 * into a message, and LiveHandler unpacks them and calls the same method again here. A
 * ChannelConfig shared with the EventDispatcher records uid, role, profile and channel. The YUV
 * enhancer starts after a join and stops on leave.
 */
package mivovik.openlive.channel;

import gallara.core.AgoraApplication;
import gallara.util.RequestSigner;

import mivovik.config.SdkConfig;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.SurfaceView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.videoprp.AgoraYuvEnhancer;

import java.io.File;
import java.util.Date;
import java.util.Random;

public class LiveEngineThread extends Thread {

    private final Context context;

    private final EventDispatcher dispatcher;

    /**
     * Created in run, so callers must wait for waitForJoined to return before any cross-thread
     * call posts to it.
     */
    private LiveHandler handler;

    /**
     * Set true at the end of run's setup and false by quitThread.
     */
    private boolean joined;

    private RtcEngine rtcEngine;

    /**
     * Non-null only while pre-processing runs; startPreProcess checks for null, so at most one
     * enhancer exists.
     */
    private AgoraYuvEnhancer yuvEnhancer = null;

    private ChannelConfig channelConfig;

    /**
     * Holds its thread through an owner reference that quitThread clears, after which
     * handleMessage ignores every message.
     */
    private static final class LiveHandler extends Handler {

        private LiveEngineThread owner;

        LiveHandler(LiveEngineThread liveEngineThread) {
            this.owner = liveEngineThread;
        }

        public void clearOwner() {
            this.owner = null;
        }

        @Override
        public void handleMessage(Message msg) {

            if (owner == null) {
                return;
            }

            // Each case casts msg.obj back to the shape its sender built: a one-element String
            // array with the uid in arg1 for join, a String for leave, {role, profile} for config
            // and {flag, view, uid} for preview.
            switch (msg.what) {

                case 4112: // 退出线程
                    owner.quitThread();
                    break;

                case 8208: // 加入频道
                    String[] data = (String[]) msg.obj;
                    owner.joinChannel(data[0], msg.arg1);
                    break;

                case 8209: // 离开频道
                    String channel = (String) msg.obj;
                    owner.leaveChannel(channel);
                    break;

                case 8210: // 设置角色与视频配置
                    Object[] args = (Object[]) msg.obj;
                    owner.configEngine((int) args[0], (int) args[1]);
                    break;

                case 8212: // 本地预览
                    Object[] previewArgs = (Object[]) msg.obj;
                    owner.preview((boolean) previewArgs[0], (SurfaceView) previewArgs[1], (int) previewArgs[2]);
                    break;

            }
        }
    }


    /**
     * Runs on the creating thread. It reads the saved uid, defaulting to 0, and shares
     * channelConfig with the dispatcher; the engine is first touched in run.
     */
    public LiveEngineThread(Context context) {
        this.context = context;
        channelConfig = new ChannelConfig();
        channelConfig.mUid = PreferenceManager.getDefaultSharedPreferences(context).getInt("pOCXx_uid", 0);
        this.dispatcher = new EventDispatcher(this.context, channelConfig);
    }

    /**
     * Fetches the application's shared engine each time and reapplies channel profile, video, log
     * path and dual-stream mode; a null engine throws here.
     */
    private RtcEngine setupRtcEngine() {
        rtcEngine = AgoraApplication.getInstance().getRtcEngine();
        rtcEngine.setChannelProfile(1);
        rtcEngine.enableVideo();

        rtcEngine.setLogFile(Environment.getExternalStorageDirectory()
                + File.separator + context.getPackageName() + "/log/" + "agora-rtc.log");

        rtcEngine.enableDualStreamMode(true); // 允许双流模式
        return rtcEngine;
    }

    /**
     * Polls every 20 ms; an interrupt is printed and the loop keeps going, so it returns only once
     * joined is true.
     */
    public final void waitForJoined() {
        while (!joined) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On this thread it reruns engine setup, stores role and profile, then applies the profile
     * with the flag true and the role with an empty string.
     */
    public final void configEngine(int role, int profile) {
        if (currentThread() != this) {
            Message envelop = new Message();
            envelop.what = 8210;
            envelop.obj = new Object[]{role, profile};
            handler.sendMessage(envelop);
        } else {
            setupRtcEngine();
            channelConfig.mClientRole = role;
            channelConfig.videoProfile = profile;

            rtcEngine.setVideoProfile(channelConfig.videoProfile, true);
            rtcEngine.setClientRole(role, "");
        }
    }

    /**
     * The engine may be null if setup never ran; pre-processing is stopped and the channel name
     * cleared either way.
     */
    public final void leaveChannel(String channelName) {
        if (currentThread() != this) {
            Message envelop = new Message();
            envelop.what = 8209;
            envelop.obj = channelName;
            handler.sendMessage(envelop);
        } else {
            if (rtcEngine != null) {
                rtcEngine.leaveChannel();
            }
            stopPreProcess();
            int role = channelConfig.mClientRole;
            channelConfig.clearChannelName();
        }
    }

    /**
     * Signs a key from app id, certificate, channel, Unix seconds, a random int and the uid; if
     * signing throws, the empty key is used. Example: 1,234,567 ms gives ts 1,234. It joins on the
     * application's cached engine, then records the channel and may start pre-processing.
     */
    public final void joinChannel(String channelName, int uid) {
        if (currentThread() != this) {
            Message envelop = new Message();
            envelop.what = 8208;
            envelop.obj = new String[]{channelName};
            envelop.arg1 = uid;
            handler.sendMessage(envelop);
        } else {
            rtcEngine = setupRtcEngine();
            String vendorKey = "";
            int ts = (int) (new Date().getTime() / (long) 1000);
            int r = new Random().nextInt();
            int uid2 = uid;
            try {
                vendorKey = RequestSigner.sign("YOUR_AGORA_APP_ID",
                        "YOUR_AGORA_APP_CERTIFICATE", channelName, ts, r, uid2, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AgoraApplication.getInstance().getRtcEngine().joinChannel(vendorKey, channelName, "OpenLive", uid2);

            channelConfig.mChannel = channelName;
            startPreProcess();
        }
    }

    /**
     * true binds the view to localUid in hidden render mode and starts preview; false only stops
     * the preview.
     */
    public final void preview(boolean setOrResetVio, SurfaceView view, int localUid) {
        if (currentThread() != this) {
            Message envelop = new Message();
            envelop.what = 8212;
            envelop.obj = new Object[]{setOrResetVio, view, localUid};
            handler.sendMessage(envelop);
        } else {
            rtcEngine = setupRtcEngine();
            if (setOrResetVio) {
                VideoCanvas vc = new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, localUid);
                rtcEngine.setupLocalVideo(vc);
                rtcEngine.startPreview();
            } else {
                rtcEngine.stopPreview();
            }
        }
    }

    /**
     * Starts only if the role is 1, SdkConfig enables pre-processing and no enhancer is running;
     * both factors come from SdkConfig.
     */
    public final void startPreProcess() {
        if (channelConfig.mClientRole == 1 &&
                SdkConfig.preProcessEnabled && yuvEnhancer == null) {
            yuvEnhancer = new AgoraYuvEnhancer(context);
            yuvEnhancer.SetLighteningFactor(SdkConfig.lighteningFactor);
            yuvEnhancer.SetSmoothnessFactor(SdkConfig.smoothnessFactor);
            yuvEnhancer.StartPreProcess();
        }
    }

    /**
     * Clearing the reference lets a later startPreProcess build a fresh enhancer.
     */
    public final void stopPreProcess() {
        if (yuvEnhancer != null) {
            yuvEnhancer.StopPreProcess();
            yuvEnhancer = null;
        }
    }

    public final ChannelConfig getEngineConfig() {
        return channelConfig;
    }

    public EventDispatcher getEventHandler() {
        return dispatcher;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * On this thread: clears joined and the enhancer reference, quits the looper, then detaches
     * the handler's owner so any later message is ignored.
     */
    public final void quitThread() {
        if (currentThread() != this) {
            handler.sendEmptyMessage(4112);
        } else {
            joined = false;
            yuvEnhancer = null; // for GC
            Looper.myLooper().quit();
            handler.clearOwner();
        }
    }

    /**
     * The handler is created before joined is set, so by the time waitForJoined returns, other
     * threads can post; loop blocks until quitThread quits the looper.
     */
    @Override
    public void run() {
        Looper.prepare();
        handler = new LiveHandler(this);

        setupRtcEngine();

        joined = true;
        Looper.loop();
    }
}
