/*
 * Shows photo and video growth records as two fragments switched by a RadioGroup, with the photo
 * tab chosen on start. A switch writes the chosen index to the global Constants.selectedTab and
 * recolors both buttons. It hides the visible fragment and then shows or adds the other, so each
 * fragment is added once and afterwards only hidden and shown. On destroy an
 * ACTION_MAIN_REFRESH_DATA broadcast is sent. preLoginOnedriver checks the network, then opens the
 * root folder with the existing OneDrive client or connects first and opens it from the success
 * callback.
 */
package com.pelvavik.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvavik.phone.BaseActivity;
import com.pelvavik.phone.R;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.fragment.PhotoUseOneDriverFragment;
import com.pelvavik.phone.fragment.VideoUseOneDriverFragment;
import com.onedrive.sdk.core.ClientException;
import onedriver.OneDriveCallback;
import onedriver.OneDriveManager;

public class GrowRecordUseOneDeiverActivity extends BaseActivity {
    private RadioGroup rg_tab;
    private RadioButton grow_photo;
    private RadioButton grow_video;
    private VideoUseOneDriverFragment videoUseOneDriverFragment;
    private PhotoUseOneDriverFragment photoUseOneDriverFragment;
    private TextView title_header;
    private static final String TAG = GrowRecordUseOneDeiverActivity.class.getSimpleName();
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private String currentFragmentTag = null;
    /**
     * The fragment now visible; radioButtonChecked hides it before showing the next, and it is
     * null only before the first switch.
     */
    private android.support.v4.app.Fragment showFragment;
    /**
     * Counts calls to radioButtonChecked for the photo tag; the first display brings it to 1, and
     * the video counter below works the same way.
     */
    private int loadPhotoUseOneDriverFragmentTime = 0;
    private int loadVideoUseOneDriverFragmentTime = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("ONE_DRIVER",TAG + ">>>onDestroy()" + ":");
        // Sent on every destroy; any receiver registered for this action hears it after the
        // activity is gone.
        sendBrodCastForMain();
    }

    void sendBrodCastForMain(){
        Intent intent = new Intent("ACTION_MAIN_REFRESH_DATA");
        sendBroadcast(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("ONE_DRIVER",TAG + ">>>onPause()>>>:");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("ONE_DRIVER",TAG + ">>>onStop()>>>:");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_record_use_onedriver);

        initViews();
        initData();

        registerListener();
    }

    private void registerListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.grow_photo:
                        // Written before the switch, so readers of Constants.selectedTab see 0 for
                        // photo and 1 for video.
                        Constants.selectedTab = 0;
                        radioButtonChecked(photoUseOneDriverFragment,"photoOneDriverFragment");
                        grow_photo.setTextColor(context.getResources().getColor(R.color.white));
                        grow_video.setTextColor(context.getResources().getColor(R.color.text_color5));
                        break;
                    case R.id.grow_video:
                        Constants.selectedTab = 1;
                        radioButtonChecked(videoUseOneDriverFragment,"videoOneDriverFragment");
                        grow_photo.setTextColor(context.getResources().getColor(R.color.text_color5));
                        grow_video.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void myFinish() {
        finish();
    }

    private void initViews() {
        rg_tab = (RadioGroup)findViewById(R.id.rg_tab);
        grow_photo = (RadioButton)findViewById(R.id.grow_photo);
        grow_video = (RadioButton)findViewById(R.id.grow_video);
        title_header = (TextView)findViewById(R.id.title_header);
    }

    private void initData() {
        Logger.debug("ONE_DRIVER",TAG +">>>initData---->>>:");

        title_header.setText(getString(R.string.glow_recorder));

        // The null checks matter only within one instance; onCreate calls this once, so each
        // instance makes one fragment of each kind.
        if(photoUseOneDriverFragment == null){
            photoUseOneDriverFragment = new PhotoUseOneDriverFragment();
        }
        if(videoUseOneDriverFragment == null){
            videoUseOneDriverFragment = new VideoUseOneDriverFragment();
        }
        // Sets the photo tab directly, because the checked-change listener is only registered
        // afterwards in registerListener and would not fire here; the button colors are left as
        // the layout sets them.
        Constants.selectedTab = 0;
        radioButtonChecked(photoUseOneDriverFragment,"photoOneDriverFragment");
    }

    // Hides the current fragment and shows the tagged one, adding it on first use.
    private void radioButtonChecked(Fragment fragment,String fragmentName){
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Looking up by tag first means the passed instance is added only when no fragment with
        // that tag exists. On start photo is added; switching to video hides photo and adds video;
        // switching back hides video and finds photo by tag, so it is shown rather than added
        // again.
        android.support.v4.app.Fragment newFragment = fragmentManager.findFragmentByTag(fragmentName);
        if(showFragment != null){
            fragmentTransaction.hide(showFragment);
        }
        if(newFragment != null){
            fragmentTransaction.show(newFragment);
            showFragment = newFragment;
        }else{
            fragmentTransaction.add(R.id.rl_fragments,fragment,fragmentName);
            showFragment = fragment;
        }
        if(fragmentName.equals("photoOneDriverFragment")){
            loadPhotoUseOneDriverFragmentTime ++;
            if(loadPhotoUseOneDriverFragmentTime > 1){

            }
        }else if(fragmentName.equals("videoOneDriverFragment")){
            loadVideoUseOneDriverFragmentTime ++;
            if(loadVideoUseOneDriverFragmentTime > 1){

            }
        }
        // Like any fragment commit, this must run before the activity saves its state, or
        // FragmentManager throws IllegalStateException.
        fragmentTransaction.commit();
    }

    private void preLoginOnedriver() {
        Logger.debug("ONE_DRIVER",TAG + ">>>preLoginOnedriver()---->>>:");
        // Without a network it toasts and returns before the client is touched.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showCenterToast(context, getString(R.string.network_error));
            return;
        }
        final OneDriveManager oneDriveManager = OneDriveManager.getInstance();
        // Used only on the connect path; success opens the root folder just as the existing-client
        // path does directly, and failure runs the base handling before its own toast and log.
        OneDriveCallback<Void> serviceCreated = new OneDriveCallback<Void>(context) {
            @Override
            public void success(Void result) {
                ToastUtil.showCenterToast(context, "Connect successfully to OneDrive.");
                Logger.debug("ONE_DRIVER",TAG + ">>DefaultCallback>>success()>>>>>>:");
                oneDriveManager.openFolder(context,"root");
            }

            @Override
            public void failure(ClientException ex) {
                super.failure(ex);
                ToastUtil.showCenterToast(context, "Connect to OneDrive failed");
                Logger.debug("ONE_DRIVER",TAG + ">>>>failure()>>>>>>:" + ex.getMessage());
            }
        };
        // reuse an existing client, otherwise connect first
        if (oneDriveManager.getClient() != null) {
            oneDriveManager.openFolder(context,"root");
        } else {
            Logger.debug("ONE_DRIVER",TAG + ">>preLoginOnedriver()>>UnsupportedOperationException>>>>>>serviceCreated:" + serviceCreated);
            ToastUtil.showCenterToast(null,"等待授权OneDrive");
            oneDriveManager.connect(context, serviceCreated);
        }
    }
}
