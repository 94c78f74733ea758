package com.pelvavik.phone.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvavik.phone.BaseActivity;

import java.io.File;

public class BaseFragment extends Fragment {

    protected BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless getActivity() returns a BaseActivity;
        // subclasses rely on activity being set from here on.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (needsLazyLoad()) {

        }
    }

    protected boolean needsLazyLoad() {
        return false;
    }

    /**
     * Hook called from onHiddenChanged(boolean) when the flag is true; onInvisible is called when it
     * is false. Both are empty by default.
     */
    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    /**
     * Null or empty paths and files that do not exist are ignored, and the result of the delete is
     * not reported.
     */
    public void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            final Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            final File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
