/*
 * Base activity that keeps a shared DisplayHelper, exposes itself as context, and reads a
 * back-animation code from its launching intent during onCreate. loading posts to the main thread
 * to show or dismiss a popup styled "loading", and it registers that style on first use.
 * onBackPressed hides that popup and runs the default back handling, reporting any exception
 * instead of throwing it. It then records the animation code through ActivityNavigator.
 */
package com.pelvavik.phone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalviren.androidutils.MainThreadUtils;
import com.jalviren.androidutils.display.DisplayHelper;
import com.jalviren.androidutils.popup.PopupHelper;
import com.jalviren.androidutils.exception.ExceptionUtils;
import com.pelvavik.navigation.ActivityNavigator;

public class BaseFragmentActivity extends FragmentActivity{

    /**
     * 屏幕实用工具类
     */
    public static DisplayHelper displayUtil = null;

    /**
     * Set to this in onCreate; loading and onBackPressed read it.
     */
    public Activity context = null;

    private int backAnimCode = 0;

    protected static final Object loginLock = new Object();
    protected static boolean loginInProgress = false;

    private void init(){
        if(displayUtil==null) {
            displayUtil = DisplayHelper.getInstance(this);
        }
        // Defaults to 2 when the launching intent carries no backAnimCode extra.
        backAnimCode = getIntent().getIntExtra("backAnimCode", 2);
    }

    /** The views' binders (HasViews of androidannotations-api 3.x) call this non-generic form. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public void loading(boolean show) {
        loading(show, true);
    }

    public void loading(final boolean show, boolean isRegsiterDefaultStyle) {

        // Posting to the main thread lets callers on any thread show or hide the popup.
        MainThreadUtils.post(new Runnable() {
            @Override
            public void run() {

                // The style is registered only once under the key "loading", sized from
                // displayUtil and using the loading text; later calls reuse it.
                if(!PopupHelper.hasStyle("loading")) {

                    PopupHelper.registerStyle("loading", R.layout.view_pop_win_loading,
                            R.layout.view_pop_win_loading,
                            R.id.loading_tv,
                            0,
                            displayUtil.dpToPx(50),
                            displayUtil.getWidth(),
                            displayUtil.getHeight()
                                    - displayUtil.dpToPx(120),
                            context.getString(R.string.loading_with_point));

                }
                if (show) {
                    PopupHelper.show(context, "loading");
                } else {
                    PopupHelper.dismiss(context);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        loading(false);
        // Reporting instead of rethrowing lets recordAnimCode below still run.
        try{super.onBackPressed(); } catch (Exception e) {ExceptionUtils.report(e);}

        ActivityNavigator.recordAnimCode(context, backAnimCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        init();
    }
}
