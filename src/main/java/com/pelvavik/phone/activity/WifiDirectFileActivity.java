/*
 * Hosts a two-tab screen that swaps a photo fragment and a video fragment inside
 * R.id.rl_fragments. onCreate binds the views, creates both fragments, shows the photo one, then
 * wires the back button and the tab group. Each tab change goes through radioButtonChecked. It
 * hides whatever showFragment points at, then shows or adds the chosen fragment under a fixed tag,
 * so each tag is added once and later switches only toggle visibility.
 */
package com.pelvavik.phone.activity;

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
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.fragment.CommonPhotoFragment;
import com.pelvavik.phone.fragment.CommonVideoFragment;

public class WifiDirectFileActivity extends BaseActivity{

	private static final String TAG = WifiDirectFileActivity.class.getSimpleName();
	/**
	 * The fragment now visible. It is null until the first radioButtonChecked call, and it is
	 * hidden at the start of each later switch.
	 */
	private Fragment showFragment;
	private FragmentManager fragmentManager = getSupportFragmentManager();
	private String currentFragmentTag = null;

	private CommonPhotoFragment photoFragment;
	private CommonVideoFragment videoFragment;
	private RadioGroup rg_tab;
	private RadioButton rb_photo, rb_video;
	private TextView title_header;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifidirect_file);
		// initViews must run first, because initData writes to title_header and registerListener
		// reads rg_tab.
		initViews();
		initData();
		registerListener();
	}

	private void initData() {
		Logger.debug("WiFiDirectActivity", TAG + ">>>initData---->>>:");
		title_header.setText(getString(R.string.file));
		if(photoFragment == null) {
			photoFragment = new CommonPhotoFragment();
		}
		if(videoFragment == null) {
			videoFragment = new CommonVideoFragment();
		}
		// Shows the photo tab directly, without going through the tab listener.
		radioButtonChecked(photoFragment, "photoFragment");
	}

	private void initViews() {
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		rb_photo = (RadioButton) findViewById(R.id.rb_photo);
		rb_video = (RadioButton) findViewById(R.id.rb_video);
		title_header = (TextView) findViewById(R.id.title_header);
	}

	private void radioButtonChecked(final Fragment fragment,final String currentFragmentTag){
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The lookup is by tag, not by the passed instance. If a fragment with this tag is already
		// in the manager, that one is shown and the argument is not added.
		Fragment targetFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
		if (showFragment != null) {
			ft.hide(showFragment);
		}
		if (targetFragment != null) {//第一次加载不执行
			ft.show(targetFragment);
			showFragment = targetFragment ;
		} else {//第一次加载执行
			ft.add(R.id.rl_fragments, fragment, currentFragmentTag);
			showFragment = fragment ;
		}
		// Hide, show and add all go into this one commit, so the old and new fragments change
		// together.
		ft.commit();
	}

	private void registerListener(){
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Besides switching fragments, each case colours the chosen tab's text white and
				// the other tab's text text_color5.
				switch (checkedId){
					case R.id.rb_photo:
						radioButtonChecked(photoFragment, "photoFragment");
						rb_photo.setTextColor(context.getResources().getColor(R.color.white));
						rb_video.setTextColor(context.getResources().getColor(R.color.text_color5));
						break;
					case R.id.rb_video:
						radioButtonChecked(videoFragment, "videoFragment");
						rb_photo.setTextColor(context.getResources().getColor(R.color.text_color5));
						rb_video.setTextColor(context.getResources().getColor(R.color.white));
						break;
				}
			}
		});
	}

	public void myFinish() {
		this.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug("WiFiDirectActivity", TAG + ">>>onStop()>>>:");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("WiFiDirectActivity", TAG + ">>>onDestroy()>>>:");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug("WiFiDirectActivity", TAG + ">>>onPause()>>>:");
	}
}
