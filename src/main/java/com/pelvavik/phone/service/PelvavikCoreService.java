/*
 * Long-running service that keeps the alert list for the current account. On create it loads the
 * saved alerts and already-received SNs from that account's files folder and registers a receiver
 * for incoming messages. Each RECEIVE_MESSAGE broadcast with a new positive SN and a non-empty
 * description becomes a MessageInfo at the head of the static alertMessages list. Both lists are
 * then written back to file, ACTION_UPDATE is broadcast, and a notification may be posted
 * depending on alert type, the user's switches and whether AlertInfoActivity is paused.
 * onStartCommand reloads the data when the child account has changed.
 */
package com.pelvavik.phone.service;

import gallara.core.AgoraApplication;
import gallara.ui.ChannelActivity;
import gallara.util.AppState;
import gallara.util.LogUtil;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talnovan.android.core.net.api.bean.MessageInfo;
import com.pelvavik.phone.AlertInfoActivity;
import com.pelvavik.phone.AlertInfoActivity_;
import com.pelvavik.phone.LoginActivity_;
import com.pelvavik.phone.R;
import com.pelvavik.phone.activity.DialogTranslucentActivity;
import com.pelvavik.phone.entry.TranslucentDialogEntry;
import com.pelvavik.phone.message.MessageBody;
import com.pelvavik.phone.message.MessageService;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.FileCache;
import com.pelvavik.phone.util.MessageParser;
import com.pelvavik.phone.util.NotificationHelper;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.TimeUtils;
import com.pelvavik.phone.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PelvavikCoreService extends Service {
    private final String logTag = PelvavikCoreService.class.getSimpleName();
    private final int notifyId = 0x01;
    //报警信息存储路径
    private static String alertFilesDir() {
        // Preference values are read on every call. For example, main account A and child account
        // B give <filesDir>/A/B/.
        return AgoraApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator +
                    Preference.mainAccount.get() + File.separator + Preference.childAccount.get() + File.separator;
    }
    //报警信息集合
    public static ArrayList<MessageInfo> alertMessages = new ArrayList<>();
    //已经接受到的sn号
    private ArrayList<Integer> snList = new ArrayList<>();
    private Context appContext;
    /**
     * Holds the child account whose alerts are in memory; onStartCommand compares it with
     * Preference to detect an account switch.
     */
    private String userDirName;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    public PelvavikCoreService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // The account is recorded before loading, and the receiver is registered only after the
        // load, so incoming SNs are checked against the saved list.
        userDirName = Preference.childAccount.get();
        loadAlertData();
        registerMessageReceiver();
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(logTag, "onDestroy---->>>>:");
        // Unregisters the receiver that onCreate registered.
        unregisterMessageReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent opens the login screen without the account-change check below.
        if (intent == null) {
            LogUtil.debug(logTag, "onStartCommand---->>>>intent:" + intent);
            startLoginActivity();
        } else {
            LogUtil.debug(logTag, "Constants.AgoraConfig.LOGIN_AGORA_STATE:" + AppState.Settings.agoraLoggedIn);
            boolean startServiceDefaut = intent.getBooleanExtra("startServiceDefaut", false);
            LogUtil.debug(logTag, "onStartCommand---->>>>flags:" + flags + ",startId:" + startId + ",startServiceDefaut:" + startServiceDefaut);
            // A missing extra reads as false, so only an explicit startServiceDefaut true skips
            // the login screen.
            if (!startServiceDefaut) {
                startLoginActivity();
            }
            if (!TextUtils.equals(userDirName, Preference.childAccount.get())) {
                //判断账号是否改变，每个账号有自己的报警信息存储
                userDirName = Preference.childAccount.get();
                // Both lists are cleared first because loadAlertData replaces a list only when its
                // file exists. Without this, a new account with no files would keep the previous
                // account's alerts and SNs.
                alertMessages.clear();
                snList.clear();
                loadAlertData();
            }
        }
        return START_STICKY_COMPATIBILITY;
    }

    //把MessageBody转换成报警信息Message
    private com.pelvavik.phone.message.Message buildMessage(MessageBody body){
        // Builds
        // {"code":1,"remain_num":msg_sum,"type":name,"data":{message,date,time,message_type}},
        // with each null string field written as "none". The result goes through MessageParser
        // like any other parsed message.
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            if (body.description != null){
                data.put("message", body.description);
            } else {
                data.put("message", "none");
            }
            if (body.date != null){
                data.put("date", body.date);
            } else {
                data.put("date", "none");
            }
            if (body.time != null){
                data.put("time", body.time);
            } else {
                data.put("time", "none");
            }
            if (body.type != null){
                data.put("message_type", body.type);
            } else {
                data.put("message_type", "none");
            }
            obj.put("code",1);
            obj.put("remain_num", body.msg_sum);
            obj.put("type", body.name);
            obj.put("data", data);

            Log.i(logTag, "parseMsgBody: "+obj.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        // If a JSONException is thrown, the partly built object is still parsed.
        return MessageParser.parseMessage(obj.toString());
    }

    public static ArrayList<MessageInfo> getAlertMessages() {
        // Returns the shared static list itself, so callers see and change the live data.
        return alertMessages;
    }

    //删除Alert
    public static void removeAlertMessage(int position) {
        // An index outside the list throws from ArrayList.remove. Only alertinfo.txt is rewritten,
        // and the removed alert's SN stays in snList.
        alertMessages.remove(position);
        saveAlertMessages(alertMessages);
    }
    //保存报警信息列表到本地
    public static void saveAlertMessages(List<MessageInfo> messages){
        // alertFilesDir() is the folder of the account logged in now.
        FileCache.write(alertFilesDir(), "alertinfo.txt", messages);
        Logger.debug(Constants.AlertTags.tagAlertInfo,">>path-->>:"
                + alertFilesDir() + ",fileName:" + "alertinfo.txt" + ",list size:" + messages.size());
    }
    //清空报警信息
    public static void clearAlertMessages(){
        // snList and snlist.txt are left untouched, so SNs already received are still skipped.
        FileCache.delete(alertFilesDir(), "alertinfo.txt");
        alertMessages.clear();
    }

    private void persistAlertData() {
        // The alert file and the SN file are written together after each accepted message.
        FileCache.write(alertFilesDir(), "alertinfo.txt", alertMessages);
        FileCache.write(alertFilesDir(), "snlist.txt", snList);
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("MessageDefine.API.RECEIVE_MESSAGE".equals(action)) {
                    // A missing SN reads as 0 and, like any value up to 0 or one already in
                    // snList, goes to the else branch.
                    int sn = intent.getIntExtra("SN", 0);
                    Logger.debug(logTag, "MSG_SERVICE_API_RECEIVE_MESSAGE sn is :" + sn);
                    if (sn > 0 && !snList.contains(sn)) {
                        Logger.debug(Constants.AlertTags.tagAlertInfo, logTag + ">>>>>action:" + action
                                + ",isNotificationEnabled::" + NotificationHelper.canPostNotifications(appContext)
                                + ",thread::" + Thread.currentThread().getName());
                        final MessageBody body = (MessageBody) intent.getSerializableExtra("BODY");
                        // With an empty description nothing is stored and the SN is not recorded,
                        // so the same SN is examined again if it arrives again.
                        if (!TextUtils.isEmpty(body.description)) {
                            // 事件时间
                            long eventTime = TimeUtils.parseTimeMillis(body.date + " " + body.time, null);
                            //是否需要通知栏提醒
                            boolean needNotify;
                            // A crying alert is muted when its receive switch (My tab) is "0".
                            // The dialog appears only within 30 minutes of the event:
                            // 1800000 ms = 30 × 60 × 1000.
                            if (TextUtils.equals("BabyCrying", body.type)) {
                                if (TextUtils.equals(Preference.receiveSwitchBaby.get(), "0")) {
                                    needNotify = false;
                                } else if (!DialogTranslucentActivity.dialogIsShowing()
                                        && eventTime + 1800000L >= System.currentTimeMillis()
                                        && !ChannelActivity.isFlagAct()) {
                                    //30分钟内的哭声报警弹出提示框
                                    TranslucentDialogEntry.openTranslucentDialog(PelvavikCoreService.this, 1);
                                    // needNotify is true only when the dialog was opened. For
                                    // example, an event at 10:00 opens it for arrivals up to
                                    // 10:30, and a crying alert arriving at 10:31 is stored
                                    // silently.
                                    needNotify = true;
                                } else {
                                    needNotify = false;
                                }
                            } else {
                                // Temp&Humi alerts follow their own switch without a time
                                // limit. Every other type always notifies.
                                needNotify = !(TextUtils.equals("Temp&Humi", body.type)
                                        && TextUtils.equals(Preference.receiveSwitchHumiture.get(), "0"));
                            }
                            Logger.debug(logTag, "body get intent:" + body);
                            //message 不为空时添加消息
                            com.pelvavik.phone.message.Message message = buildMessage(body);
                            // Newest first: index 0 matches the position 0 sent with
                            // ACTION_UPDATE.
                            alertMessages.add(0, message.data);
                            // The SN is recorded only after the alert is stored, whether or not a
                            // notification follows.
                            snList.add(sn);
                            persistAlertData();
                            //更新界面消息
                            Intent intent1 = new Intent("ACTION_UPDATE").putExtra("position", 0);
                            sendBroadcast(intent1);
                            // The system notification is posted only while AlertInfoActivity
                            // is paused, and only when the user allows notifications.
                            if (needNotify && AlertInfoActivity.isPause()) {
                                //AlertInfoActivity不在前台
                                if (deletePendingIntent == null) {
                                    // MainActivity_ receives ACTION_DELETE_POINT as a broadcast.
                                    deletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                                            new Intent("ACTION_DELETE_POINT"), PendingIntent.FLAG_UPDATE_CURRENT);
                                }
                                // Same value as eventTime; it becomes the notification's
                                // timestamp.
                                long timeMillis = TimeUtils.parseTimeMillis(body.date + " " + body.time, null);
                                String content = body.description;
                                // When notifications are blocked, nothing is posted, but
                                // NEW_MESSAGE is still broadcast.
                                if (NotificationHelper.canPostNotifications(appContext)) {
                                    NotificationHelper.showDefaultNotify(appContext, AlertInfoActivity_.class, timeMillis,
                                            content, content, getString(R.string.click_to_see),
                                            R.mipmap.applogo_b, 0, false, deletePendingIntent);
                                }
                                sendBroadcast(new Intent("MessageDefine.API.NEW_MESSAGE"));
                            }
                        }
                    } else {
                        // Covers SNs of 0 or below and duplicates.
                        Logger.debug(logTag, "sn is no conform :" + sn);
                    }
                    // The ack goes out for every RECEIVE_MESSAGE, including duplicates, empty
                    // descriptions and SN 0, whenever a socket exists.
                    if (MessageService.getSocket() != null) {
                        MessageService.getSocket().sendQueryAck(sn);
                    }
                } else if (TextUtils.equals(action, "ACTION_RESUME_ALERTACT")){
                    // AlertInfoActivity resuming removes the pending alert notification.
                    NotificationHelper.cancelDefaultNotify(PelvavikCoreService.this);
                }
            }
        }
    };
    /**
     * Created on the first notification and reused for the rest of the service's life.
     */
    private PendingIntent deletePendingIntent;

    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter("MessageDefine.API.RECEIVE_MESSAGE");
        filter.addAction("ACTION_RESUME_ALERTACT");
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps don't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }
    }
    private void unregisterMessageReceiver(){
        unregisterReceiver(messageReceiver);
    }
    private void startLoginActivity(){
        Intent intent = new Intent(this, LoginActivity_.class);
        // NEW_TASK is required to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The resolve result is only logged here.
        Logger.error(logTag, "startActivity-->>>:" + getPackageManager().resolveActivity(intent, PackageManager.GET_INTENT_FILTERS));
    }

    public void loadAlertData() {
        // A missing file returns null and leaves the in-memory list as it was. The folder follows
        // the account set in Preference at the time of the call.
        List<MessageInfo> fileMessages = (List<MessageInfo>) FileCache.read(alertFilesDir(), "alertinfo.txt");
        if (fileMessages != null) {
            alertMessages.clear();
            alertMessages.addAll(fileMessages);
        }
        List<Integer> sns = (List<Integer>) FileCache.read(alertFilesDir(), "snlist.txt");
        if (sns != null) {
            snList.clear();
            snList.addAll(sns);
        }
    }
}
