/*
 * Sends a remote-control command string through MessageServiceApi and reacts to the JSON reply,
 * tracking stop state in Preference.remoteControlStopStatus. Both methods read the reply's "code".
 * A non-zero code with the stop command saves "0", while a zero code or an unparsable reply shows
 * the try-later toast on the UI thread. controlWithSwitch also turns off the given WiperSwitch in
 * those cases. controlWithFlag only toasts, and only when showToast is true.
 */
package com.pelvavik.phone.util;

import android.content.Context;

import com.pelvavik.phone.R;
import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.view.WiperSwitch;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControl {
    private static String TAG = RemoteControl.class.getSimpleName();

    public static void controlWithSwitch(final Context context, String para, final WiperSwitch wiperSwitch) {

        MessageServiceApi.instance().remoteControl(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(String json) {
                // UI work below is posted through ThreadUtils.runOnUiThread rather than done in
                // this callback directly.
                Logger.error(TAG, "--control-->>>json:" + json.toString() + "\n Thread.currentThread().getName():" + Thread.currentThread().getName());
                try {
                    JSONObject jsonData = new JSONObject(json);
                    // getInt throws JSONException when "code" is missing or not a number, which
                    // takes the catch path with the toast.
                    if (jsonData.getInt("code") != 0) {
                        //遥控指令为停航指令
                        if (Constants.Commands.stopCommand.equals(para)) {
                            // Only the stop command records "0"; other commands keep the value set
                            // when the request was sent.
                            Preference.remoteControlStopStatus.save("0");
                        }
                    } else {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: a reply of {"code":0} shows this toast and unchecks the
                                // switch, if one was given.
                                ToastUtil.showCenterToast(null, context.getString(R.string.message_server_buy_try_later));
                                if (wiperSwitch != null) {
                                    wiperSwitch.setChecked(false);
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showCenterToast(null, context.getString(R.string.message_server_buy_try_later));
                            if (wiperSwitch != null) {
                                wiperSwitch.setChecked(false);
                            }
                        }
                    });
                }
            }
        }, para);

        //遥控指令不为停航指令
        if (!Constants.Commands.stopCommand.equals(para)) {
            // Runs once remoteControl returns, independent of the reply, so every non-stop command
            // sets "1" whatever the outcome.
            Preference.remoteControlStopStatus.save("1");
        }
    }

    public static void controlWithFlag(final Context context, String para, final boolean showToast) {
        MessageServiceApi.instance().remoteControl(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(String json) {
                Logger.error(TAG, "--control-->>>json:" + json.toString() + "\n Thread.currentThread().getName():" + Thread.currentThread().getName());
                try {
                    JSONObject jsonData = new JSONObject(json);
                    // Same reply handling as controlWithSwitch, but with no switch to reset.
                    if (jsonData.getInt("code") != 0) {
                        //遥控指令为停航指令
                        if (Constants.Commands.stopCommand.equals(para)) {
                            Preference.remoteControlStopStatus.save("0");
                        }
                    } else {
                        // With showToast false, a zero code or a bad reply is silent apart from
                        // the log.
                        if (showToast) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showCenterToast(null, context.getString(R.string.message_server_buy_try_later));
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (showToast) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showCenterToast(null, context.getString(R.string.message_server_buy_try_later));
                            }
                        });
                    }
                }
            }
        }, para);
    }

}
