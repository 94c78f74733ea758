/*
 * Shows a photo page and a video page switched by a radio group, with the photo page visible
 * first. radioButtonChecked() sets the title, shows the photo fragment and installs the listener
 * that swaps fragments and text colours on each check change. Switching hides the fragment
 * currently shown and either shows the existing fragment found by tag or adds the given one. A
 * broadcast with action ACTION_MAIN_REFRESH_DATA is sent on back clicks and when the activity is
 * destroyed.
 */
package com.pelvavik.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvavik.phone.fragment.PhotoFragment;
import com.pelvavik.phone.fragment.VideoFragment;

public class GrowRecordActivity extends BaseActivity {

    RadioGroup rg_tab;
    RadioButton grow_photo,grow_video;
    TextView title_header;

    private FragmentManager fragmentManager = getSupportFragmentManager();
    private String currentFragmentTag = null;
    /**
     * The fragment currently visible; it is hidden at the next switch.
     */
    private Fragment showFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void radioButtonChecked(){

        title_header.setText(getString(R.string.glow_recorder));

        // The first page is shown directly, without waiting for a check-change event.
        radioButtonChecked(PhotoFragment.getInstance(), "photoFragment");

        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.grow_photo:

                        currentFragmentTag = "photoFragment";
                        radioButtonChecked(PhotoFragment.getInstance(), "photoFragment");
                        // The checked button's text turns white and the other's turns text_color5.
                        grow_photo.setTextColor(context.getResources().getColor(R.color.white));
                        grow_video.setTextColor(context.getResources().getColor(R.color.text_color5));
                        break;
                    case R.id.grow_video:
                        radioButtonChecked(VideoFragment.getInstance(), "videoFragment");
                        grow_photo.setTextColor(context.getResources().getColor(R.color.text_color5));
                        grow_video.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Example: photo first adds the photo fragment; video then hides it and adds the video
     * fragment; photo again hides video and shows the tagged photo fragment, so the passed
     * instance is used only when no fragment with that tag exists yet.
     */
    public void radioButtonChecked(Fragment fragment, String fragmentTag) {
        currentFragmentTag = fragmentTag;//最初比准确拿到当前所指向的Fragment的tag
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fm = fragmentManager.findFragmentByTag(fragmentTag);

        if (showFragment != null) {
            transaction.hide(showFragment);
        }
        if (fm != null) {
            transaction.show(fm);
            showFragment = fm;
        } else {
            transaction.add(R.id.rl_fragments, fragment, fragmentTag);
            showFragment = fragment;
        }
        transaction.commit();
    }

   @Override
    protected void onDestroy() {
        super.onDestroy();
       sendBrodCastForMain();
    }

    /**
     * Called from the iv_back click; the refresh broadcast follows the back handling.
     */
    void setOnClikBack(View view){
        onBackPressed();
        sendBrodCastForMain();
    }
    //广播刷新数据
    void sendBrodCastForMain(){
        Intent intent2 = new Intent();
        intent2.setAction("ACTION_MAIN_REFRESH_DATA");//定义广播消息带的action字段，供接收器通过逻辑判断类型
        sendBroadcast(intent2);
    }
}
