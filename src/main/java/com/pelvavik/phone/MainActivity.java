package com.pelvavik.phone;

import gallara.agroabase.BaseEngineEventHandlerActivity;
import gallara.core.AgoraApplication;
import gallara.ui.ChannelActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * The main screen: four tabs, the red dot of new alerts and the login state.
 */
public class MainActivity extends BaseEngineEventHandlerActivity {
    RadioGroup radioGroupBottomTabs;
    ImageView point;
    TextView tvIsLogin;
    RadioButton rbtnContent;
    TextView textview1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgoraApplication.getInstance().setMainActivity(this);
        // The main screen takes the signalling events while no call screen is up.
        AgoraApplication.getInstance().removeRtcHandler(this);
    }

    /**
     * An invite from the robot opens the answer screen.
     */
    @Override
    public void onInviteReceived(String channelID, String account, int uid) {
        startActivity(new Intent(this, ChannelActivity.class).putExtra("Come_Type", 1)
                .putExtra("channel_ID", channelID).putExtra("account", account));
    }

    void radioButtonChecked() {
    }

    void newMessage(Intent intent) {
    }

    void deletePoint(Intent intent) {
    }

    void hidePoint() {
    }

    void isLoginSuccess(Intent intent) {
    }

    void goAlertMessage() {
    }

    void goQR() {
    }
}
