/*
 * Static entry points named after device commands, all with empty bodies, so calling any of them
 * has no effect. The two file-to-Intent getters always return null. Each handler takes a Context,
 * a raw byte array or plain int arguments. The class has no fields, so no call keeps state for a
 * later one.
 */
package com.pelvavik.phone.message;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class CommandHandler {
	/**
	 * Returns null for every file, including a null one; callers that start an activity with the
	 * result must check for null first.
	 */
	public static Intent getAudioFileIntent(File param) {
		return null;
	}

	public static Intent getVideoFileIntent(File param) {
		return null;
	}

	public static void onAutoTrack(Context context) {

	}

	public static void onBabyTrack(Context context) {

	}

	public static void onBroadcastingHandling(byte[] mCmd) {

	}

	/**
	 * Four overloads share this name and onMode has two. They differ by an optional Context and by
	 * taking one code or a status and speed pair, and the compiler picks one from the argument
	 * types.
	 */
	public static void onControl(int type) {

	}

	public static void onControl(int status, int speed) {

	}

	public static void onControl(Context context, int type) {

	}

	public static void onControl(Context context, int status, int speed) {

	}

	public static void onEndLearn(Context context) {

	}

	public static void onGetTempHumi(Context context) {

	}

	public static void onInitTrack(Context context) {

	}

	public static void onMode(Context context, int paramInt) {

	}

	public static void onMode(int mode) {

	}

	public static void onNextScene(Context context) {

	}

	public static void onNightLearn(Context context) {

	}

	public static void onPlayAssigned(Context context, String path) {

	}

	public static void onPlayAudio(Context context) {

	}

	public static void onPlayCloudVideo(Context context, String name, String url) {

	}

	public static void onPlayVideo(Context context) {

	}

	public static void onRecordAudio(Context context) {

	}

	public static void onRecordVideo(Context context, boolean saveVideo) {

	}

	public static void onRequestPower(Context context) {

	}

	public static void onRequestReboot(Context context) {

	}

	public static void onRequestShutDown(Context context) {

	}

	public static void onSceneLearn(Context context) {

	}

	public static void onSceneShot(Context context) {

	}

	public static void onShot(Context context) {

	}

	public static void onStartTrack(Context context) {

	}

	public static void onStopRecord(Context context) {

	}

	public static void onStopTrack(Context context) {

	}

	public static void onSysVolDown(Context context) {

	}

	public static void onSysVolUp(Context context) {

	}

	public static void onTest(Context context) {

	}

	public static void onTrackLearn(Context context) {

	}

	public static void onViewPhoto(Context context) {

	}

	public static void onWings(Context context) {

	}
}
