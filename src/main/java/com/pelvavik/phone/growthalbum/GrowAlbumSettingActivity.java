/*
 * Settings screen for the growth album that either opens the password change screen or logs out
 * after asking for confirmation. onCreate inflates the layout, looks up the views and then
 * registers this activity as the click listener for all three clickable views. onClick therefore
 * tells the source apart by comparing view references.
 */
package com.pelvavik.phone.growthalbum;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.entry.AuthorizeLoginEntry;
import com.pelvavik.phone.util.Preference;

/**
 * Registered as its own click listener, so the view fields must be set by initViews before
 * registerListener runs.
 */
public class GrowAlbumSettingActivity extends Activity implements View.OnClickListener{

    private static String TAG = GrowAlbumSettingActivity.class.getSimpleName();
    private Context mContext;

    ImageView iv_back;
    TextView title;
    RelativeLayout rl_modify_pwd,rl_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_album_setting);
        mContext = this;
        initViews();
        initData();
        registerListener();
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.title_header);
        title.setText(getString(R.string.str_set));
        iv_back = (ImageView) findViewById(R.id.iv_back);

        rl_modify_pwd = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
        rl_out = (RelativeLayout) findViewById(R.id.rl_out);
    }

    private void initData() {
    }

    private void registerListener() {
        iv_back.setOnClickListener(this);

        rl_modify_pwd.setOnClickListener(this);
        rl_out.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initViews. A click from any
        // other view falls through every branch and does nothing.
        if (v == rl_modify_pwd) {
            Intent intent = new Intent(this, ParentModifyPasswordActivity.class);
            startActivity(intent);
        } else if (v == rl_out) {
            logOut();
        }else if (v == iv_back) {
            onBackPressed();
        }
    }

    /**
     * Builds a two-button confirmation dialog. Only the positive button changes stored state or
     * leaves this screen.
     */
    private void logOut() {
        new android.support.v7.app.AlertDialog.Builder(mContext).setTitle(getString(R.string.is_log_out))
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clear the saved password and go back to the authorize login
                        Preference.growPicturePassword.save("");
                        // The main screen treats an empty stored password as not logged in, so
                        // after this the album cannot be opened until the next successful login.
                        AuthorizeLoginEntry.openAuthorize(GrowAlbumSettingActivity.this);
                        // Finishing after starting the authorize screen drops this settings screen
                        // from the back stack.
                        GrowAlbumSettingActivity.this.finish();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog and leaves the saved password as it is.
                dialog.dismiss();
            }
        }).show();
    }

}
