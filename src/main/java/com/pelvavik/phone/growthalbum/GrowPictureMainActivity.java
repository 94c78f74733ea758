/*
 * Parent entry screen for the growth album, with buttons to log in, change the password or open
 * the album list. The album list opens only when a password has been stored, which happens after a
 * successful login and is undone by logout in settings. All clicks go through this activity's
 * single onClick, which compares view references.
 */
package com.pelvavik.phone.growthalbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.ToastUtil;

/**
 * Acts as the one click listener for all four views registered in registerListener.
 */
public class GrowPictureMainActivity extends Activity implements View.OnClickListener{

    private static String TAG = GrowPictureMainActivity.class.getSimpleName();
    private Context mContext;

    ImageView iv_back;
    TextView title, tv_login, tv_modify_password, tv_grow_picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_picture_main);
        mContext = this;
        initViews();
        initData();
        registerListener();
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.title_header);
        title.setText(getString(R.string.str_grow_picture_parent));
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_modify_password = (TextView) findViewById(R.id.tv_modify_password);
        tv_grow_picture = (TextView) findViewById(R.id.tv_grow_picture);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    private void initData() {
    }

    private void registerListener() {
        tv_login.setOnClickListener(this);
        tv_modify_password.setOnClickListener(this);
        tv_grow_picture.setOnClickListener(this);
        iv_back.setOnClickListener(this);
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
        // Login and password change are always reachable. Only the album button is gated on login
        // state.
        if (v == tv_login) {
            Intent intent = new Intent(this, GrowPictureLoginActivity.class);
            startActivity(intent);
        } else if (v == tv_modify_password) {
            Intent intent = new Intent(this, ParentModifyPasswordActivity.class);
            startActivity(intent);
        } else if (v == tv_grow_picture) {
            // Being logged in is judged only by whether a stored password exists, not by its value
            // or any server check. An empty string, as written at logout, counts as logged out.
            String password = Preference.growPicturePassword.get();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showTextToast(getString(R.string.str_please_login));
                return;
            }
            Intent intent = new Intent(this, AlbumListActivity.class);
            // Passes isTeacher as false, so the album list is opened the same way as from the
            // parent login screen.
            intent.putExtra("isTeacher", false);
            startActivity(intent);
        } else if (v == iv_back) {
            // Behaves like the system back key, which normally finishes this screen.
            onBackPressed();
        }
    }

}
