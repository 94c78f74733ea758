/*
 * Shows a dialog over a translucent activity, with its message set by the ACT_MODE extra. Crying
 * mode is the default when the extra is absent; its confirm button runs ChannelLauncher's pre-call
 * check. In call mode, confirm does nothing. The dialog sits in a static field so dialogIsShowing
 * can be asked without an instance. Any dismissal finishes the activity, and a new intent
 * re-applies the mode and shows the dialog again.
 */
package com.pelvavik.phone.activity;

import gallara.agroabase.BaseEngineEventHandlerActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.pelvavik.phone.R;
import com.pelvavik.phone.util.ChannelLauncher;

public class DialogTranslucentActivity extends BaseEngineEventHandlerActivity {
    private final String TAG = getClass().getSimpleName();
    public static final String ACT_MODE = "ACT_MODE";
    public static final int MODE_CRY = 1;
    public static final int MODE_TEL = 2;

    private int currentMode;
    private Message nullMsg;

    public static boolean dialogIsShowing(){
        return mDialog!=null && mDialog.isShowing();
    }

    /**
     * Must run after mDialog is built, since it writes into it directly; nullMsg is never
     * assigned, so the negative button has no callback of its own.
     */
    private void parseMode(Intent intent){
        currentMode = intent.getIntExtra(ACT_MODE,MODE_CRY);
        if(currentMode==MODE_CRY){
            mDialog.setMessage(getString(R.string.baby_crying));
            mDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.cancel),nullMsg);
        }else{
            mDialog.setMessage(getString(R.string.pelvavik_call_you));
            mDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"",nullMsg);
        }
    }

    private static AlertDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_translucent);
        mDialog = new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.sure),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(currentMode==MODE_CRY)
                            ChannelLauncher.getInstance(DialogTranslucentActivity.this).checkBeforeCall();
                    }
                }).create();
        parseMode(getIntent());
        mDialog.show();
        // Set after show; every dismissal, including after a button click, closes the activity
        // together with its dialog.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG,"onNewIntent");
        super.onNewIntent(intent);
        parseMode(intent);
        mDialog.show();
    }
}
