package gallara.ui;

import gallara.agroabase.BaseEngineEventHandlerActivity;
import gallara.config.AppConstants;
import gallara.core.AgoraApplication;
import gallara.media.MediaPlayerManager;
import gallara.propeller.preprocessing.VideoPreProcessing;
import gallara.util.LogUtil;
import gallara.util.RequestSigner;
import gallara.util.ToastHelper;
import gallara.util.AppState.Settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvavik.phone.MainActivity_;
import com.pelvavik.phone.R;
import com.pelvavik.phone.bean.AgoraInstantBean;
import com.pelvavik.phone.util.ConnectionUtil;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.HomeWatcher;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.NotificationHelper;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.StorageUtil;
import com.pelvavik.phone.util.ThreadUtils;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.message.MessageServiceApi;

import io.agora.AgoraAPIOnlySignal;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one video call. It either calls curr_other_account or takes the invitation from the
 * intent extras when cometype is 1. The RTC and signalling engines come from AgoraApplication.
 */
public class ChannelActivity extends BaseEngineEventHandlerActivity implements View.OnClickListener, HomeWatcher.HomeWatcherListener {
    final int MEDIA_TYPE_IMAGE = 1;
    final int MEDIA_TYPE_VIDEO = 2;

    private final String TAG = ChannelActivity.class.getSimpleName();
    private LinearLayout callOutLayout;
    private LinearLayout callInLayout;
    /**
     * 本机 视频视图
     */
    private SurfaceView mLocalView;
    /**
     * 远端 视频视图
     */
    private SurfaceView mRemotView;

    private TextView tipTv;
    private EditText channelEdit;
    private ImageView callBtn;
    private ImageView acceptCallBtn;
    private ImageView endCallBtn;
    private View view_call_division;
    private LinearLayout remoteUserContainer;

    private CheckBox muter;
    private CheckBox switcher;
    private Button btnTakePhoto;
    private int remoteUId;
    private final int MSG_TO_CLOSE_ACT = 1;
    private final int MSG_TO_PERMOSSION_DIALOG = 2;
    private final int MSG_TO_SEND_TAKEPHOTO = 3;
    private final int MSG_TO_INSTANT_RESULT = 4;
    private final int MSG_TO_BTN_TAKEPHOTO_STATE = 5;
    private final int MSG_TOAST = 6;
    private static boolean flagAct = false;
    private CallEventReceiver myNetReceiver;
    private int audioState;

    int reTryConnectionTime = 0;

    private void cancelCallIn() {
        this.log("-->cancelCallIn-->>end btn remoteAccount = " + this.remoteAccount + "remoteChannelId : " + this.remoteChannelId);
    }

    /**
     * Requests only the permissions still denied, under code 321. Nothing is requested when all
     * are granted. The PermissionChecker value is only logged.
     */
    private void checkAndRequestPer(String[] permissions) {
        List<String> outList = null;
        for (String permission : permissions) {
            int compatResult = ContextCompat.checkSelfPermission(this, permission);
            log("-----------checkAndRequestPer:" + permission + ",compatResult:" + compatResult + ",checkerResult:" +
                    PermissionChecker.checkSelfPermission(this, permission) + "------");
            if (compatResult == PackageManager.PERMISSION_DENIED) {
                if (outList == null) {
                    outList = new ArrayList<>();
                }
                outList.add(permission);
            }
        }
        if (outList != null && !outList.isEmpty()) {
            ActivityCompat.requestPermissions(this, outList.toArray(new String[]{}), 321);
        }
    }

    /**
     * Offline, only a toast is shown and no command is sent.
     */
    private void control(final String command) {
        if (!NetworkUtil.isConnected(context)) {    // 如果网络没有连接
            gallara.util.ToastUtil.showToast("" + getString(R.string.net_not_connect));
            Logger.error(TAG, "" + getString(R.string.net_not_connect));
            return;
        }

        boolean result = MessageServiceApi.instance().remoteControl(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(String json) {
                Logger.error(TAG, "--control-->>>json:" + json);
                Logger.error(TAG, "--control-->>>currentThread:" + Thread.currentThread().getName());
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code;
                    code = jsonObject.getInt("code");
                    // A nonzero code only records the stop status as "0" for the stop command. A
                    // zero code, or a reply that is not JSON, shows the try-later toast unless the
                    // activity is destroyed.
                    if (code != 0) {
                        if (Constants.Commands.stopCommand.equals(command)) {
                            Preference.remoteControlStopStatus.save("0");
                        }
                    } else {
                        if (!onDestoryFlag) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, getString(R.string.message_server_buy_try_later)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!onDestoryFlag) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, getString(R.string.message_server_buy_try_later)));
                    }
                }
            }
        }, command);
        if (!result) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, getString(R.string.message_server_buy_try_later)));
        }
        // Set as soon as the request is issued, whatever the reply.
        if (!Constants.Commands.stopCommand.equals(command)) {
            Preference.remoteControlStopStatus.save("1");
        }
    }

    /**
     * A java.util.Timer cannot be rescheduled once cancelled, and a TimerTask can be scheduled
     * only once. So this may run at most once for each activity instance.
     */
    private synchronized void countTimeForInitiativeCall() {
        this.log(">>>>>>>>>>>>>>countTimeForInitiativeCall>>>");
        this.mTimer.schedule(this.mTimerTask, 0, 1000);
    }

    /**
     * Does nothing at all while ConnectionUtil.isRapidCall() is true. The peer is told only when a
     * remote account is set: the cometype 1 path refuses, every other path ends the invitation.
     */
    private void endCallOrHangup() {
        Logger.error(TAG, "-->>>endCallOrHangup>>>>>cometype：" + cometype);
        if (!ConnectionUtil.isRapidCall()) {
            this.log("end btn remoteAccount = " + this.remoteAccount + ",remoteChannelId : " + this.remoteChannelId);
            if (!TextUtils.isEmpty(this.remoteAccount)) {
                if (this.cometype == 1) {
                    this.loginEngine.channelInviteRefuse(this.remoteChannelId, this.remoteAccount, 0);
                } else {
                    this.loginEngine.channelInviteEnd(this.remoteChannelId, this.remoteAccount, 0);
                }
            }
            this.leaveChannel();
            // Setting callOutDelay off -1 lets a later showCallOut start its countdown.
            this.callOutDelay = 0;
            stopMediaplayer();
            this.myFinish();
        }
    }

    private int cometype;
    private String remoteAccount;
    private String remoteChannelId;
    private RelativeLayout rl_control;
    private int WIDTH = 0;
    private int HEIGHT = 0;

    private VideoPreProcessing mVideoPreProcessing;
    private Handler mHandler;
    private AudioManager audioManager;

    private boolean videoSwitchState = true; //在切换模式中的用户应保持此变量同步,true表示默认状态
    private int mRemoteUserViewWidth = 0; //非全屏模式下,小窗口的宽度,默认为0,可手动设置为全局变量
    /**
     * -1 means no countdown has run yet, and showCallOut skips its timer until this changes.
     */
    private int callOutDelay = -1;

    private long mLastCallTime = 0;
    private boolean alreadyAccept = false;
    private AlertDialog alertDialog;
    RtcEngine rtcEngine;
    AgoraAPIOnlySignal loginEngine;
    private RelativeLayout.LayoutParams layoutParamsRUC;
    private HomeWatcher mHomeWatcher;
    private boolean isMonitorModel = false;
    private long TIME_UNTURNON_WAIT = 2 * 60 * 1000;
    private long timeStart;
    private String currOtherAccount;
    private final String ACTION_HEADSET_PLUS = "android.intent.action.HEADSET_PLUG";
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private AtomicInteger countTimerAi = new AtomicInteger(0);
    private Timer mTimer = new Timer();
    private String channelId;
    /**
     * Fires once a second, starting right away. getAndAdd returns the old value, so the first run
     * sees 0 and the run that sees 15 (about 15 s in) shows the timeout toast and hangs up.
     * onUserJoined cancels the timer and resets the count to 0. onDestroy and
     * onInviteRefusedByPeer read the count later.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            int count = countTimerAi.getAndAdd(1);
            log("-----------mTimerTask---run()---count:" + count);
            if (count >= 15) {
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        String timeoutTip = getString(R.string.err_timeout);
                        if (isMonitorModel) {
                            ToastUtil.showCenterToast(null, getString(R.string.invite_failed_for_monitor, timeoutTip));
                        } else {
                            ToastUtil.showCenterToast(null, getString(R.string.invite_failed, timeoutTip));
                        }
                        endCallOrHangup();
                    }
                });
                mTimer.cancel();
            }
        }
    };
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };
    private DialogInterface.OnClickListener toPermissionListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
            intent.setData(packageURI);
            ChannelActivity.this.startActivity(intent);
        }
    };

    private void initVariable() {
        cometype = getIntent().getIntExtra("Come_Type", -1);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        flagAct = true;
        onDestoryFlag = false;
        strPermissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        // Bound to the main looper, so messages posted from signalling, RTC or timer threads
        // update views on the UI thread.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                com.pelvavik.phone.log.LogUtil.logInfo(TAG, "mHandler:" + msg.what);
                switch (msg.what) {
                    // Posted 120000 ms after an outgoing non-monitor call starts. It is removed
                    // when the tracked remote uid's first frame is decoded, or when remote audio
                    // is unmuted.
                    case MSG_TO_CLOSE_ACT:
                        finish();
                        ToastUtil.showTextToast(getString(R.string.str_mabe_not_nextto_pelvavik));
                        break;
                    case MSG_TO_PERMOSSION_DIALOG:
                        if (msg.obj != null) {
                            String content = (String) msg.obj;
                            if (!TextUtils.isEmpty(content)) {
                                startPermissionDialog(content);
                            }
                        }
                        break;
                    case MSG_TO_SEND_TAKEPHOTO:
                        break;
                    case MSG_TO_INSTANT_RESULT:
                        // Cancels the 5 s fallback posted by sendTakePhotoOrder and re-enables the
                        // photo button at once, since the reply has arrived.
                        mHandler.removeMessages(MSG_TO_BTN_TAKEPHOTO_STATE);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_TO_BTN_TAKEPHOTO_STATE, true));
                        if (msg.obj != null && (msg.obj instanceof AgoraInstantBean)) {
                            AgoraInstantBean message = (AgoraInstantBean) msg.obj;
                            gallara.util.ToastUtil.showToast(message.getContent());
                        }
                        break;
                    case MSG_TO_BTN_TAKEPHOTO_STATE:
                        // obj must be a Boolean. Every sender here posts true or false.
                        boolean state = (boolean) msg.obj;
                        if (btnTakePhoto != null) {
                            btnTakePhoto.setClickable(state);
                            // Selected is kept as the inverse of clickable, so the button shows as
                            // selected exactly while it is disabled.
                            btnTakePhoto.setSelected(!state);
                        }
                        break;
                    case MSG_TOAST:
                        String content = (String) msg.obj;
                        if (!TextUtils.isEmpty(content)) {
                            gallara.util.ToastUtil.showToast(content);
                        }
                        break;
                }
                return false;
            }
        });
        isMonitorModel = getIntent().getBooleanExtra("Monitor", false);
        currOtherAccount = getIntent().getStringExtra("curr_other_account");
        mediaPlayerManager = new MediaPlayerManager();
        mediaPlayerManager.init(this, R.raw.video_call);
        // 80 dp converted to pixels, for example 240 px at density 3.0.
        mRemoteUserViewWidth = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

    }

    private void initView() {
        this.tipTv = (TextView) findViewById(R.id.tip_tv);
        this.channelEdit = (EditText) this.findViewById(R.id.send_to_edit);
        tipTv.setText(String.format(getString(R.string.own_num), "" + currOtherAccount));
        this.callInLayout = (LinearLayout) this.findViewById(R.id.call_in_layout);
        this.callOutLayout = (LinearLayout) this.findViewById(R.id.call_out_layout);
        this.remoteUserContainer = (LinearLayout) this.findViewById(R.id.user_remote_views);

        this.callBtn = (ImageView) this.findViewById(R.id.call_out_btn);
        this.acceptCallBtn = (ImageView) this.findViewById(R.id.accept_call_btn);
        this.endCallBtn = (ImageView) this.findViewById(R.id.end_call_btn);
        btnTakePhoto = (Button) this.findViewById(R.id.btn_take_photo);
        view_call_division = this.findViewById(R.id.view_call_division);

        muter = (CheckBox) this.findViewById(R.id.muter);
        switcher = (CheckBox) this.findViewById(R.id.camera_switcher);

        muter.setBackgroundResource(R.drawable.unmute);
        switcher.setBackgroundResource(R.drawable.rotate);

        muter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                rtcEngine.muteLocalAudioStream(ischeck);
                compoundButton.setBackgroundResource(ischeck ? R.drawable.mute : R.drawable.unmute);
            }
        });

        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                rtcEngine.switchCamera();
                compoundButton.setBackgroundResource(R.drawable.rotate);
            }
        });

        muter.setChecked(false);
        switcher.setChecked(false);

        this.callBtn = (ImageView) this.findViewById(R.id.call_out_btn);
        callBtn.setOnClickListener(this);
        this.acceptCallBtn = (ImageView) this.findViewById(R.id.accept_call_btn);
        acceptCallBtn.setOnClickListener(this);
        this.endCallBtn = (ImageView) this.findViewById(R.id.end_call_btn);
        endCallBtn.setOnClickListener(this);
        this.remoteUserContainer.setOnClickListener(this);
        rl_control = (RelativeLayout) findViewById(R.id.rl_control);
        findViewById(R.id.control_left).setOnClickListener(this);
        findViewById(R.id.control_forward).setOnClickListener(this);
        findViewById(R.id.control_right).setOnClickListener(this);
        findViewById(R.id.control_back).setOnClickListener(this);
        findViewById(R.id.control_stop).setOnClickListener(this);
    }

    private void invitedToJoinChannelAndChangeViewToCanAccepted() {
        log("-->>invitedToJoinChannelAndChangeViewToCanAccepted-->loginEngine 收到邀请");
        // Runs only while no remote identity is set. showCallOut in onCreate has just cleared it,
        // so the first pass always proceeds.
        if (TextUtils.isEmpty(this.remoteAccount)) {
            String channelID = getIntent().getStringExtra("channel_ID");
            String account = getIntent().getStringExtra("account");
            initRemote(channelID, account);
            // The invitation is accepted at signalling level right away. showCallIn then mutes
            // local video until the user presses accept.
            loginEngine.channelInviteAccept(channelID, account, 0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rtcEngine.muteLocalVideoStream(false);
                    joinChannel(remoteChannelId);
                    Settings.channelId = remoteChannelId;
                    showCallIn();
                    // Uid 0 is a placeholder. The real remote uid is bound later by
                    // onClick(accept) or the first decoded frame.
                    initRemoteView(0);
                }
            });
        }
    }

    /**
     * Static, so it is shared by all instances. It is true from initVariable until onDestroy.
     */
    public static boolean isFlagAct() {
        return flagAct;
    }

    private boolean onDestoryFlag;

    /**
     * The channel name is the child account, with "_Monitor" appended in monitor mode; for example
     * "abc" becomes "abc_Monitor". An empty account only shows a toast.
     */
    private void myCallToNum(final String account) {
        channelId = Preference.childAccount.get();
        if (isMonitorModel) {
            channelId = channelId + "_Monitor";
        }
        this.log("-->>myCallToNum-->>>>>channelId：" + channelId);
        this.log("-->>myCallToNum-->>>>>currOtherAccount：" + account);
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
        } else {
            this.initBtnState();
            this.callOutLayout.setVisibility(View.GONE);
            this.callInLayout.setVisibility(View.VISIBLE);
            this.acceptCallBtn.setVisibility(View.GONE);
            this.view_call_division.setVisibility(View.GONE);
            this.channelEdit.setVisibility(View.GONE);
            if (isMonitorModel) {
                tipTv.setText(getString(R.string.prepare_monitor_tip, account));
            } else {
                tipTv.setText(getString(R.string.calling_tip, account));
            }
            // Any previous channel is left before joining, so the engine is in one channel at a
            // time.
            this.leaveChannel();
            this.joinChannel(channelId);
            this.initRemote(channelId, account);
            Settings.channelId = channelId;
            this.loginEngine.channelInviteUser(channelId, account, 0);
        }
    }

    private void myFinish() {
        log("myFinish()--->");
        finish();
    }

    private void preJoinChannel() {
        this.ensureLocalViewIsCreated();
        this.rtcEngine.startPreview();
    }

    private void registerBro() {
        if (myNetReceiver == null) {
            myNetReceiver = new CallEventReceiver();
        }
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("NetUnConnected");
        myIntentFilter.addAction(ACTION_HEADSET_PLUS);
        // ACTION_HEADSET_PLUG is a sticky broadcast. Registering delivers the current headset
        // state at once, so audioState is set before any call is accepted.
        registerReceiver(myNetReceiver, myIntentFilter);
    }

    private void screenShot() {
        screenshotWithNativeYUV420sp();
    }

    private void screenShotTest() {
        // 获取屏幕  
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
        View dView = getWindow().getDecorView().getRootView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bitmap = dView.getDrawingCache();
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String filename = dirPath + "/all_screen.png";
        FileOutputStream os;
        try {
            os = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
            Toast toast = Toast.makeText(this, "截屏成功,请在相册目录下(" + filename + ")查看", Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            Logger.debug(TAG, e.toString());
        }
    }

    private void screenShotTest01() {

    }

    private void screenShotView(View view) {
        // 获取屏幕  
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String filename = dirPath + "/view_screen.png";
        FileOutputStream os;
        try {
            os = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
            Toast toast = Toast.makeText(this, "截屏成功,请在相册目录下(" + filename + ")查看", Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            Logger.debug(TAG, e.toString());
        }
    }

    private void screenShotWithInstacapture() {
    }

    private void screenshotWithNativeYUV420sp() {
        Logger.debug(TAG, "screenshotWithNativeYUV420sp>>>: ");
        //检查SD卡状态
        if (Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())) {
            long availableSize = StorageUtil.getAvailableSize();
            if (availableSize < 5) {
                ToastUtil.showTextToast(getString(R.string.current_sd_space_free_unenough));
            } else {
                // The data must have exactly 10 entries, of which only the first two (width,
                // height) are used. The fields are read later on the background thread.
                int[] data = mVideoPreProcessing.getVideoData();
                if (data != null && data.length == 10) {
                    WIDTH = data[0];
                    HEIGHT = data[1];
                    Logger.debug(TAG, "screenshotWithNativeYUV420sp>>>WIDTH: " + WIDTH + ",HEIGHT:" + HEIGHT);
                    saveNV21DataToImage(mVideoPreProcessing.getYuvBuffer());
                }
            }
        } else {
            ToastUtil.showTextToast(getString(R.string.current_sd_unmounted));
        }

    }

    /**
     * Sends a type-1 instant message to the remote account and disables the photo button. The
     * button comes back after TIME_TAKEPHOTO_DELAY (5000 ms), or earlier when a type-2 reply
     * arrives.
     */
    private void sendTakePhotoOrder() {
        com.pelvavik.phone.log.LogUtil.logInfo(TAG, "messageInstantSend remoteAccount:" + remoteAccount);
        loginEngine.messageInstantSend(remoteAccount, 0, new AgoraInstantBean("", 1).toString(), "");
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TO_BTN_TAKEPHOTO_STATE, false));
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TO_BTN_TAKEPHOTO_STATE, true), TIME_TAKEPHOTO_DELAY);
    }

    /**
     * Monitor mode mutes local video instead of enabling video.
     */
    private void setupRtcEngine() {
        rtcEngine = ((AgoraApplication) getApplication()).getRtcEngine();
        loginEngine = ((AgoraApplication) getApplication()).getSignalEngine();
        ((AgoraApplication) getApplication()).addRtcHandler(this);
        ((AgoraApplication) getApplication()).addSignalHandler(this);
        log("login callback :" + loginEngine.callbackGet().toString());
        if (isMonitorModel) {
            rtcEngine.muteLocalVideoStream(true);
        } else {
            rtcEngine.enableVideo();
        }
    }

    /**
     * Shows the incoming screen: local video stays muted and remote video unmuted, the small
     * window is collapsed and the ringtone starts.
     */
    private void showCallIn() {
        this.callOutLayout.setVisibility(View.GONE);
        this.callInLayout.setVisibility(View.VISIBLE);
        this.muter.setVisibility(View.GONE);
        this.switcher.setVisibility(View.GONE);
        this.channelEdit.setVisibility(View.GONE);
        tipTv.setText(String.format(getString(R.string.accept_call_tip), "" + remoteAccount));
        this.setRemoteUserViewVisibility(false);
        this.acceptCallBtn.setVisibility(View.VISIBLE);
        this.endCallBtn.setVisibility(View.VISIBLE);
        this.view_call_division.setVisibility(View.VISIBLE);
        rtcEngine.muteLocalVideoStream(true);
        rtcEngine.muteAllRemoteVideoStreams(false);
        mediaPlayerManager.play();
    }

    private void showCallOut() {
        showCallOut(false);
    }

    private void showCallOut(boolean showRemote) {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (callOutDelay > 0) {
                    callOutDelay--;
                } else {
                    timer.cancel();
                }
            }
        };
        // The countdown starts only after callOutDelay has left its initial -1, which
        // endCallOrHangup and onUserOffline do by setting it to 0. It then runs from 15 down to 0
        // at one step a second, and the timer cancels itself at 0.
        if (callOutDelay != -1) {
            callOutDelay = 15;
            timer.schedule(timerTask, 0, 1000);
        }
        FrameLayout localContainer = (FrameLayout) findViewById(R.id.user_local_view);
        localContainer.removeAllViews();
        localContainer.setBackgroundResource(R.drawable.ic_room_bg);
        stopMediaplayer();

        // Video is disabled and then enabled again by ensureLocalViewIsCreated below, so the
        // call-out screen still shows a local preview.
        rtcEngine.disableVideo();
        rtcEngine.muteLocalVideoStream(false);
        rtcEngine.muteAllRemoteVideoStreams(false);
        this.callOutLayout.setVisibility(View.VISIBLE);
        this.callInLayout.setVisibility(View.GONE);
        clearBtnState();
        channelEdit.setVisibility(View.VISIBLE);
        tipTv.setText(String.format(getString(R.string.call_to), currOtherAccount));
        ensureLocalViewIsCreated();
        rtcEngine.startPreview();
        // Clearing the remote identity here means a later endCallOrHangup sends no refuse or end
        // to a peer.
        clearRemote();
    }

    /**
     * Authority "0" hides both the movement controls and the photo button.
     */
    private void showControlView() {
        if (Preference.authority.get().equals("0")) {
            rl_control.setVisibility(View.GONE);
            btnTakePhoto.setVisibility(View.GONE);
        } else {
            rl_control.setVisibility(View.VISIBLE);
            btnTakePhoto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One dialog instance is reused, and a message arriving while it shows is dropped.
     * onError(101) only builds its own dialog when this field is still null, so whichever runs
     * first decides the dialog.
     */
    private void startPermissionDialog(String contents) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.setMessage(contents);
            alertDialog.setCancelable(false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.str_toset), toPermissionListener);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), cancelListener);
            alertDialog.show();
        }
    }

    private MediaPlayerManager mediaPlayerManager;

    private void stopMediaplayer() {
        com.pelvavik.phone.log.LogUtil.logInfo(TAG, "stopMediaplayer:" + (mediaPlayerManager != null ? mediaPlayerManager.isPlaying() : null));
        if (mediaPlayerManager != null && mediaPlayerManager.isPlaying()) {
            mediaPlayerManager.stop();
        }
    }

    private void switchUserViewForVideoDecodedExpand(final int uid) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Every path except cometype 1 goes landscape and shows the controls here. The
                // cometype 1 path does so in the accept button handler instead.
                if (ChannelActivity.this.cometype != 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    showControlView();
                }
                initRemoteView(uid);
                ((TextView) findViewById(R.id.app_notification)).setText("");
                setRemoteUserViewVisibility(true);
                log("set tip and switch");
                tipTv.setText("");

                // Forced to true so that switchVideo below always swaps to the same layout: local
                // camera in the small remote surface, remote video in the full local container.
                videoSwitchState = true;

                switchVideo();
            }
        });
    }

    private void triggerNativeCallback() {
        if (mVideoPreProcessing == null) {
            mVideoPreProcessing = new VideoPreProcessing();
        }
        mVideoPreProcessing.enablePreProcessing(true);

    }

    private void unRegisterBroadcastReceiver() {
        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);
        }
    }

    void clearBtnState() {
        this.muter.setVisibility(View.GONE);
        this.switcher.setVisibility(View.GONE);
        this.remoteUserContainer.setVisibility(View.GONE);
    }

    void clearRemote() {
        this.remoteChannelId = "";
        this.remoteAccount = "";
    }

    /**
     * The local renderer surface is created once and reused. It is re-added at full size after
     * clearing the container.
     */
    void ensureLocalViewIsCreated() {
        FrameLayout localContainer = (FrameLayout) findViewById(R.id.user_local_view);
        if (this.mLocalView == null) {
            mLocalView = RtcEngine.CreateRendererView(this.getApplicationContext());
        }
        localContainer.removeAllViews();
        localContainer.addView(this.mLocalView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.rtcEngine.enableVideo();
        this.rtcEngine.setupLocalVideo(new VideoCanvas(this.mLocalView));
        mLocalView.invalidate();
    }

    /**
     * Returns null when the directory cannot be created or the type is neither image nor video.
     * Names carry the time down to milliseconds.
     */
    public File getOutputMediaFile(int type) {
        Logger.debug(TAG, TAG + ">>>getOutputMediaFile()>>>type: " + type);
        File mediaFile = null;
        File mediaStorageDir = new File(Constants.Dirs.screenshotDir);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Logger.error(TAG, "getOutputMediaFile()>>>>can't makedir for imagefile");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            } else {
                return mediaFile;
            }
            Logger.debug(TAG, ">>>getOutputMediaFile>>>" + mediaFile.getAbsolutePath());
        }
        return mediaFile;
    }

    void initBtnState() {
        if (!isMonitorModel) {
            this.remoteUserContainer.setVisibility(View.VISIBLE);
            this.muter.setVisibility(View.VISIBLE);
            this.switcher.setVisibility(View.VISIBLE);

        }
    }

    void initRemote(String channelId, String remoteAccount) {
        this.remoteChannelId = channelId;
        this.remoteAccount = remoteAccount;
    }

    /**
     * The container keeps at most one remote view, since it is cleared first. A new renderer
     * surface is made on every call.
     */
    void initRemoteView(final int uid) {

        LayoutInflater inflater = getLayoutInflater();
        View remoteView = inflater.inflate(R.layout.viewlet_remote_user, null);
        // The id is abs(uid) so onUserOffline can find the view with the same abs(uid).
        remoteView.setId(Math.abs(uid));

        remoteUserContainer.removeAllViews();
        remoteUserContainer.addView(remoteView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout remoteContainer = (FrameLayout) remoteView.findViewById(R.id.viewlet_remote_video_user);
        remoteContainer.removeAllViews();
        remoteContainer.setTag(uid);

        this.mRemotView = RtcEngine.CreateRendererView(this.getApplicationContext());
        // Drawn over the local surface so the small remote window stays visible above the
        // full-size local view.
        this.mRemotView.setZOrderOnTop(true);
        this.mRemotView.setZOrderMediaOverlay(true);

        // Send video whenever SurfaceView is created.

        this.rtcEngine.enableVideo();

        // A negative return is retried once, 500 ms later, on the caller's looper. The result of
        // the retry is not checked.
        if (this.rtcEngine.setupRemoteVideo(new VideoCanvas(this.mRemotView, 3, uid)) < 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rtcEngine.setupRemoteVideo(new VideoCanvas(mRemotView, 3, uid));
                    mRemotView.invalidate();
                }
            }, 500);
        }

        remoteContainer.removeAllViews();
        remoteContainer.addView(mRemotView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The timestamp is Unix seconds truncated to int, with a fresh random int each call. The same
     * channelId goes to both the signalling join and the RTC join.
     */
    void joinChannel(String channelId) {
        this.channelId = channelId;
        this.log("joinChannel channelId : " + channelId);
        String signedToken = "";
        int timestamp = (int) (new Date().getTime() / 1000);
        int randomInt = new Random().nextInt();
        long expiredTime = AppConstants.LOCAL_UID;
        try {
            signedToken = RequestSigner.sign("YOUR_APP_ID", "YOUR_APP_CERTIFICATE", channelId, timestamp, randomInt, expiredTime, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The local canvas is set up before the RTC join, so the preview started after it has a
        // surface.
        this.ensureLocalViewIsCreated();
        this.loginEngine.channelJoin(channelId);
        this.rtcEngine.joinChannel(signedToken, channelId, "", AppConstants.LOCAL_UID);
        this.rtcEngine.startPreview();
    }

    /**
     * View changes are posted to the UI thread so this can be called from engine callbacks. The
     * engine calls run on the caller's thread. Resetting remoteUId lets the next onUserJoined
     * record a new uid.
     */
    void leaveChannel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remoteUserContainer.removeAllViews();
                setRemoteUserViewVisibility(false);
            }
        });
        remoteUId = 0;
        this.log("--leaveChannel()---->>>>channelId:" + channelId);
        this.loginEngine.channelLeave(channelId);
        this.rtcEngine.leaveChannel();
        this.rtcEngine.disableVideo();
        this.rtcEngine.stopPreview();
    }

    /**
     * 释放电源锁，恢复设备原状
     */
    public void lockScreen() {
        if (keyguardLock != null)
            keyguardLock.reenableKeyguard();
        if (wakeLock != null)
            wakeLock.release();
    }

    @Override
    public void onBackPressed() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        finish();
    }

    @Override
    public void onChannelJoinFailed(String channelID, int ecode) {
        super.onChannelJoinFailed(channelID, ecode);
        this.log("-->onChannelJoinFailed()--->> channelID: " + channelID + ",ecode" + ecode);
    }

    @Override
    public void onChannelJoined(String channelID) {
        this.log("--自己将收到回调->onChannelJoined()--->> channelID: " + channelID);
    }

    @Override
    public void onChannelUserJoined(String account, int uid) {
        super.onChannelUserJoined(account, uid);
        this.log("-->onChannelUserJoined()--->> account: " + account + ",uid" + uid);
    }

    @Override
    public void onChannelUserLeaved(String account, int uid) {
        LogUtil.debug(TAG, "onChannelUserLeaved--->>>>>>: account: " + account + ",uid:" + uid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_left:
                control("LEFT");
                break;
            case R.id.control_forward:
                control("FORWARD");
                break;
            case R.id.control_right:
                control("RIGHT");
                break;
            case R.id.control_back:
                control("BACK");
                break;
            case R.id.control_stop:
                control("STOP");
                break;
            case R.id.btn_take_photo:
                sendTakePhotoOrder();
                break;
            case R.id.call_out_btn:
                // Clicks within 1000 ms of the last counted one are ignored. elapsedRealtime is
                // monotonic, so clock changes do not affect it.
                long current = SystemClock.elapsedRealtime();
                if (current - mLastCallTime >= 1000) {
                    mLastCallTime = current;
                    Logger.error(TAG, "点击了:");
                }
                break;
            case R.id.end_call_btn:
                Logger.error(TAG, "-->>>end_call_btn");
                this.endCallOrHangup();
                break;
            case R.id.accept_call_btn:
                Logger.error(TAG, "accept_call_btn--->>>>点击了:");
                alreadyAccept = true;
                // Same rule as the headset receiver: the speaker is on only when the last plug
                // state was 0.
                audioManager.setSpeakerphoneOn((audioState != 0 ? Boolean.FALSE : Boolean.TRUE));
                if (!ConnectionUtil.isRapidCall()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    showControlView();
                    this.initBtnState();
                    this.acceptCallBtn.setVisibility(View.GONE);
                    this.view_call_division.setVisibility(View.GONE);
                    this.ensureLocalViewIsCreated();
                    initRemoteView(remoteUId);
                    // Set to true so that the delayed switchVideo flips it to false, the same end
                    // layout as switchUserViewForVideoDecodedExpand.
                    videoSwitchState = true;
                    switchVideoDelay();
                    this.setRemoteUserViewVisibility(true);
                    rtcEngine.enableVideo();
                    rtcEngine.muteLocalVideoStream(false);
                    rtcEngine.muteAllRemoteVideoStreams(false);
                    tipTv.setText("");
                    stopMediaplayer();
                    showControlView();
                }
                break;
            // Tapping the small window swaps the two surfaces, except during a rapid call.
            case R.id.user_remote_views:
                if (!ConnectionUtil.isRapidCall()) {
                    this.switchVideo();
                }
                break;
        }
    }

    private String[] strPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before setContentView so the call screen can show over the lock screen and wake
        // the display.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        super.onCreate(savedInstanceState);
        LogUtil.error(TAG, ">>>>>>>>>>onCreate();");
        this.setContentView(R.layout.activity_channel);
        // initVariable must run first: it fills strPermissions, mHandler and isMonitorModel, which
        // the next calls read. setupRtcEngine and initView must both run before showCallOut, which
        // uses the engine and the views.
        initVariable();
        checkAndRequestPer(strPermissions);
        this.setupRtcEngine();
        this.initView();
        this.registerBro();
        this.showCallOut();

        // The offline case goes through onError(104), which only writes the network-error notice.
        // Call setup continues.
        if (!gallara.util.NetworkUtil.isNetworkConnected(getApplicationContext())) {
            onError(104);
        }
        log("-----------Come_Type------:" + cometype);
        // cometype comes from the "Come_Type" extra, with -1 when absent. Only 1 takes the
        // invitation path. Otherwise a non-empty curr_other_account starts an outgoing call.
        if (cometype == 1) {
            wakeUpAndUnlock(context);
            rtcEngine.setEnableSpeakerphone(true);
            this.cancelCallIn();
            this.invitedToJoinChannelAndChangeViewToCanAccepted();
        } else if (!TextUtils.isEmpty(currOtherAccount)) {
            timeStart = System.currentTimeMillis();
            if (!isMonitorModel) {
                // TIME_UNTURNON_WAIT is 2 * 60 * 1000 = 120000 ms. Monitor mode never auto-closes
                // this way.
                this.mHandler.sendEmptyMessageDelayed(MSG_TO_CLOSE_ACT, TIME_UNTURNON_WAIT);
            }
            this.myCallToNum(currOtherAccount);
            countTimeForInitiativeCall();
        }
    }

    @Override
    protected void onDestroy() {
        NotificationHelper.cancelNotify(context, 1002);
        flagAct = false;
        lockScreen();
        log("onDestroy()>>>>>>>");
        mTimer.cancel();
        ((AgoraApplication) this.getApplication()).addRtcHandler(null);
        ((AgoraApplication) this.getApplication()).addSignalHandler(((AgoraApplication) this.getApplication()).getMainActivity());
        this.stopMediaplayer();
        this.leaveChannel();
        this.unRegisterBroadcastReceiver();
        // Set before control() so its reply callback does not post toasts to a handler that is
        // about to be cleared.
        onDestoryFlag = true;
        // Sends the stop command only when the count is 0. That is the case for the invitation
        // path, where the timer is never started, or once a user has joined.
        if (countTimerAi.get() == 0) {
            control(Constants.Commands.stopCommand);
        }
        if (isMonitorModel) {
            sendBroadcast(new Intent("Action_Monitor"));
        }
        // Dropped last, so the pending close, permission, toast and delayed photo-button messages
        // posted during teardown never run.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    /**
     * Synchronized with the other engine callbacks. Errors are ignored once finishing. Error 101
     * leads to a non-cancelable dialog that returns to MainActivity, 104 shows the network notice
     * and 1003 asks for camera permission.
     */
    @Override
    public synchronized void onError(int err) {
        log("--onError()---->>>>" + RtcEngine.getErrorDescription(err) + ",err:" + err);
        if (isFinishing()) {
            return;
        }
        if (101 == err) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (alertDialog == null) {
                        alertDialog = new AlertDialog.Builder(ChannelActivity.this)
                                .setCancelable(false)
                                .setMessage(getString(R.string.error_101))
                                .setPositiveButton(getString(R.string.error_confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                leaveChannel();
                                                Intent intent = new Intent(ChannelActivity.this, MainActivity_.class);
                                                // CLEAR_TOP together with REORDER_TO_FRONT brings an
                                                // existing MainActivity forward.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alertDialog.show();
                    }
                }
            });
        } else if (104 == err) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.app_notification)).setText(R.string.network_error);
                }
            });
        } else if (1003 == err) {//camer start fial
            mHandler.sendMessage(mHandler.obtainMessage(MSG_TO_PERMOSSION_DIALOG, getString(R.string.str_camera_fail_permission)));
        }
    }

    @Override
    public synchronized void onFirstRemoteVideoDecoded(int uID, int width, int height, int elapsed) {
        this.log("onFirstRemoteVideoDecoded: uid: " + uID + ", width: " + width + ", height: " + height);
        this.log("remote uid = " + this.remoteUId + "uid = " + uID);
        // Only the first joined uid (remoteUId) expands the view and cancels the auto-close.
        // Frames from other uids are ignored.
        if (this.remoteUId == uID) {
            mHandler.removeMessages(MSG_TO_CLOSE_ACT);
            this.switchUserViewForVideoDecodedExpand(uID);
        }
    }

    @Override
    public void onHomeLongPressed() {
        log("-----------onHomeLongPressed------");
    }

    /**
     * Notification id 1002 is cancelled in onDestroy.
     */
    @Override
    public void onHomePressed() {
        log("-----------onHomePressed------");
        if (NotificationHelper.canPostNotifications(context)) {
            if (isMonitorModel) {
                NotificationHelper.showNotify(context, ChannelActivity.class, 0, 1002, getString(R.string.tip_in_video_monitoring), getString(R.string.tip_in_video_monitoring),
                        getString(R.string.click_to_see), R.mipmap.applogo_b, 0, false, null);
            } else {
                NotificationHelper.showNotify(context, ChannelActivity.class, 0, 1002, getString(R.string.tip_in_videocalling), getString(R.string.tip_in_videocalling),
                        getString(R.string.click_to_see), R.mipmap.applogo_b, 0, false, null);
            }
        }
    }

    /**
     * The remote identity becomes the channel and account reported by the accepting side.
     */
    @Override
    public void onInviteAcceptedByPeer(String channelID, String account, int uid) {
        this.log("loginEngine onInviteAcceptedByPeer channelId: " + channelID + "account: " + account);
        this.initRemote(channelID, account);
        rtcEngine.muteLocalVideoStream(false);
        rtcEngine.muteAllRemoteVideoStreams(false);
    }

    @Override
    public void onInviteEndByMyself(String channelID, String account, int uid) {
        this.log("---->>onInviteEndByMyself");
    }

    /**
     * Returns to the call-out screen without finishing the activity.
     */
    @Override
    public void onInviteEndByPeer(String channelID, String account, int uid) {
        this.log("---onInviteEndByPeer>>loginEngine onInviteEndByPeer");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopMediaplayer();
                ToastHelper.showToast(ChannelActivity.this, getString(R.string.other_refuse_answer));
                ChannelActivity.this.clearRemote();
                ChannelActivity.this.leaveChannel();
                ChannelActivity.this.showCallOut();
            }
        });
    }

    /**
     * While this activity is up, every further invitation is refused.
     */
    @Override
    public void onInviteReceived(String channelID, String account, int uid) {
        log("onInviteReceived()--->loginEngine 收到邀请channelID:" + channelID + ",account:" + account + ",uid:" + uid);
        if (loginEngine != null) {
            loginEngine.channelInviteRefuse(channelID, account, 0);
        }
    }

    @Override
    public void onInviteRefusedByPeer(String channelID, String account, int uid) {
        super.onInviteRefusedByPeer(channelID, account, uid);
        this.log("---onInviteRefusedByPeer>>loginEngine 对方挂断了");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // By now the count is 0 if the timer never ran or a user joined. It is 1 to 5 if
                // the refusal came in the first few seconds of ringing. Refusals later than that
                // finish with no toast.
                if (countTimerAi.get() >= 1 && countTimerAi.get() <= 5) {
                    ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.other_in_call_or_under_monitor_dail_later));
                } else if (countTimerAi.get() == 0) {
                    ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.other_end_call));
                }
                ChannelActivity.this.myFinish();
            }
        });
    }

    /**
     * ecode 1002 and 1003 get their own messages and any other code the generic one. The code is
     * appended to the toast, and the activity then finishes.
     */
    @Override
    public void onInvitedFailed(String channelID, String account, int uid, final int ecode) {
        this.log("loginEngine onInvitedFailed  onInvitedFailed,ecode：" + ecode);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopMediaplayer();
                String erroTip;
                if (ecode == 1002) {
                    erroTip = getString(R.string.invite_failed_for_startcall);
                } else if (ecode == 1003) {
                    erroTip = getString(R.string.invite_failed_for_startcamera);
                } else {
                    erroTip = getString(R.string.invite_failed_for_other_err);
                }
                if (isMonitorModel) {
                    ToastUtil.showCenterToast(null, getString(R.string.invite_failed_for_monitor, erroTip) + ",ecode:" + ecode);
                } else {
                    ToastUtil.showCenterToast(null, getString(R.string.invite_failed, erroTip) + ",ecode:" + ecode);
                }
                ChannelActivity.this.clearRemote();
                ChannelActivity.this.leaveChannel();
                ChannelActivity.this.showCallOut();
                ChannelActivity.this.myFinish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stat) {
        this.log("onLeaveChannel--->>通话时长:" + stat.totalDuration);
    }

    @Override
    public void onLog(String log) {
    }

    @Override
    public void onMessageInstantReceive(String account, int uid, String msg) {
        super.onMessageInstantReceive(account, uid, msg);
        try {
            AgoraInstantBean message = new Gson().fromJson(msg, AgoraInstantBean.class);
            // Only type-2 messages are handled. Unparsable or empty input makes Gson throw or
            // return null, and the catch below swallows it.
            if (message.getType() == 2) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TO_INSTANT_RESULT, message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log("-----------onNewIntent------");
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("-----------onPause------");
        mHomeWatcher.setListener(null);
        mHomeWatcher.stopWatch();
    }

    @Override
    public void onReconnectiong(int nretry) {
        super.onReconnectiong(nretry);
        this.log("onReconnectiong--->>>nretry:" + nretry);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("phc", "onRequestPermissionsResult:" + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are matched by index to permissions. A denied camera and a denied microphone
        // each post a dialog, but only the first shows while the dialog is up. requestCode is not
        // checked.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (TextUtils.equals(Manifest.permission.CAMERA, permissions[i])) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TO_PERMOSSION_DIALOG, getString(R.string.str_camera_fail_permission)));
                } else if (TextUtils.equals(Manifest.permission.RECORD_AUDIO, permissions[i])) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TO_PERMOSSION_DIALOG, getString(R.string.str_record_fail_permission)));
                }
            }
        }
    }

    /**
     * The watcher is created once and listens only while resumed. onPause detaches it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        log("-----------onResume------");
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeWatcher(this);
        }
        mHomeWatcher.setListener(this);
        mHomeWatcher.startWatch();
    }

    @Override
    public synchronized void onUserJoined(int uID, int elapsed) {
        this.log("onUserJoined: uid: " + uID + ",remoteAccount: " + this.remoteAccount + ",elapsed:" + elapsed);
        // The first joining user cancels the ringing timeout for good. The count goes back to 0,
        // which onDestroy and onInviteRefusedByPeer read as "not counting".
        mTimer.cancel();
        countTimerAi.set(0);
        if (this.remoteUId == 0) {
            // Only the first joined uid is kept. Later joiners never replace it until leaveChannel
            // resets remoteUId to 0.
            this.remoteUId = uID;
        }
    }

    @Override
    public void onUserMuteAudio(final int uID, final boolean muted) {
        // Unmuted remote audio cancels the auto-close and stops the ringtone.
        if (!muted) {
            mHandler.removeMessages(MSG_TO_CLOSE_ACT);
        }
        this.log("onUserMuteAudio:" + uID + ", muted: " + muted);
        if (!this.isFinishing() && this.remoteUserContainer != null) {
            if (!muted) {
                stopMediaplayer();
            }
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * A mute removes the remote view. An unmute builds a fresh one for that uid.
     */
    @Override
    public void onUserMuteVideo(int uID, final boolean muted) {
        this.log("rtcEnginer onUserMuteVideo uid: " + uID + ", muted: " + muted);
        if (!this.isFinishing() && this.remoteUserContainer != null) {
            final int uid = uID;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (muted) {
                        remoteUserContainer.removeAllViews();
                    } else {
                        initRemoteView(uid);
                    }
                    setRemoteUserViewVisibility(!muted);
                }
            });
        }

    }

    @Override
    public void onUserOffline(int uID, int reason) {
        LogUtil.debug(TAG, "onUserOffline: uid: " + uID + ",reason:" + reason);
        if (!this.isFinishing() && this.remoteUserContainer != null) {
            final int uid = uID;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.other_end_call));
                    View remoteView = remoteUserContainer.findViewById(Math.abs(uid));
                    if (remoteView != null) {
                        remoteUserContainer.removeView(remoteView);
                    }
                    // The container never holds more than one view, so removing the matching view
                    // already empties it. Either condition ends the activity.
                    if (remoteUserContainer.getChildCount() == 0 || remoteUId == uid) {
                        remoteUId = 0;
                        setRemoteUserViewVisibility(false);
                        callOutDelay = 0;
                        ChannelActivity.this.myFinish();
                    }
                }
            });
        }
    }

    private final long TIME_TAKEPHOTO_DELAY = 5 * 1000;

    /**
     * Runs off the main thread. An NV21 buffer must hold width * height * 3 / 2 bytes, for example
     * 460800 for 640 x 480. When getOutputMediaFile returns null, nothing is written and no toast
     * appears.
     */
    public void saveNV21DataToImage(final byte[] data) {

        Logger.debug(TAG, "saveNV21DataToImage: ");
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                final File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                if (pictureFile != null) {
                    try {
                        YuvImage yuvimage = new YuvImage(
                                data,
                                ImageFormat.NV21,
                                WIDTH,
                                HEIGHT,
                                null);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        yuvimage.compressToJpeg(
                                new Rect(0, 0, WIDTH, HEIGHT),
                                100,
                                baos);
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        fos.write(baos.toByteArray());
                        fos.close();
                        Logger.debug(TAG, "saveNV21DataToImage:>>save image success");

                        ThreadUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showTextToast(getString(R.string.file_save_location) + ":" + pictureFile.getAbsolutePath());
                            }
                        });
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "File not found: " + e.getMessage());
                        ThreadUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showTextToast("error");
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "Error accessing file: " + e.getMessage());
                        ThreadUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showTextToast("error");
                            }
                        });
                    }
                }
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    public void screenShotForCommand() {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String filePath = dirPath + File.separator + new Date().getTime() + ".png";
        String command = "screencap -p " + filePath;
        try {
            Process process = Runtime.getRuntime().exec("/system/xbin/su root");
            DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
            outputStream.write(command.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
            Toast toast = Toast.makeText(this, "截屏成功,请在相册目录下(" + filePath + ")查看", Toast.LENGTH_LONG);
            toast.show();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug(TAG, TAG + ">>screenShotForCommand>>IOException:" + e.getMessage());
        }
    }

    /**
     * Hides the small window by sizing it to 0 x 0 instead of changing its visibility. Shown size
     * is 80 dp, for example 160 px at density 2.0. The container's layout params must be
     * RelativeLayout params.
     */
    void setRemoteUserViewVisibility(final boolean isVisible) {
        this.log("setRemoteUserViewVisibility + isVisible = " + isVisible);
        layoutParamsRUC = (RelativeLayout.LayoutParams) remoteUserContainer.getLayoutParams();
        // 80 dp, the same size as mRemoteUserViewWidth.
        layoutParamsRUC.height = isVisible ? (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()) : 0;
        layoutParamsRUC.width = isVisible ? (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()) : 0;
        remoteUserContainer.setLayoutParams(layoutParamsRUC);

    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        Log.i("phc", "shouldShowRequestPermissionRationale:" + permission);
        return super.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Each call swaps the two surfaces. true means local is in mLocalView and remote in
     * mRemotView, and the flag is flipped before the engine calls. Both surfaces must already
     * exist, because invalidate is called on them.
     */
    void switchVideo() {
        this.log("switch video + remoteuid = " + this.remoteUId + ",videoSwitchState=" + videoSwitchState);
        if (videoSwitchState) {
            videoSwitchState = false;
            this.rtcEngine.enableVideo();
            this.rtcEngine.setupLocalVideo(new VideoCanvas(this.mRemotView));
            mRemotView.invalidate();

            this.rtcEngine.setupRemoteVideo(new VideoCanvas(this.mLocalView, 3, remoteUId));
            mLocalView.invalidate();
        } else {
            videoSwitchState = true;
            this.rtcEngine.enableVideo();
            this.rtcEngine.setupLocalVideo(new VideoCanvas(this.mLocalView));
            mLocalView.invalidate();
            this.rtcEngine.setupRemoteVideo(new VideoCanvas(this.mRemotView, 3, remoteUId));
            mRemotView.invalidate();
        }
        // Monitor mode re-mutes local video after every swap, because each branch re-enables
        // video.
        if (isMonitorModel) {
            rtcEngine.muteLocalVideoStream(true);
            this.stopMediaplayer();
        }

    }

    /**
     * new Handler() binds to the calling thread's looper, which is main when called from onClick.
     * The swap runs 600 ms later.
     */
    void switchVideoDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switchVideo();
            }
        }, 600);
    }

    /**
     * Only the cometype 1 path calls this. The keyguard lock and wake lock taken here are released
     * once, by lockScreen from onDestroy.
     */
    public void wakeUpAndUnlock(Context context) {
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock(TAG);
        keyguardLock.disableKeyguard();
        // 获取电源管理器对象
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. The lock has no timeout, so it is
        // held until lockScreen.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
        wakeLock.acquire();  // 点亮屏幕

    }

    // Ends the call when the network drops and switches the speaker on headset plug changes
    private class CallEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.error(TAG, "-->>>>onReceive:" + action);
            if ("NetUnConnected".equals(action)) {
                ChannelActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.network_error));
                        endCallOrHangup();
                    }
                });
            } else if (TextUtils.equals(action, ACTION_HEADSET_PLUS)) {
                audioState = intent.getIntExtra("state", 0);
                Logger.error(TAG, "-->>>>audioState:" + audioState);
                // Before an incoming call is accepted the speaker stays on even with a headset
                // plugged in. After that, or on outgoing calls, the speaker follows the plug state
                // (0 means unplugged, so speaker on).
                if (cometype == 1 && !alreadyAccept) {
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    audioManager.setSpeakerphoneOn((audioState != 0 ? Boolean.FALSE : Boolean.TRUE));
                }
            }
        }
    }
}
