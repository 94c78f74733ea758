/*
 * Runs a viewer screen for a live video channel and, when allowed, lets the viewer drive a remote
 * device with direction buttons. onCreate registers loginEvent for engine callbacks. The
 * base-class hook initUIandEvent configures the engine, builds the video grid and joins the
 * channel. Engine events reach the UI through mHandler or runOnUiThread, and all video layout
 * works off the shared uid-to-surface map mUidsList. In controllable mode a self-rescheduling
 * heartbeat and the release request go to an HTTP log endpoint, and onStop tears down the engine,
 * the message loop and control.
 */
package mivovik.openlive.ui;

import gallara.agroabase.BaseEngineEventHandlerActivity;
import gallara.core.AgoraApplication;
import gallara.util.ToastHelper;

import mivovik.openlive.channel.ChannelEventListener;
import mivovik.openlive.channel.ConstantApp;
import mivovik.openlive.channel.VideoSeat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.log.LogUtil;
import com.pelvavik.phone.message.MessageService;
import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.HttpHelper;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.ToastUtil;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorActivity extends BaseActivity implements ChannelEventListener {

    private static final String TAG = "VisitorActivity>>";
    private Context context;
    /**
     * Maps each uid to its render surface. Key 0 holds the local preview until
     * onJoinChannelSuccess re-keys it under the assigned uid. The grid, the small-view adapter and
     * the stream-type pass all read this map.
     */
    private final HashMap<Integer, SurfaceView> mUidsList = new HashMap<>();
    public static final int VIEW_TYPE_DEFAULT = 0;
    public static final int VIEW_TYPE_SMALL = 1;
    /**
     * Message codes handled by mHandler; each value is distinct so the switch can tell them apart.
     */
    private final int MSG_ADD_SURFACE = 1;
    private final int MSG_OFFLINE = 2;
    private final int MSG_HEARTBEAT = 3;
    private final int MSG_HIDE_PROGRESS = 4;
    private final int MSG_TOAST_SHOW = 5;
    /**
     * Heartbeat period: 2 * 60 * 1000 = 120000 ms, so a heartbeat goes out every two minutes.
     */
    private final long TIME_HEAETBEAT = 2 * 60 * 1000;
    /**
     * DEFAULT shows every seat in the grid; SMALL shows one big seat in the grid and the rest in
     * the docked list.
     */
    public int mViewType = VIEW_TYPE_DEFAULT;
    private GridVideoViewContainer mGridVideoViewContainer;
    private RelativeLayout mSmallVideoViewDock;
    private OnTopGridAdapter mSmallVideoViewAdapter;
    /**
     * Set in onStop; control() result callbacks check it so no toast is raised after the screen
     * has stopped.
     */
    private boolean onDestoryFlag;
    /**
     * Comes from the "controllable" extra. It gates the control panel, the heartbeat and releasing
     * control on close or stop, and is cleared only after a successful release.
     */
    private boolean hasControl;
    private String strDevID;
    /**
     * Becomes true once any remote user joins. The 3-second check in onCreate and the button
     * handler onClick both depend on it.
     */
    private boolean isBroadcasterIn = false;
    private RelativeLayout rlProgress;

    // 主播离开后，观众也直接离开房间。
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_SURFACE: {
                    // Only records that a remote user is present; surfaces are created later
                    // through onFirstRemoteVideoDecoded.
                    isBroadcasterIn = true;
                    break;
                }
                case MSG_OFFLINE:
                    ToastUtil.showTextToast(getString(R.string.broadcaster_leave_away));
                    finish();
                    break;
                case MSG_TOAST_SHOW:
                    String str = (String) msg.obj;
                    ToastUtil.showTextToast(str);
                    break;
                case MSG_HEARTBEAT:
                    // Type "3" marks a heartbeat. The handler reposts itself, so the loop keeps
                    // going until onStop clears all messages.
                    connectService("3", null);
                    mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, TIME_HEAETBEAT);
                    break;
                case MSG_HIDE_PROGRESS:
                    if (rlProgress != null) rlProgress.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        context = this;
        onDestoryFlag = false;
        initEngine();
        // After 3000 ms, if no remote user has joined, a toast is posted through mHandler and the
        // screen finishes. The toast goes through mHandler because TimerTask runs on the Timer's
        // own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isBroadcasterIn) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST_SHOW, getString(R.string.no_broadcaster)));
                    finish();
                }
            }
        }, 3000);
    }

    private void initEngine() {
        // The same handler object is registered for both RTC and signal callbacks.
        AgoraApplication.getInstance().addRtcHandler(loginEvent);
        AgoraApplication.getInstance().addSignalHandler(loginEvent);
    }

    private BaseEngineEventHandlerActivity loginEvent = new BaseEngineEventHandlerActivity() {
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            LogUtil.logInfo(TAG, "onFirstRemoteVideoDecoded:" + ",uid:" + uid + "，elapsed:" + elapsed);
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            // Logs the event, then passes it on to the worker's RTC event handler.
            worker().getEventHandler().getRtcEventHandler().onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            LogUtil.logInfo(TAG, "onFirstRemoteVideoFrame:" + ",uid:" + uid + "，elapsed:" + elapsed);
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            worker().getEventHandler().getRtcEventHandler().onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }


        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            LogUtil.logInfo(TAG, "onJoinChannelSuccess:" + "channel：" + channel + "," + "uid:" + uid + "，elapsed:" + elapsed);
            super.onJoinChannelSuccess(channel, uid, elapsed);
            worker().getEventHandler().getRtcEventHandler().onJoinChannelSuccess(channel, uid, elapsed);
        }


        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            LogUtil.logInfo(TAG, "onUserJoined:" + ",uid:" + uid + "，elapsed:" + elapsed);
            // The uid rides along as obj, but the MSG_ADD_SURFACE case only sets isBroadcasterIn.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_ADD_SURFACE, uid));
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            LogUtil.logInfo(TAG, "onUserOffline:" + ",uid:" + uid + "，reason:" + reason);
            // Only reason 0 ends the visit through MSG_OFFLINE; other reasons are just logged
            // here.
            if (reason == 0)
                mHandler.sendMessage(mHandler.obtainMessage(MSG_OFFLINE, uid));
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void initUIandEvent() {
        event().addEventHandler(this);

        Intent intent = getIntent();
        // A missing role defaults to 0 and aborts setup. Role 1 is the broadcaster, per
        // isBroadcaster(int).
        int cRole = intent.getIntExtra("C_Role", 0);
        if (cRole == 0) {
            throw new RuntimeException("Should not reach here");
        }

        String roomName = intent.getStringExtra("ecHANEL");

        // The engine is configured with the role and video profile before any view is created or
        // the channel is joined.
        doConfigEngine(cRole);

        mGridVideoViewContainer = findViewById(R.id.grid_video_view_container);
        mGridVideoViewContainer.setItemEventHandler(new SeatTouchCallback() {
            @Override
            public void onSeatTouch(View v, final Object item) {
                // Toggling needs at least two surfaces. In default mode the tapped seat's uid
                // becomes the big view; in small mode a tap goes back to the grid.
                if (mUidsList.size() < 2) return;
                if (mViewType == VIEW_TYPE_DEFAULT) {
                    switchToSmallVideoView(((VideoSeat) item).uid);
                } else {
                    switchToDefaultVideoView();
                }
            }
        });

        RelativeLayout rl_control = findViewById(R.id.rl_control);

        hasControl = intent.getBooleanExtra("controllable", false);
        if (hasControl) {
            rl_control.setVisibility(View.VISIBLE);
            // The first heartbeat is sent at once; after that MSG_HEARTBEAT repeats every 120000
            // ms.
            mHandler.sendEmptyMessage(MSG_HEARTBEAT);
        } else rl_control.setVisibility(View.GONE);

        strDevID = intent.getStringExtra("ACTION_KEY_DEV_ID");

        // A broadcaster previews locally under key 0, because the real uid is only known after the
        // join succeeds.
        if (isBroadcaster(cRole)) {
            SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
            rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
            surface.setZOrderOnTop(true);
            surface.setZOrderMediaOverlay(true);

            mUidsList.put(0, surface);
            mGridVideoViewContainer.initViewContainer(getApplicationContext(), 0, mUidsList);
            worker().preview(true, surface, 0);
        }

        rlProgress = findViewById(R.id.rl_progress);

        // The uid actually assigned by the engine is reported back in onJoinChannelSuccess.
        worker().joinChannel(roomName, config().mUid);
        ((TextView) findViewById(R.id.room_name)).setText(roomName);
    }

    private void doConfigEngine(int cRole) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final int prefIndex = pref.getInt("pref_profile_index", 2);
        // Out-of-range indexes fall back to 2, which is also the default. For example, a stored
        // index of 9 with fewer than ten profiles selects VIDEO_PROFILES[2].
        int vProfile = ConstantApp.VIDEO_PROFILES[prefIndex > ConstantApp.VIDEO_PROFILES.length - 1 ? 2 : prefIndex];
        worker().configEngine(cRole, vProfile);
    }

    @Override
    protected void deInitUIandEvent() {
        // Leaves the channel before unregistering, so leave-related callbacks can still arrive.
        doLeaveChannel();
        event().removeEventHandler(this);
        mUidsList.clear();
    }

    private void doLeaveChannel() {
        worker().leaveChannel(config().mChannel);
        // The local preview is stopped only when the configured role is broadcaster.
        if (isBroadcaster()) worker().preview(false, null, 0);
    }

    private boolean isBroadcaster() {
        return isBroadcaster(config().mClientRole);
    }

    private boolean isBroadcaster(int cRole) {
        // Role 1 means broadcaster; any other nonzero role is treated as audience.
        return cRole == 1;
    }

    public void onClick(View view) {
        // Button presses are ignored until a remote user has joined. Each control button id maps
        // to one command string.
        if (isBroadcasterIn) {
            switch (view.getId()) {
                case R.id.control_left:
                    control("LEFT");
                    break;
                case R.id.control_right:
                    control("RIGHT");
                    break;
                case R.id.control_forward:
                    control("FORWARD");
                    break;
                case R.id.control_back:
                    control("BACK");
                    break;
                case R.id.control_stop:
                    control("STOP");
                    break;
            }
        }
    }

    private void control(final String command) {
        // Without a network connection the command is not sent and only a toast is shown.
        if (!NetworkUtil.isNetworkConnected(context)) {
            ToastHelper.show("" + getString(R.string.net_not_connect));
            return;
        }
        MessageServiceApi.instance().remoteControl(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(String json) {
                Logger.error(TAG, "--control-->>>json:" + json);
                Logger.error(TAG, "--control-->>>currentThread:" + Thread.currentThread().getName());
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A response code of 0 shows the try-later toast. Any other code leaves the
                    // stored stop status alone unless the command was the stop command, which
                    // resets it to "0".
                    if (jsonObject.getInt("code") == 0) {
                        if (!onDestoryFlag) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST_SHOW, getString(R.string.message_server_buy_try_later)));
                        }
                    } else {
                        if (Constants.Commands.stopCommand.equals(command)) {
                            Preference.remoteControlStopStatus.save("0");
                        }
                    }
                } catch (JSONException e) {
                    // When the response can't be parsed, the toast is shown directly through
                    // ToastHelper, not through mHandler.
                    e.printStackTrace();
                    if (!onDestoryFlag) {
                        ToastHelper.show(getString(R.string.message_server_buy_try_later));
                    }
                }
            }
        }, command);
        // The status is set to "1" right after dispatching any non-stop command, without waiting
        // for the result.
        if (!Constants.Commands.stopCommand.equals(command)) {
            Preference.remoteControlStopStatus.save("1");
        }
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        // The seat is removed whatever the reason. The MSG_OFFLINE finish happens only in
        // loginEvent, and only for reason 0.
        doRemoveRemoteUi(uid);
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        // Repeated decode events for the same uid are ignored so its surface is not created twice.
        if (mUidsList.containsKey(uid)) {
            LogUtil.logInfo(TAG, "onFirstRemoteVideoDecoded mUidsList.containsKey uid:" + uid + " return");
        } else
            doRenderRemoteUi(uid);
    }

    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        // The map and views are touched on the UI thread. A finishing activity or an already-known
        // uid ends the work early.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (mUidsList.containsKey(uid)) {
                    return;
                }

                isBroadcaster();
                worker().getEngineConfig().mUid = uid;

                // Moves the local preview from placeholder key 0 to the assigned uid. For example,
                // a join returning uid 1234 moves the surface from key 0 to key 1234.
                SurfaceView local = mUidsList.remove(0);
                if (local != null) {
                    mUidsList.put(uid, local);
                }
            }
        });
    }

    private void doRenderRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
                surface.setZOrderOnTop(true);
                surface.setZOrderMediaOverlay(true);
                // Every new remote surface gets fixed 1200x600 layout params before the container
                // lays it out.
                ViewPager.LayoutParams rl = new ViewPager.LayoutParams();
                rl.width = 1200;
                rl.height = 600;
                surface.setLayoutParams(rl);

                mUidsList.put(uid, surface);
                // A surface for our own uid is bound as the local canvas; any other uid is bound
                // as a remote one.
                if (config().mUid == uid) {
                    rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                } else {
                    rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }

                // The current mode is kept. In small mode the adapter already exists, since
                // switchToSmallVideoView created it, and its self uid stays the big view.
                if (mViewType == VIEW_TYPE_DEFAULT)
                    switchToDefaultVideoView();
                else {
                    int bigBgUid = mSmallVideoViewAdapter.getSelfUid();
                    switchToSmallVideoView(bigBgUid);
                }
            }
        });
    }

    private void doRemoveRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                mUidsList.remove(uid);

                // Without an adapter, bigBgUid stays -1, which matches no uid. If the removed uid
                // was the big view, the layout falls back to the default grid.
                int bigBgUid = -1;
                if (mSmallVideoViewAdapter != null) {
                    bigBgUid = mSmallVideoViewAdapter.getSelfUid();
                }

                if (mViewType == VIEW_TYPE_DEFAULT || uid == bigBgUid) {
                    switchToDefaultVideoView();
                } else {
                    switchToSmallVideoView(bigBgUid);
                }

            }
        });
    }

    private void bindToSmallVideoView(int exceptUid) {
        // The ViewStub can be inflated only once, so the inflated dock is kept and reused.
        if (mSmallVideoViewDock == null) {
            ViewStub stub = findViewById(R.id.small_video_view_dock);
            mSmallVideoViewDock = (RelativeLayout) stub.inflate();
        }

        RecyclerView listView = findViewById(R.id.small_video_view_container);

        // A new adapter takes its seats from the constructor and updateSeats. An existing one is
        // refreshed through updateOverlaySeats with the same excluded uid.
        boolean create = false;
        if (mSmallVideoViewAdapter == null) {
            create = true;
            mSmallVideoViewAdapter = new OnTopGridAdapter(this, exceptUid, mUidsList, new SeatTouchCallback() {
                @Override
                public void onSeatTouch(View v, final Object item) {
                    switchToDefaultVideoView();
                }
            });
            mSmallVideoViewAdapter.updateSeats(true);
        }

        listView.setHasFixedSize(true);
        // Small views are laid out in a vertical grid of three columns.
        listView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        listView.setAdapter(mSmallVideoViewAdapter);
        listView.setDrawingCacheEnabled(true);
        listView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        if (!create) {
            mSmallVideoViewAdapter.updateOverlaySeats(mUidsList, exceptUid, null, null);
        }

        listView.setVisibility(View.VISIBLE);
        mSmallVideoViewDock.setVisibility(View.VISIBLE);
    }

    private void switchToDefaultVideoView() {
        if (mSmallVideoViewDock != null)
            mSmallVideoViewDock.setVisibility(View.GONE);

        // The grid is rebuilt from every surface in mUidsList.
        mGridVideoViewContainer.initViewContainer(getApplicationContext(), config().mUid, mUidsList);

        mViewType = VIEW_TYPE_DEFAULT;

        // at most the first four seats get the high stream
        int sizeLimit = mUidsList.size();
        if (sizeLimit > 4) {
            sizeLimit = 4;
        }
        // Our own uid is skipped, and stream type 0 asks for the high stream. For example, with
        // six surfaces seats 0 to 3 are set, and seats 4 and 5 keep whatever type they had.
        for (int i = 0; i < sizeLimit; i++) {
            int uid = mGridVideoViewContainer.getItem(i).uid;
            if (config().mUid != uid) {
                rtcEngine().setRemoteVideoStreamType(uid, 0);
            }
        }
    }

    private void switchToSmallVideoView(int bigBgUid) {
        // The grid gets a one-entry map holding only the big seat; bindToSmallVideoView puts all
        // the others in the dock.
        HashMap<Integer, SurfaceView> slice = new HashMap<>(1);
        slice.put(bigBgUid, mUidsList.get(bigBgUid));

        mGridVideoViewContainer.initViewContainer(getApplicationContext(), bigBgUid, slice);

        bindToSmallVideoView(bigBgUid);

        mViewType = VIEW_TYPE_SMALL;

        requestRemoteStreamType(mUidsList.size());
    }

    // keeps the high stream only for the tallest remote view, all others get the low stream
    private void requestRemoteStreamType(final int currentHostCount) {
        // Surface heights are only meaningful after layout, so the pass runs 500 ms later on the
        // current thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Map.Entry<Integer, SurfaceView> highest = null;
                for (Map.Entry<Integer, SurfaceView> peer : mUidsList.entrySet()) {
                    if (peer.getKey() == config().mUid) {
                        continue;
                    }
                    // Each newly tallest peer demotes the previous one to low (type 1). For
                    // example, with heights A=600, B=200 and C=900, A is set first, B goes low, C
                    // demotes A, and finally C alone gets high.
                    if (highest == null || highest.getValue().getHeight() < peer.getValue().getHeight()) {
                        if (highest != null) {
                            rtcEngine().setRemoteVideoStreamType(highest.getKey(), 1);
                        }
                        highest = peer;
                    } else if (peer.getKey() != config().mUid && highest.getValue().getHeight() >= peer.getValue().getHeight()) {
                        rtcEngine().setRemoteVideoStreamType(peer.getKey(), 1);
                    }
                }

                // Key 0 is skipped because it is the local preview placeholder.
                if (highest != null && highest.getKey() != 0) {
                    rtcEngine().setRemoteVideoStreamType(highest.getKey(), 0);
                }
            }
        }, 500);
    }

    public void onShowHideClicked(View view) {
        boolean toHide = true;
        // The tag holds the last hide state; a null tag counts as shown, so the first click hides.
        if (view.getTag() != null && (boolean) view.getTag()) {
            toHide = false;
        }
        view.setTag(toHide);
        doShowButtons(toHide);
    }

    private void doShowButtons(boolean hide) {
        ((View) findViewById(R.id.top_area)).setVisibility(hide ? View.INVISIBLE : View.VISIBLE);

        findViewById(R.id.btn_1).setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        View button2 = findViewById(R.id.btn_2);
        View button3 = findViewById(R.id.btn_3);

        // Buttons 2 and 3 are shown only to a broadcaster; the audience always has them hidden.
        if (isBroadcaster()) {
            button2.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
            button3.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        } else {
            button2.setVisibility(View.INVISIBLE);
            button3.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        LogUtil.logInfo(TAG, "onStop");
        super.onStop();
        // Set before the network teardown so any late control callbacks skip their toasts.
        onDestoryFlag = true;
        if (worker().getRtcEngine() != null) {
            worker().getRtcEngine().leaveChannel();
            worker().getRtcEngine().stopPreview();
        }

        // The engine is destroyed only after leaving the channel and stopping the preview.
        AgoraApplication.getInstance().destroyRtcEngine();

        // A null token removes every pending message, which stops the heartbeat loop.
        mHandler.removeCallbacksAndMessages(null);

        // If the release already succeeded, hasControl is false and no second release request is
        // sent.
        if (hasControl) freedControl();

        try {
            // A RuntimeException from stopping the service is only printed, so teardown goes on.
            stopService(new Intent(getApplicationContext(), MessageService.class));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void onClickClose(View view) {
        if (hasControl) {
            // The progress overlay stays visible while the release request is in flight; either
            // result then finishes the screen.
            rlProgress.setVisibility(View.VISIBLE);
            freedControl();
        } else {
            finish();
        }
    }

    private void freedControl() {
        connectService("2", new HttpHelper.Callback2() {
            @Override
            public void onFailure(int statuscode, String errormsg) {
                finish();
                mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                LogUtil.logInfo(TAG, "onClickClose connectService is onFail ");
            }

            @Override
            public void onSuccess(String json) {
                finish();
                mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                // Cleared only on success, so after a failed release onStop sends the release
                // request again.
                hasControl = false;
                LogUtil.logInfo(TAG, "freedControl connectService is onSuccess ");
            }
        });
    }

    private void connectService(String type, HttpHelper.Callback2 callback2) {
        // Posts logtype "6", the given type ("3" for heartbeat, "2" for release) and the device id
        // from the intent. The callback may be null, as it is for heartbeats.
        Map<String, String> params = new HashMap<>();
        params.put("logtype", "6");
        params.put("type", type);
        params.put("Devid", strDevID);
        HttpHelper.post("http://log.vendor.example/realtime", params, callback2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
