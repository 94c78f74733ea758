/*
 * Runs a settings screen whose two server-backed alert switches, baby crying at index 0 and
 * temperature/humidity at index 1, mirror settings held through MessageServiceApi. initSettings
 * shows the states last saved in Preference, queries the server and binds the listeners; it needs
 * switches, with at least four entries, and the layout fields set first. A toggle checks the
 * network and sends an update, and on code 1 it notifies and queries again; otherwise it restores
 * the switch from switchStates. Query replies are parsed by applySwitchResult on the UI thread,
 * which updates the switch, Preference and switchStates together. isSwitchPending decides whether
 * a baby query chains into the temperature/humidity query.
 */
package com.pelvavik.phone.fragment;

import gallara.core.AgoraApplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnovan.android.core.net.api.bean.MessageInfo;
import com.google.gson.Gson;
import com.pelvavik.phone.R;
import com.pelvavik.phone.entry.AuthorizeLoginEntry;
import com.pelvavik.phone.entry.TicklingEntry;
import com.pelvavik.phone.entry.VersionEntry;
import com.pelvavik.phone.message.Message;
import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.MessageParser;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.view.WiperSwitch;

import java.util.List;

public class MyFragment extends BaseFragment {
    private final String tag = MyFragment.class.getSimpleName();
    /**
     * One MyFragment_ is created by getInstance on the first call and returned by every later
     * call.
     */
    private static MyFragment_ instance = null;
    /**
     * Last confirmed checked state per switch index, used to undo a toggle the server did not
     * accept; only indexes 0 and 1 are ever written.
     */
    private boolean[] switchStates = new boolean[4];

    public static MyFragment getInstance() {
        if (instance == null) {
            instance = new MyFragment_();
        }
        return instance;
    }

    RelativeLayout rlOut;
    RelativeLayout rlVersion;
    RelativeLayout rlTickling;
    LinearLayout simple_layout;
    LinearLayout senior_layout;
    WiperSwitch receiveBabySwitch;
    WiperSwitch receiveHumitureSwitch;
    /**
     * Indexed by position: 0 is baby crying and 1 is temperature/humidity; bindSwitchListeners
     * reads up to index 3.
     */
    List<WiperSwitch> switches;


    private void bindSwitchListeners() {
        switches.get(0).setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtil.showCenterToast(activity, getString(R.string.net_not_connect));
                    // With no network the toggle is undone at once from the last confirmed state,
                    // and nothing is sent.
                    wiperSwitch.setChecked(switchStates[0]);
                    return;
                }
                // Marks the query that follows a successful update, so queryBabyCryingAlert
                // refreshes only the baby switch and does not chain into the temperature/humidity
                // query.
                isSwitchPending = true;
                final int state = checkState ? 1 : 0;
                MessageServiceApi.instance().babyCryingAlertUpdate(new MessageServiceApi.MessageServiceApiListener() {
                    @Override
                    public void onResult(String result) {
                        Log.i(tag, "baby changed result-> " + result);
                        int code = MessageParser.getMessageCode(result);
                        // Code 1 from MessageParser counts as success: the new state is announced
                        // and then re-read from the server, which updates the switch through
                        // applySwitchResult. Any other code undoes the toggle.
                        if (code == 1) {
                            MessageServiceApi.instance().babyCryingAlertSettingNotify(state);
                            queryBabyCryingAlert();
                        } else {
                            // post runs the revert on the switch's UI thread instead of the
                            // callback's thread.
                            wiperSwitch.post(new Runnable() {
                                @Override
                                public void run() {
                                    wiperSwitch.setChecked(switchStates[0]);
                                }
                            });
                        }
                    }
                }, checkState ? 1 : 0);
            }
        });

        switches.get(1).setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(final WiperSwitch wiperSwitch, boolean checkState) {
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtil.showCenterToast(activity, getString(R.string.net_not_connect));
                    wiperSwitch.setChecked(switchStates[1]);
                    return;
                }
                // Unlike switch 0, this path leaves isSwitchPending alone, since its success
                // re-query calls queryTempHumiAlert directly.
                final int state = checkState ? 1 : 0;
                MessageServiceApi.instance().tempHumiAlertUpdate(new MessageServiceApi.MessageServiceApiListener() {
                    @Override
                    public void onResult(String result) {
                        Log.i(tag, "Temp/Humi changed result-> " + result);
                        int code = MessageParser.getMessageCode(result);
                        if (code == 1) {
                            MessageServiceApi.instance().tempHumiAlertSettingNotify(state);
                            queryTempHumiAlert();
                        } else {
                            wiperSwitch.post(new Runnable() {
                                @Override
                                public void run() {
                                    wiperSwitch.setChecked(switchStates[1]);
                                }
                            });
                        }
                    }
                }, checkState ? 1 : 0);
            }
        });

        switches.get(2).setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
            }
        });

        switches.get(3).setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
            }
        });
    }

    /**
     * Queries the alert settings from the message server when a network is available.
     */
    private void queryWhenOnline() {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showCenterToast(activity, getString(R.string.net_not_connect));
            return;
        }
        // Clearing the flag lets the baby query go on to query temperature/humidity too, so both
        // switches are refreshed.
        isSwitchPending = false;
        queryBabyCryingAlert();

    }

    /**
     * Its reply is applied to index 1 on the UI thread.
     */
    private void queryTempHumiAlert() {
        Log.i(tag, "tempHumiAlertQuery()>>>>");
        MessageServiceApi.instance().tempHumiAlertQuery(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(final String result) {
                Log.i(tag, "query result tempHumiAlertQuery>>>>" + result);
                // When getActivity() returns null the result is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applySwitchResult(1, result);
                        }
                    });
                }
            }
        });
    }


    /**
     * Confirming opens the authorization screen, finishes the current activity and then logs out
     * through the application, in that order.
     */
    private void showLogoutDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.is_log_out))
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AuthorizeLoginEntry.openAuthorize(activity);
                        activity.finish();
                        AgoraApplication.getInstance().logoutInternal();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    void initSettings() {
        Logger.debug(tag, ">>>>>>>>>>>init()>>>>>");


        // A stored value of "1" in any letter case counts as on; get() must not return null here.
        switchStates[0] = Preference.switchBaby.get().equalsIgnoreCase("1");
        switches.get(0).setChecked(switchStates[0]);
        switchStates[1] = Preference.switchHumiture.get().equalsIgnoreCase("1");
        switches.get(1).setChecked(switchStates[1]);

        queryWhenOnline();
        bindSwitchListeners();

        // Authority "1" shows the simple layout. Any other value, null included, shows the senior
        // layout with the two receive switches.
        if (TextUtils.equals(Preference.authority.get(), "1")) {
            simple_layout.setVisibility(View.VISIBLE);
            senior_layout.setVisibility(View.GONE);
        } else {
            simple_layout.setVisibility(View.GONE);
            senior_layout.setVisibility(View.VISIBLE);
            // The receive switches only store "1" or "0" locally and send nothing to the server.
            receiveBabySwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
                @Override
                public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
                    Preference.receiveSwitchBaby.save(checkState?"1":"0");
                }
            });
            receiveHumitureSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
                @Override
                public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
                    Preference.receiveSwitchHumiture.save(checkState?"1":"0");
                }
            });

            // The listeners are bound before the stored states are applied to these switches.
            boolean receiveBaby = TextUtils.equals(Preference.receiveSwitchBaby.get(), "1");
            receiveBabySwitch.setChecked(receiveBaby);
            boolean receiveHumi = TextUtils.equals(Preference.receiveSwitchHumiture.get(), "1");
            receiveHumitureSwitch.setChecked(receiveHumi);
        }

    }

    /**
     * Flag to indicates that whether baby crying alert setting is pending.
     * If it HAS BEEN pending originally, then there's no need to query of temp/humi alert
     * setting again.
     */
    private boolean isSwitchPending = false;


    /**
     * Applies a query reply to the switch at position. A reply with code 1 and data turns the
     * switch on only when the data value is 1, then saves the value and records it in
     * switchStates; for example, value 0 at position 1 turns the switch off and stores "0" as
     * switchHumiture. Code 1 without data quietly restores the last state, while a null message or
     * any other code restores it and shows a failure toast.
     */
    public synchronized void applySwitchResult(int position, String result) {
        Message message = new Gson().fromJson(result, Message.class);
        Log.i(tag, "changeWiperSwitches()>>>>>>position: "+position+ ",result:" + result);
        if (message != null && message.code == 1) {
            if (message.data != null) {
                MessageInfo messageInfo = message.data;
                boolean checked = messageInfo.value == 1;
                Log.i(tag, ">>changeWiperSwitches()>>>checked>>>" + checked + ",message:" + messageInfo.message);
                switches.get(position).setChecked(checked);
                saveSwitchStatus(position, messageInfo.value);
                switchStates[position] = checked;
            } else {
                switches.get(position).setChecked(switchStates[position]);
            }
        } else {
            switches.get(position).setChecked(switchStates[position]);
            ToastUtil.showTextToast(getString(R.string.str_set_fail));
        }
    }

    /**
     * Applies its reply to index 0 on the UI thread. The chained temperature/humidity query is
     * sent from the callback itself, whether or not the activity is still there.
     */
    void queryBabyCryingAlert() {
        Log.i(tag, "babyQuery()>>>>");
        MessageServiceApi.instance().babyCryingAlertQuery(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(final String result) {
                Log.i(tag, "query result babyCryingAlertQuery->" + result);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applySwitchResult(0, result);
                        }
                    });
                }
                if (!isSwitchPending) {
                    queryTempHumiAlert();
                }

            }
        });

    }

    /**
     * Stores the value as a decimal string, so 1 becomes "1"; positions other than 0 and 1 are
     * ignored.
     */
    void saveSwitchStatus(int position, int code) {
        Log.i(tag, "saveSwitchStatus code -> "+code);
        if (position == 0) {
            Preference.switchBaby.save(code + "");
        }
        if (position == 1) {
            Preference.switchHumiture.save(code + "");
        }
    }

    /**
     * Routes clicks by view id: rl_out asks to log out, and rl_tickling and rl_version open their
     * screens; other ids are ignored.
     */
    void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.rl_out:
                showLogoutDialog();
                break;
            case R.id.rl_tickling:
                TicklingEntry.openTickling(activity);
                break;
            case R.id.rl_version:
                VersionEntry.openVersion(activity);
                break;

        }
    }

    /**
     * Each time the screen is shown again, both alert switches are re-queried if a network is
     * available.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(tag, ">>>>>>>>>>>onHiddenChanged()>>>>>hidden:" + hidden);
        if (!hidden) {
            queryWhenOnline();
        }
    }
}
