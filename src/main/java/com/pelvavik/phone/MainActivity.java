/*
 * Runs the main screen. It registers itself with the application singleton as the main activity
 * and as a signalling handler, and opens the answer screen when an invite arrives. One fragment
 * per bottom tab is kept in a single container. The alert dot and the login label change only
 * through the methods that take intents or no arguments.
 */
package com.pelvavik.phone;

import gallara.agroabase.BaseEngineEventHandlerActivity;
import gallara.core.AgoraApplication;
import gallara.ui.ChannelActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvavik.phone.entry.AlertInfoEntry;
import com.pelvavik.phone.entry.AuthorizeLoginEntry;
import com.pelvavik.phone.fragment.GrowFragment;
import com.pelvavik.phone.fragment.HomeFragment;
import com.pelvavik.phone.fragment.MyFragment;
import com.pelvavik.phone.fragment.SafetyFragment;
import com.pelvavik.phone.util.Constants;

/**
 * The main screen: four tabs, the red dot of new alerts and the login state.
 */
public class MainActivity extends BaseEngineEventHandlerActivity {
    RadioGroup radioGroupBottomTabs;
    ImageView point;
    TextView tvIsLogin;
    RadioButton rbtnContent;
    TextView textview1;

    /**
     * The fragment currently visible in fl_content. It stays null until the first showTab, so that
     * call hides nothing.
     */
    private Fragment showFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgoraApplication.getInstance().setMainActivity(this);
        // The main screen takes the signalling events while no call screen is up.
        AgoraApplication.getInstance().addSignalHandler(this);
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
        // The label starts from Constants.isSyncing, and isLoginSuccess overwrites it later.
        tvIsLogin.setText(Constants.isSyncing ? R.string.login_success : R.string.offline);
        radioGroupBottomTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        rbtnContent.setChecked(true);
        showTab(R.id.rbtn_content);
    }

    /**
     * Each tab's fragment is added once, tagged with its checked id as a string. Later selections
     * of that tab find it by tag and only show it again.
     */
    private void showTab(int checkedId) {
        Fragment fragment;
        if (checkedId == R.id.rbtn_safety) {
            fragment = SafetyFragment.getInstance();
        } else if (checkedId == R.id.rbtn_grow) {
            fragment = GrowFragment.getInstance();
        } else if (checkedId == R.id.rbtn_my) {
            fragment = MyFragment.getInstance();
        } else {
            fragment = HomeFragment.getInstance();
        }
        // The title copies the checked button's text. A view with that id that is not a
        // RadioButton throws ClassCastException here.
        textview1.setText(((RadioButton) findViewById(checkedId)).getText());
        String tag = String.valueOf(checkedId);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment added = fragmentManager.findFragmentByTag(tag);
        // The previous tab is hidden first. If it is the same fragment being shown, the show later
        // in this same transaction leaves it visible.
        if (showFragment != null) {
            transaction.hide(showFragment);
        }
        if (added != null) {
            transaction.show(added);
            showFragment = added;
        } else {
            // The getInstance result is used only when no fragment with this tag is in the manager
            // yet.
            transaction.add(R.id.fl_content, fragment, tag);
            showFragment = fragment;
        }
        transaction.commit();
    }

    void newMessage(Intent intent) {
        point.setVisibility(View.VISIBLE);
    }

    void deletePoint(Intent intent) {
        point.setVisibility(View.GONE);
    }

    void hidePoint() {
        point.setVisibility(View.GONE);
    }

    void isLoginSuccess(Intent intent) {
        // Putting the constant first keeps a null action from throwing. A REGIST intent whose
        // RESULT is anything but REGIST_SUCCESS counts as offline.
        boolean online = "action_ibton_login_success".equals(intent.getAction())
                || ("MessageDefine.API.REGIST".equals(intent.getAction())
                && "REGIST_SUCCESS".equals(intent.getStringExtra("RESULT")));
        tvIsLogin.setText(online ? R.string.login_success : R.string.offline);
    }

    /**
     * The dot is not cleared here; deletePoint or hidePoint does that.
     */
    void goAlertMessage() {
        AlertInfoEntry.openAlertInfo(this);
    }

    void goQR() {
        AuthorizeLoginEntry.openAuthorize(this);
    }
}
