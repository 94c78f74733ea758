/*
 * Shows a remote-control panel whose buttons send movement commands through MessageServiceApi and
 * report problems as toasts or a dialog. The five direction buttons go through sendControlCommand,
 * which checks the network, sends the command name with a reply listener and records a stop status
 * in Preference. The circle, turn and speed buttons build a JSON payload from spinner choices,
 * stamp it with a shared sequence number and the current time, and send it without a listener.
 * Replies and other events reach the screen through a main-looper Handler. onCreate must run
 * before any command because it captures the host activity, and onDestroy raises the destroyed
 * flag that the reply listener checks before posting.
 */
package com.pelvavik.phone.fragment;

import gallara.util.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.pelvavik.phone.R;
import com.pelvavik.phone.bean.AgoraInstantBean;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.log.LogUtil;
import com.pelvavik.phone.message.ControlType;
import com.pelvavik.phone.message.MessageServiceApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlMoveFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * A single eagerly built instance; getInstance() hands out this same object on every call.
	 */
	private static ControlMoveFragment instance = new ControlMoveFragment();
	private static final String TAG = ControlMoveFragment.class.getSimpleName();
	/**
	 * Cleared in initActivity and set in onDestroy; the reply listener in sendControlCommand reads
	 * it before posting a message.
	 */
	private boolean destroyed;
	/**
	 * Captured in onCreate; the dialog button listeners use it for the package name and to finish
	 * the activity.
	 */
	private Activity hostActivity;
	private View rootView;
	private View stopButton;
	private View forwardButton;
	private View backButton;
	private View rightButton;
	private View leftButton;
	private Spinner degreesSpinner;
	private Spinner countSpinner;
	private Spinner directionSpinner;
	private Spinner dircSpinner;
	private Spinner speedSpinner;
	private Button turnBackButton;
	private Button startCircleButton;
	private Button changeSpeedButton;
	/**
	 * Built lazily by showDialog and reused while it lives; onDestroy drops it.
	 */
	private AlertDialog alertDialog;
	/**
	 * Message codes for handler: 2 shows the dialog, 4 shows an instant-message toast and requeues
	 * code 5, and 6 shows a plain toast; any other code falls to the default branch.
	 */
	private final int codeOne = 1;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private final int codeFive = 5;
	private final int codeSix = 6;

	/**
	 * Positive dialog button: opens the system app-details settings screen for this app's own
	 * package.
	 */
	private DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package",
					hostActivity.getPackageName(), null));
			startActivity(intent);

		}
	};
	/**
	 * Negative dialog button: finishes the host activity, so cancelling the dialog leaves the
	 * screen.
	 */
	private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			hostActivity.finish();
		}
	};
	/**
	 * Runs on the main looper, so messages sent from any thread are handled on the UI thread.
	 * Returning false lets the Handler's own handleMessage run too, which does nothing for a plain
	 * Handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					LogUtil.logInfo(TAG, "mHandler:" + msg.what);
					switch (msg.what) {

					case codeTwo:
						String str = (String) msg.obj;
						if (!TextUtils.isEmpty(str)) {
							showDialog(str);
						}
						break;

					case codeFour:
						// Any queued code-5 message is removed before a fresh one carrying true is
						// sent, so only the newest one from this path is pending.
						handler.removeMessages(codeFive);
						handler.sendMessage(handler.obtainMessage(codeFive,
								true));
						// The toast text is taken from the bean only when obj is an
						// AgoraInstantBean; any other obj skips the toast.
						if (msg.obj != null
								&& (msg.obj instanceof AgoraInstantBean)) {
							ToastUtil
									.showToast(((AgoraInstantBean) msg.obj)
											.getContent());
						}
						break;

					case codeSix:
						String result = (String) msg.obj;
						if (!TextUtils.isEmpty(result)) {
							ToastUtil.showToast(result);
						}
						break;

					default:
						break;
					}
					return false;
				}
			});
	/**
	 * Shared by the three JSON commands and incremented before each use, so the first such click
	 * sends sn 1 and the next sends sn 2, whichever of the three buttons is pressed.
	 */
	private int sequence = 0;
	/**
	 * These hold the values of the most recent JSON command; each click overwrites them.
	 */
	private long timeMillis = 0;
	private int count = 0;
	private String direction = "";
	private byte[] buffer = new byte[512];

	public ControlMoveFragment() {
	}

	public static ControlMoveFragment getInstance() {
		return instance;
	}

	private void initActivity() {
		destroyed = false;
		hostActivity = getActivity();
	}

	/**
	 * Needs the five control buttons found by initViews; it must run after that lookup.
	 */
	private void bindClickListeners() {
		stopButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	/**
	 * Each helper looks up its views in rootView, so rootView must already be set; the spinner
	 * helpers also make this fragment the listener of their action buttons.
	 */
	private void initViews() {
		findControlButtons();
		findCountAndDircSpinners();
		findDegreeSpinners();
		findSpeedViews();
	}

	private void findControlButtons() {
		stopButton = rootView.findViewById(R.id.control_stop);
		forwardButton = rootView.findViewById(R.id.control_forward);
		backButton = rootView.findViewById(R.id.control_back);
		rightButton = rootView.findViewById(R.id.control_right);
		leftButton = rootView.findViewById(R.id.control_left);
	}

	private void findCountAndDircSpinners() {
		countSpinner = (Spinner) rootView.findViewById(R.id.count_spinner);
		dircSpinner = (Spinner) rootView.findViewById(R.id.dirc_spinner);
		startCircleButton = (Button) rootView.findViewById(R.id.start_circle);
		startCircleButton.setOnClickListener(this);
	}

	private void findDegreeSpinners() {
		degreesSpinner = (Spinner) rootView.findViewById(R.id.degrees_spinner);
		directionSpinner = (Spinner) rootView
				.findViewById(R.id.dirciton_spinner);
		turnBackButton = (Button) rootView.findViewById(R.id.turn_back);
		turnBackButton.setOnClickListener(this);
	}

	private void findSpeedViews() {
		speedSpinner = (Spinner) rootView.findViewById(R.id.speed_spinner);
		changeSpeedButton = (Button) rootView.findViewById(R.id.change_speed_btn);
		changeSpeedButton.setOnClickListener(this);
	}

	/**
	 * Shows msg in a non-cancelable dialog, so the user must choose settings or leave. If the
	 * dialog is already showing, the new message is dropped and the current one stays.
	 */
	private void showDialog(String msg) {
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(hostActivity).create();
		}
		if (!alertDialog.isShowing()) {
			alertDialog.setMessage(msg);
			alertDialog.setCancelable(false);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.str_toset), openSettingsListener);
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.cancel), exitListener);
			alertDialog.show();
		}

	}

	/**
	 * Sends a named command with a reply listener. With no network it only toasts and logs, and
	 * saves nothing. The stop status is written in two places: "1" right after sending any command
	 * other than stopCommand, whether or not the send succeeded, and "0" only when a reply to
	 * stopCommand has a non-zero code.
	 */
	private void sendControlCommand(final String command) {

		if (!NetworkUtil.isConnected(activity)) {
			ToastUtil
					.showToast("" + getString(R.string.net_not_connect));
			Logger.error(TAG,
					""
							+ getString(R.string.net_not_connect));
			return;
		}

		boolean success = MessageServiceApi.instance().remoteControl(
				new MessageServiceApi.MessageServiceApiListener() {

					@Override
					public void onResult(String json) {
						Logger.error(TAG, "--control-->>>json:" + json);
						Logger.error(TAG, "--control-->>>currentThread:" + Thread.currentThread().getName());
						JSONObject jsonObject;
						try {
							// A reply that is not valid JSON or lacks an integer code field ends
							// in the catch and posts the same toast as code 0.
							jsonObject = new JSONObject(json);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								// getString needs an attached fragment, so nothing is posted once
								// onDestroy() has set destroyed.
								if (!destroyed) {
									handler.sendMessage(handler
											.obtainMessage(
													codeSix,
													getString(R.string.message_server_buy_try_later)));
								}
							} else if (Constants.Commands.stopCommand.equals(command)) {
								Preference.remoteControlStopStatus.save("0");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (!destroyed) {
								handler.sendMessage(handler
										.obtainMessage(
												codeSix,
												getString(R.string.message_server_buy_try_later)));
							}
						}

					}
				}, command);
		// When remoteControl returns false, the same toast text is posted at once.
		if (!success) {
			handler.sendMessage(handler.obtainMessage(codeSix,
					getString(R.string.message_server_buy_try_later)));
		}
		if (!Constants.Commands.stopCommand.equals(command)) {
			Preference.remoteControlStopStatus.save("1");
		}
	}

	@Override
	protected void onInvisible() {
		super.onInvisible();
		Logger.debug(TAG, "onFragmentResume");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView");
		// A non-null view from BaseFragment is used as it is; otherwise the layout is inflated
		// without attaching it to container. initViews must run before bindClickListeners, which
		// uses the buttons it finds.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_control_move,
					container, false);
		}
		initViews();
		bindClickListeners();
		return rootView;
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		Logger.debug(TAG, "onFragmentPause");
	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
		Logger.debug(TAG, "onAttachFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate");
		// Captures the host activity before any view or click handler needs it.
		initActivity();

	}

	@Override
	public void onClick(View v) {
		// The five direction buttons pass a fixed command name. The last three build a JSON
		// payload and send it with a null listener, so no reply to them is handled here.
		switch (v.getId()) {
		case R.id.control_stop: {
			Logger.debug(TAG, "onClick control_stop");
			sendControlCommand("STOP");
			break;
		}
		case R.id.control_forward: {
			Logger.debug(TAG, "onClick control_forward");
			sendControlCommand("FORWARD");
			break;
		}
		case R.id.control_back: {
			sendControlCommand("BACK");
			break;
		}
		case R.id.control_right: {
			sendControlCommand("RIGHT");
			break;
		}
		case R.id.control_left: {
			sendControlCommand("LEFT");
			break;
		}
		case R.id.start_circle: {
			JSONObject jsonObject = new JSONObject();
			sequence++;
			timeMillis = System.currentTimeMillis();
			// The count spinner's entries must be integer text, because parseInt runs before the
			// try and only JSONException is caught.
			count = Integer
					.parseInt(countSpinner.getSelectedItem().toString());
			direction = dircSpinner.getSelectedItem().toString();
			try {
				jsonObject.put("cmd", "start_circle");
				jsonObject.put("dirction", direction);
				jsonObject.put("count", count);
				jsonObject.put("sn", sequence);
				// Both fields come from the same reading: for example 12345 ms gives "sec" 12 and
				// "msec" 345.
				jsonObject.put("sec", timeMillis / 1000);
				jsonObject.put("msec", timeMillis % 1000);
				MessageServiceApi.instance().remoteControl(null, ControlType.CTRL_CIRCLE,
						jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.turn_back: {
			JSONObject jsonObject = new JSONObject();
			sequence++;
			timeMillis = System.currentTimeMillis();
			// The degree entries must also be integer text; the direction is sent exactly as the
			// spinner shows it.
			int degree = Integer.parseInt(degreesSpinner
					.getSelectedItem().toString());
			direction = directionSpinner.getSelectedItem().toString();
			try {
				jsonObject.put("cmd", "turn_back");
				jsonObject.put("dirction", direction);
				jsonObject.put("degree", degree);
				jsonObject.put("sn", sequence);
				jsonObject.put("sec", timeMillis / 1000);
				jsonObject.put("msec", timeMillis % 1000);
				MessageServiceApi.instance().remoteControl(null, ControlType.CTRL_TURNAROUND,
						jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.change_speed_btn: {
			final JSONObject jsonObject = new JSONObject();
			sequence++;
			timeMillis = System.currentTimeMillis();
			try {
				// The speed spinner's entries must be integer text; the parsed value is sent under
				// the key gears.
				final int gear = Integer.parseInt(speedSpinner
						.getSelectedItem().toString());
				jsonObject.put("cmd", "change_speed");
				jsonObject.put("gears", gear);
				jsonObject.put("sn", sequence);
				jsonObject.put("sec", timeMillis / 1000);
				jsonObject.put("msec", timeMillis % 1000);
				MessageServiceApi.instance().remoteControl(null, ControlType.CTRL_SHIFT,
						jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// The dialog belongs to this activity; the next one builds its own.
		alertDialog = null;
	}

}
