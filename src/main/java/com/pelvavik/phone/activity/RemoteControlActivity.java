/*
 * Hosts two control fragments in the R.id.fl_all container and switches between them from two
 * radio buttons, updating the header title each time. radioButtonChecked hides whichever fragment
 * is showing and either shows the one already added under the requested tag or adds the given
 * instance. The move fragment is shown first on creation, and the back button finishes the
 * activity.
 */
package com.pelvavik.phone.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvavik.phone.BaseActivity;
import com.pelvavik.phone.R;
import com.pelvavik.phone.fragment.ControlMoveFragment;
import com.pelvavik.phone.fragment.PlayMusicFragment;
import com.pelvavik.phone.log.LogUtil;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Logger;

public class RemoteControlActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RemoteControlActivity.class.getSimpleName();
	private RadioButton rbtn_play_music;
	private RadioButton rbtn_control_move;
	private Fragment showFragment;
	private FragmentManager fragmentManager = getSupportFragmentManager();
	private String currentFragmentTag = null;
	private PlayMusicFragment playMusicFragment;
	private TextView title_header;
	private View iv_back;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.rbtn_play_music:
				Logger.debug(TAG, "onClick rbtn_play_music");
				title_header.setText(getResources().getString(R.string.str_play_music));
				radioButtonChecked(playMusicFragment, "playmusicfragment");
				break;
			case R.id.rbtn_control_move:
				LogUtil.logError(TAG, "onClick rbtn_control_move");
				title_header.setText(getResources().getString(R.string.str_control_move));
				// A ControlMoveFragment instance is passed on every click but is only added when
				// no fragment with the tag exists yet.
				radioButtonChecked(ControlMoveFragment.getInstance(), "movefragment");
				break;
			default:
				break;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_control);

		playMusicFragment = new PlayMusicFragment();
		rbtn_play_music = (RadioButton) findViewById(R.id.rbtn_play_music);
		rbtn_control_move = (RadioButton) findViewById(R.id.rbtn_control_move);

		title_header = (TextView) findViewById(R.id.title_header);
		iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		rbtn_play_music.setOnClickListener(this);
		rbtn_control_move.setOnClickListener(this);
		title_header.setText(getResources().getString(R.string.str_remote_control));

		// Opens on the move fragment; showFragment is still null here, so nothing is hidden.
		radioButtonChecked(ControlMoveFragment.getInstance(), "movefragment");

	}

	/**
	 * The tag, not the passed instance, decides what is shown. For example, the start adds
	 * "movefragment"; tapping music hides it and adds "playmusicfragment"; tapping move again
	 * finds the existing "movefragment" by tag and shows it, ignoring the argument.
	 */
	public void radioButtonChecked(Fragment fragment, String tag) {
		currentFragmentTag = tag;
		// Also records the tag in the shared static Constants.homeFragmentTag, where other code
		// can read it.
		Constants.homeFragmentTag = tag;
		fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction =  fragmentManager.beginTransaction();
		// 已添加过的同标签Fragment
		Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
		// 先处理当前显示的Fragment，再显示已有的或添加新的
		if (showFragment != null) {
			transaction.hide(showFragment);
		}
		if (targetFragment != null) {
			transaction.show(targetFragment);
			showFragment = targetFragment;
		} else {
			transaction.add(R.id.fl_all, fragment, tag);
			showFragment = fragment;
		}
		transaction.commit();

	}
}
