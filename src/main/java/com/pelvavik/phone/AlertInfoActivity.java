/*
 * Shows the alert messages held by the core service in a swipeable list, where swiping a row
 * reveals a delete button and tapping the empty-text view offers to clear every message after
 * confirmation. initData runs once the views are bound: it builds the list, loads the local
 * messages and asks the message service for new ones, whose answer arrives in onResult. An update
 * broadcast carrying a position vibrates the phone and refreshes the list. A static flag, read
 * through isPause, records whether the screen is paused, and each resume sends a broadcast
 * announcing it.
 */
package com.pelvavik.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvavik.phone.adapter.AlertInfoAdapter;
import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.service.PelvavikCoreService;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.Constants.AlertTags;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.Receiver;

public class AlertInfoActivity extends BaseActivity implements MessageServiceApi.MessageServiceApiListener {
    private final String TAG = AlertInfoActivity.class.getSimpleName();
    private Context mContext;
    SwipeMenuRecyclerView swipeMenuRecyclerView;
    TextView title;
    TextView tvEmpty;
    RelativeLayout rl_act_alert_info_addition_data;
    private Dialog dialog;

    private AlertInfoAdapter adapter;

    /**
     * Static and starting as true, so isPause reports paused before any instance has resumed;
     * onResume clears it and onPause sets it again.
     */
    private static boolean actIsPause = true;

    /**
     * 收到通知更新的广播
     */
    public static final String ACTION_UPDATE = "ACTION_UPDATE";

    /**
     * 当Activity再次开始的时候，用此Action发送广播。
     */
    public static final String ACTION_RESUME_ALERTACT = "ACTION_RESUME_ALERTACT";

    private long period = 3000;
    private Timer mTimer = new Timer();
    private AtomicInteger aiTimerCount = new AtomicInteger(0);

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // The delete button's width reuses the item-height dimension; a height of -1 equals
            // the MATCH_PARENT layout constant.
            int width = getResources().getDimensionPixelSize(R.dimen.recyclerview_item_height);

            SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                    .setBackground(R.drawable.selector_red)
                    .setText(getString(R.string.delete)).setTextColor(Color.WHITE)
                    .setWidth(width).setHeight(-1);
            rightMenu.addMenuItem(deleteItem);// 添加菜单到右侧。
        }
    };
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable menuBridge, int adapterPosition, int menuPosition, int direction) {
            menuBridge.smoothCloseMenu();
            // 点击的是第一个菜单项（删除）。
            if (menuPosition == 0) {
                // adapterPosition is used directly as the index into the core service's alert
                // list, so the adapter's order must match that list; the whole list is then
                // redrawn rather than animating a single removal.
                PelvavikCoreService.removeAlertMessage(adapterPosition);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Needs the view fields already set, so it runs only after they have been looked up;
     * initRecyclerview must come before getLocData because getLocData uses the adapter it creates.
     */
    void initData() {
        Logger.debug(AlertTags.tagAlertInfo, TAG + ">>>AfterViews>>initData()>>>:");
        mContext = this;
        title.setText(getString(R.string.alertinfo));
        tvEmpty.setVisibility(View.VISIBLE);

        initRecyclerview();
        getLocData();

        getServerDataIfHave();

        // The progress dialog is created and dismissed at once, leaving an instance in the field
        // that onResult dismisses when the server answers.
        dialog = DialogUtils.showOrUpdateProgress(mContext, dialog, getString(R.string.loading_with_point));
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void goBack() {
        onBackPressed();
    }

    /**
     * Clearing happens only on the positive button; the negative button's listener does nothing,
     * so that choice just closes the dialog.
     */
    void doClickEmpty() {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.sure_clear_data))
                .setPositiveButton(getString(R.string.sure),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PelvavikCoreService.clearAlertMessages();
                                adapter.notifyDataSetChanged();
                                // After clearing, the list is hidden and the placeholder layout
                                // shown without re-counting items.
                                changeViewState(false);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }

                })
                .show();
    }

    private void initRecyclerview() {
        adapter = new AlertInfoAdapter(context);
        swipeMenuRecyclerView.setAdapter(adapter);
        swipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // 滑动菜单的使用。
        swipeMenuRecyclerView.setHasFixedSize(true);                    // 不会改变时，设置为true，减少RecyclerView的绘制。
        swipeMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());             // 设置Item添加和删除时的动画。
        swipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);    // 菜单的创建器。
        swipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);    // 菜单的Item的点击事件。
    }

    private void getLocData() {
        // The adapter receives whatever list the core service returns; visibility then follows the
        // item count, so zero messages shows the placeholder.
        adapter.setMessages(PelvavikCoreService.getAlertMessages());
        adapter.notifyDataSetChanged();
        changeViewState(adapter.getItemCount() > 0);
    }

    private void getServerDataIfHave() {
        MessageServiceApi.instance().queryNewMessage(this);
    }

    /**
     * true shows the list and hides the placeholder layout, false does the opposite, so exactly
     * one of the two is visible after each call.
     */
    private void changeViewState(boolean state) {
        if (state) {
            swipeMenuRecyclerView.setVisibility(View.VISIBLE);
            rl_act_alert_info_addition_data.setVisibility(View.GONE);
        } else {
            swipeMenuRecyclerView.setVisibility(View.GONE);
            rl_act_alert_info_addition_data.setVisibility(View.VISIBLE);
        }
    }

    @Receiver(actions = ACTION_UPDATE)
    void updatePostion(Intent intent) {
        // A missing extra yields -1, which fails the check below, so such a broadcast is ignored;
        // adapter is still null if the broadcast arrives before initData has run.
        int position = intent.getIntExtra("position", -1);
        if (position >= 0 && adapter != null) {
            // The vibrator service is fetched on the first valid update and cached in the field
            // for later ones.
            if (mVibrator == null) {
                mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            mVibrator.vibrate(pattern, -1);

            adapter.notifyDataSetChanged();
            changeViewState(adapter.getItemCount() > 0);

            if (swipeMenuRecyclerView != null) {
            }
        }
    }

    /**
     * Vibrator patterns alternate off and on durations starting with a wait: 100 ms wait, 400 ms
     * on, 100 ms wait, 400 ms on, one second in total; the repeat index -1 plays it once.
     */
    private long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
    private Vibrator mVibrator;

    @Override
    protected void onResume() {
        super.onResume();
        actIsPause = false;
        // Sent on every resume, including the first one after onCreate.
        sendBroadcast(new Intent(ACTION_RESUME_ALERTACT));
        // onResume can run before initData has created the adapter, hence the null check.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(String result) {
        DialogUtils.dismissDialog(dialog);
        Logger.debug(AlertTags.tagAlertInfo, TAG + ">>>>>> result:" + result + "\n thread:" + Thread.currentThread().getName());
    }

    @Override
    protected void onPause() {
        actIsPause = true;
        super.onPause();
    }

    public static boolean isPause() {
        return actIsPause;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        Logger.debug(AlertTags.tagAlertInfo, TAG + ">>>>>onDestroy()>>>:");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(AlertTags.tagAlertInfo, TAG + ">>>>>onNewIntent()>>>:");
        // A new intent delivered to an existing instance only re-queries the server; the local
        // list is not reloaded here.
        getServerDataIfHave();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(AlertTags.tagAlertInfo, TAG + ">>>>>onStop()>>>:");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(AlertTags.tagAlertInfo, TAG + ">>>onCreate()>>>:");
    }
}
