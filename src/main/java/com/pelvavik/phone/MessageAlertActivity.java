/*
 * Shows the user's message reminders in a swipeable list, combining a locally cached file with
 * reminders fetched one at a time from the message service. initData builds the list, shows the
 * cached items and asks for the reminder name list; each name is then queried in turn, and
 * onResult appends each returned reminder and requests the next until the counter sn reaches the
 * number of names. Swiping an item offers a delete button that removes it on the server and then
 * locally. The empty action deletes on the server by walking indices downwards, removes the cache
 * file and empties the adapter. Coming back via onRestart clears the list and repeats the fetch.
 */
package com.pelvavik.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.talnovan.android.core.net.api.bean.MessageInfo;
import com.google.gson.Gson;
import com.pelvavik.phone.adapter.MessageAlertAdapter;
import com.pelvavik.phone.entry.NewMessageAlertEntry;
import com.pelvavik.phone.message.Message;
import com.pelvavik.phone.message.MessageServiceApi;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.FileCache;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.ToastUtil;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MessageAlertActivity extends BaseActivity implements MessageServiceApi.MessageServiceApiListener {

    private final String TAG = MessageAlertActivity.class.getSimpleName();//类名

    TextView title;

    SwipeMenuRecyclerView swipeMenuRecyclerView;

    TextView tvEmpty;

    private MessageAlertAdapter adapter;

    private Dialog dialog;

    private String path;//本地存储路径下的用户文件夹
    private String name;//本地存储的文件名
    private ArrayList<MessageInfo> data = new ArrayList<>();//messageList列表
    private List<String> names = new ArrayList<>();//messageName名字列表
    /**
     * Counts the name queries already sent, so after a query sn points at the next name and
     * doubles as a 1-based label for the reply.
     */
    int sn = 0;//提醒名字列表序号

    /**
     * 获取云端messageNamelist
     */
    private void getMessageNameList() {
        Logger.error(TAG, "getMessageNameLis():");
        // Offline, nothing is fetched and the screen keeps only the cached items.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showCenterToast(context, getString(R.string.net_not_connect));
            return;
        }
        // The dialog is dismissed first in the callback, whatever the reply holds.
        dialog = DialogUtils.showProgress(this, getString(R.string.loading_with_point));
        MessageServiceApi.instance().reminderNameListQuery(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(String msg) {
                DialogUtils.dismissDialog(dialog);
                Logger.error(TAG, "reminderNameList--onResult():" + msg);
                Message message = new Gson().fromJson(msg, Message.class);
                // Code 0 from the server shows a try-later toast; otherwise the returned ids
                // replace the whole names list.
                if (message != null && message.code==0) {
                    ToastUtil.showCenterToast(context, getString(R.string.message_server_buy_try_later));
                } else if (message != null && message.data != null) {
                    names = message.data.id;
                    // Only the first name is queried here and onResult chains the rest; the
                    // post-increment sends names[0] and leaves sn at 1.
                    if (names != null) getServerDataIfHave(names.get(sn++));//用于从服务器请求数据时使用
                    Logger.error(TAG, "reminderNameList--onResult()-->>names:" + names);
                }
            }
        });
    }

    /**
     * 获取本地数据
     */
    private void getLocalMsg() {
        // The cache sits under the app files directory in one folder per main and child account,
        // so each account pair reads its own file.
        path = getFilesDir().getAbsolutePath() + "/" + Preference.mainAccount.get() + "/" + Preference.childAccount.get() + "/";
        name = "messageAlert.txt";//本地存储messageAlertList的文件名
        data = (ArrayList<MessageInfo>) FileCache.read(path, name);//从文件中加载数据
        // A missing or empty file becomes a fresh empty list, so the adapter is never handed null.
        if (data == null || data.size() == 0) data = new ArrayList<>();
        adapter.setMessages(data);
    }

    /**
     * 从服务器获取alertList
     */
    private void getServerDataIfHave(final String msg) {
        // Without a network the query is skipped, and since onResult never fires, no further names
        // are requested.
        if (NetworkUtil.isNetworkAvailable(context)) {
            MessageServiceApi.instance().reminderQuery(this, msg);
        }
    }

    /**
     * Deletes names from index down to 0, one server call at a time; each success recurses with
     * index minus 1, so index 2 deletes names[2], names[1], names[0], and index -1 then stops.
     */
    private void deleteMessage(final int index) {
        if (index < 0) {
            return;//已全部删除
        }
        MessageServiceApi.instance().reminderDel(new MessageServiceApi.MessageServiceApiListener() {
            @Override
            public void onResult(String msg) {
                Message message = new Gson().fromJson(msg, Message.class);
                // Only code 1 continues the recursion; any other code ends it at this index.
                if (message.code == 1) {
                    deleteMessage(index - 1);
                }
                if (message.code == 0) {
                }
            }
        }, names.get(index));
    }

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // The delete button is as wide as a list row is tall; a height of -1 is the layout
            // constant for match parent.
            int height = getResources().getDimensionPixelSize(R.dimen.recyclerview_item_height);
            SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                    .setBackground(R.drawable.selector_red)
                    .setText(getString(R.string.delete))
                    .setTextColor(Color.WHITE)
                    .setWidth(height)
                    .setHeight(-1);
            swipeRightMenu.addMenuItem(deleteItem);
        }

    };

    /*
        删除按钮的点击监听
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable menuBridge, final int position, int menuPosition, int direction) {
            // The menu closes before the server call; menuPosition 0 is the only item, the delete
            // button added by swipeMenuCreator.
            menuBridge.smoothCloseMenu();
            if (menuPosition == 0) {
                MessageServiceApi.instance().reminderDel(new MessageServiceApi.MessageServiceApiListener() {
                    @Override
                    public void onResult(String msg) {
                        Message message = new Gson().fromJson(msg, Message.class);
                        // Local removal waits for the server's code 1; data and names are removed
                        // at the same position, so both lists keep the same order.
                        if (message.code == 1 && data != null) {
                            data.remove(position);
                            names.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                        if (message.code == 0) {
                            ToastUtil.showToast(context, "删除失败，请重试");
                        }
                    }
                }, names.get(position));
            }
        }
    };

    /**
     * The adapter must exist before getLocalMsg hands it the cached list, and the server fetch
     * then appends to that same list.
     */
    void initData() {
        title.setText(R.string.message_alert);
        data = new ArrayList<>();
        initRecyclerview();
        getLocalMsg();
        getMessageNameList();
    }

    private void initRecyclerview() {
        // The adapter starts with the empty list made in initData; getLocalMsg then swaps in the
        // cached one.
        adapter = new MessageAlertAdapter(context, data);
        swipeMenuRecyclerView.setAdapter(adapter);//适配器
        swipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this)); //layoutManager
        swipeMenuRecyclerView.setHasFixedSize(true); //设为固定大小
        swipeMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());//设置add，remove动画
        swipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        swipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.clearMessages();
        data = null;
    }

    @Override
    public void onResult(String msg) {
        Logger.error(TAG, "onResult()---->>>>:" + msg);
        // Here the reply's data is read as a single MessageInfo, while the name list reply carries
        // the id list in the same field.
        Message message = new Gson().fromJson(msg, Message.class);
        MessageInfo info = message.data;
        // data is null once the screen is destroyed; a reply still pending then is dropped.
        if (message.code == 1 && data != null) {
            // With names [a, b]: the first reply is labelled "1" and, as 1 is not 2, b is queried
            // and sn becomes 2; the second reply is labelled "2", sn equals 2, and the adapter
            // refreshes once for the whole batch.
            info.sn = "" + sn;
            data.add(info);
            if (sn == names.size()) {
                adapter.notifyDataSetChanged();
            } else {
                getServerDataIfHave(names.get(sn++));
            }
        }
    }

    void goBack() {
        onBackPressed();
    }

    /**
     * Opens the new-reminder screen; the list is reloaded in onRestart on return.
     */
    public void onClickAdd(View view) {
        NewMessageAlertEntry.openNewMessageAlert(context);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from adding one: the reminders are asked for again.
        data.clear();
        adapter.setMessages(data);
        // Resetting sn makes the next round start from the first name again.
        sn = 0;
        getMessageNameList();
    }


    void doClickEmpty() {
        new AlertDialog.Builder(context).setTitle("确定清空数据").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Server deletion walks from the last list index down, while the cache file and
                // adapter are cleared at once, without waiting for those replies.
                deleteMessage(data.size() - 1);
                FileCache.delete(path, name);
                adapter.clearMessages();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }
}
