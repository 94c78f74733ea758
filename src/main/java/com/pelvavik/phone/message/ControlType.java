/*
 * Integer codes for control commands, plus a two-way mapping between a subset of these codes and
 * upper-case names. getControlName turns a code into its name, and getControlType parses a name
 * back case-insensitively, so commands sent as text can be turned into codes and back. Codes
 * outside the mapped subset give an empty name, and unknown names give -1.
 */
package com.pelvavik.phone.message;

public class ControlType {
	public static final int CTRL_START = 0;
	/**
	 * Shares 0 with CTRL_START, so a stop code and a start code cannot be told apart; both map to
	 * the name STOP.
	 */
	public static final int CTRL_STOP = 0;
	public static final int CTRL_FORWARD = 1;
	public static final int CTRL_BACK = 2;
	public static final int CTRL_LEFT = 3;
	public static final int CTRL_RIGHT = 4;
	public static final int CTRL_RETURN = 5;
	public static final int CTRL_CANCEL = 6;
	public static final int CTRL_SPEED = 7;
	public static final int CTRL_STATUS = 8;
	public static final int CTRL_DANCE = 9;
	public static final int CTRL_AUTO = 10;
	public static final int CTRL_VERS = 11;
	public static final int CTRL_REAR = 12;
	/**
	 * Shares 12 with CTRL_REAR, so getControlName(CTRL_END) returns REAR.
	 */
	public static final int CTRL_END = 12;

	/**
	 * The codes jump from 12 to 20 and later skip 37, 53 and 54; no constant here uses those
	 * values.
	 */
	public static final int CTRL_SHOT = 20;
	public static final int CTRL_RECA = 21;
	public static final int CTRL_RECV = 22;
	public static final int CTRL_RECSTP = 23;

	public static final int CTRL_TRACK = 30;
	public static final int CTRL_TRACKSTP = 31;

	public static final int CTRL_PLAY_VIDEO = 32;
	public static final int CTRL_PLAY_AUDIO = 33;

	public static final int CTRL_TRACKINIT = 34;
	public static final int CTRL_GET_TEMPHUMI = 35;
	public static final int CTRL_SCENE_STUDY = 36;
	public static final int CTRL_AUTO_TRACK = 38;
	public static final int CTRL_SCENE_SHOT = 39;
	public static final int CTRL_NEXT_SCENE = 40;
	public static final int CTRL_BABY_TRACK = 41;
	public static final int CTRL_VIEW_PHOTO = 42;
	public static final int CTRL_SYSVOL_PLUS = 43;// 「音量+」
	public static final int CTRL_SYSVOL_MINUS = 44;// 「音量-」
	public static final int CTRL_SHUTDOWN = 45;// 「关机」
	public static final int CTRL_REBOOT = 46;// 「重启」

	public static final int CTRL_PLAY_CLOUD_VIDEO = 47;
	public static final int CTRL_PLAY_ASSIGNED = 48;
	public static final int CTRL_TOUCH_VOICE_SET = 49;// 「触摸实时语音」
	public static final int CTRL_CAPTURE = 50;// 「拍照」
	public static final int CTRL_CONTINUOUS_SHOOTING = 51;// 「连续拍照」
	public static final int CTRL_FACE_RECOGNIZE = 52;// 人脸识别
	public static final int CTRL_DANCE_AND_PLAY_ASSIGNED = 55;

	public static final int CTRL_CIRCLE = 56;
	public static final int CTRL_TURNAROUND = 57;
	public static final int CTRL_SHIFT = 58;

	/**
	 * Maps only the movement codes 0 to 12, the shot and record codes 20 to 23, the track codes
	 * 30, 31 and 34, the play codes 32, 33 and 47, and 56 to 58; any other value, for example
	 * CTRL_SHUTDOWN, gets an empty string.
	 */
	public static String getControlName(int ctrlType) {
		String controlName;
		switch (ctrlType) {
		// One case serves both CTRL_START and CTRL_STOP, since a switch cannot carry two labels
		// with the same value, and the name it gives is STOP.
		case CTRL_START:
			controlName = "STOP";
			break;
		case CTRL_FORWARD:
			controlName = "FORWARD";
			break;
		case CTRL_BACK:
			controlName = "BACK";
			break;
		case CTRL_LEFT:
			controlName = "LEFT";
			break;
		case CTRL_RIGHT:
			controlName = "RIGHT";
			break;
		case CTRL_RETURN:
			controlName = "RETURN";
			break;
		case CTRL_CANCEL:
			controlName = "CANCEL";
			break;
		case CTRL_SPEED:
			controlName = "SPEED";
			break;
		case CTRL_STATUS:
			controlName = "STATUS";
			break;
		case CTRL_DANCE:
			controlName = "DANCE";
			break;
		case CTRL_AUTO:
			controlName = "AUTO";
			break;
		case CTRL_VERS:
			// The name is VERSION, not VERS, and getControlType expects VERSION back.
			controlName = "VERSION";
			break;
		case CTRL_REAR:
			controlName = "REAR";
			break;
		case CTRL_SHOT:
			controlName = "SHOT";
			break;
		case CTRL_RECA:
			controlName = "RECA";
			break;
		case CTRL_RECV:
			controlName = "RECV";
			break;
		case CTRL_RECSTP:
			controlName = "RECSTP";
			break;
		case CTRL_TRACK:
			controlName = "TRACK";
			break;
		case CTRL_TRACKSTP:
			controlName = "TRACKSTP";
			break;
		case CTRL_TRACKINIT:
			controlName = "TRACKINIT";
			break;
		case CTRL_PLAY_CLOUD_VIDEO:
			controlName = "PLAY_CLOUD_VIDEO";
			break;
		case CTRL_PLAY_VIDEO:
			controlName = "PLAY_VIDEO";
			break;
		case CTRL_PLAY_AUDIO:
			controlName = "PLAY_AUDIO";
			break;
		case CTRL_CIRCLE:
			controlName = "CIRCLE";
			break;
		case CTRL_TURNAROUND:
			controlName = "TURNAROUND";
			break;
		case CTRL_SHIFT:
			controlName = "SHIFT";
			break;
		default:
			controlName = "";
			break;
		}
		return controlName;
	}

	/**
	 * Tests names one by one with equalsIgnoreCase, so "forward" and "Forward" both give 1. A null
	 * name throws NullPointerException. Any name getControlName does not produce, including the
	 * empty string it returns for unmapped codes, gives -1.
	 */
	public static int getControlType(String ctrlName) {
		if (ctrlName.equalsIgnoreCase("STOP")) {
			// Returns CTRL_START, which equals CTRL_STOP, so getControlType(getControlName(x))
			// gives back x for every mapped code.
			return CTRL_START;
		} else if (ctrlName.equalsIgnoreCase("FORWARD")) {
			return CTRL_FORWARD;
		} else if (ctrlName.equalsIgnoreCase("BACK")) {
			return CTRL_BACK;
		} else if (ctrlName.equalsIgnoreCase("LEFT")) {
			return CTRL_LEFT;
		} else if (ctrlName.equalsIgnoreCase("RIGHT")) {
			return CTRL_RIGHT;
		} else if (ctrlName.equalsIgnoreCase("RETURN")) {
			return CTRL_RETURN;
		} else if (ctrlName.equalsIgnoreCase("CANCEL")) {
			return CTRL_CANCEL;
		} else if (ctrlName.equalsIgnoreCase("SPEED")) {
			return CTRL_SPEED;
		} else if (ctrlName.equalsIgnoreCase("STATUS")) {
			return CTRL_STATUS;
		} else if (ctrlName.equalsIgnoreCase("DANCE")) {
			return CTRL_DANCE;
		} else if (ctrlName.equalsIgnoreCase("AUTO")) {
			return CTRL_AUTO;
		} else if (ctrlName.equalsIgnoreCase("VERSION")) {
			return CTRL_VERS;
		} else if (ctrlName.equalsIgnoreCase("REAR")) {
			return CTRL_REAR;
		} else if (ctrlName.equalsIgnoreCase("SHOT")) {
			return CTRL_SHOT;
		} else if (ctrlName.equalsIgnoreCase("RECA")) {
			return CTRL_RECA;
		} else if (ctrlName.equalsIgnoreCase("RECV")) {
			return CTRL_RECV;
		} else if (ctrlName.equalsIgnoreCase("RECSTP")) {
			return CTRL_RECSTP;
		} else if (ctrlName.equalsIgnoreCase("TRACK")) {
			return CTRL_TRACK;
		} else if (ctrlName.equalsIgnoreCase("TRACKSTP")) {
			return CTRL_TRACKSTP;
		} else if (ctrlName.equalsIgnoreCase("TRACKINIT")) {
			return CTRL_TRACKINIT;
		} else if (ctrlName.equalsIgnoreCase("PLAY_CLOUD_VIDEO")) {
			return CTRL_PLAY_CLOUD_VIDEO;
		} else if (ctrlName.equalsIgnoreCase("PLAY_VIDEO")) {
			return CTRL_PLAY_VIDEO;
		} else if (ctrlName.equalsIgnoreCase("PLAY_AUDIO")) {
			return CTRL_PLAY_AUDIO;
		} else if (ctrlName.equalsIgnoreCase("CIRCLE")) {
			return CTRL_CIRCLE;
		} else if (ctrlName.equalsIgnoreCase("TURNAROUND")) {
			return CTRL_TURNAROUND;
		} else if (ctrlName.equalsIgnoreCase("SHIFT")) {
			return CTRL_SHIFT;
		}
		// -1 matches no constant, so callers can test for it as not found.
		return -1;
	}

}
