/*
 * Shows the user's OneDrive video folder as a grid and lets the user play an item or delete it
 * from the server. Attaching registers a broadcast receiver, and detaching unregisters it.
 * Creating the view first shows any list cached in Constants.selectedItems, then opens the root
 * folder through OneDriveManager, connecting first if needed; the results come back as broadcasts.
 * The receiver takes the list from the manager, caches it, and feeds it to the shared adapter,
 * switching between the grid and the empty view. A click plays a video; a long click marks an item
 * and asks whether to delete it.
 */
package com.pelvavik.phone.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.pelvavik.phone.R;
import com.pelvavik.phone.adapter.OneDriveAdapter;
import com.pelvavik.phone.util.PrefsUtil;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.PathUtils;
import com.pelvavik.phone.util.FileUtils;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.entry.PlayerEntry;
import com.pelvavik.phone.view.ConfirmDialog;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Item;

import java.io.File;
import java.util.List;

import onedriver.DisplayItem;
import onedriver.OneDriveCallback;
import onedriver.OneDriveManager;

public class VideoUseOneDriverFragment extends BaseFragment {
    private static String TAG = VideoUseOneDriverFragment.class.getSimpleName();
    private GridView gridView;
    private RelativeLayout emptyView;
    /**
     * The list the grid shows. It is replaced whole by the receiver or initData, and both click
     * listeners index it with grid positions, so it has to match what the adapter was last given.
     */
    private List<DisplayItem> items;
    private boolean hasNewData;
    private Dialog loadingDialog;
    /**
     * Created on the first data, in initData or the receiver, and afterwards updated through
     * setItems rather than rebuilt.
     */
    private OneDriveAdapter adapter;
    private int loadState = 0;
    /**
     * Set in onAttach before anything else runs. It is used to register the receiver, and it is
     * cast to Activity to launch the player and for the isDestroyed checks.
     */
    private Context context;
    private ConfirmDialog deleteConfirmDialog;
    /**
     * The item last long-pressed. The delete dialog deletes this item, the success callback
     * removes it from the list, and onDismiss clears its highlight.
     */
    private DisplayItem selectedItem;
    private Dialog videoChoiceDialog;
    private boolean isAttached;
    /**
     * Handles the broadcasts OneDriveManager sends after openFolder. Each broadcast first closes
     * the loading dialog, whatever its action.
     */
    private BroadcastReceiver folderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hasNewData = true;
            String action = intent.getAction();
            Logger.debug("ONE_DRIVER", TAG + ">>>onReceive---->>>action:" + action + "\n mPhotoUseOnedriverAdapter:" + adapter);
            DialogUtils.dismissDialog(loadingDialog);
            // The folder listing is read from the manager singleton, not from the intent.
            if (action.equals("action_video_folder_data_onedriver")) {
                items = OneDriveManager.getInstance().getDisplayItems();
                // Shared through Constants so initData can show this list at once the next time
                // the view is created, before the refresh arrives.
                Constants.selectedItems = items;
                if (items != null) {
                    for (DisplayItem item : items) {
                        Logger.debug("ONE_DRIVER", TAG + ">>>displayItemForVideoList---->>>item.getItem().name:" + item.getItem().name + "\n hasSmallThumbnail:" + OneDriveManager.getInstance().hasThumbnails(item.getItem()));
                    }
                    // An empty list shows the placeholder. Only a non-empty list is written to
                    // preferences, so an empty result leaves the earlier saved list as it was.
                    if (items.isEmpty()) {
                        setEmptyVisible(true);
                    } else {
                        setEmptyVisible(false);
                        PrefsUtil.saveDisplayItems(VideoUseOneDriverFragment.this.context, "sp_key_onedrive_video_list", items);
                    }
                }
                // A null list also reaches the adapter here, and in that case the grid or empty
                // view is left as it was.
                if (adapter == null) {
                    adapter = new OneDriveAdapter(VideoUseOneDriverFragment.this.context, items);
                    gridView.setAdapter(adapter);
                } else {
                    adapter.setItems(items);
                }
            } else if (action.equals("action_onedriver_common_error")) {
                ClientException serializableExtra = (ClientException) intent.getSerializableExtra("intent_extra_error");
                // The network check only picks the message: no connection, or a server-side
                // problem.
                if (!NetworkUtil.isNetworkConnected(context)) {
                    ToastUtil.showCenterToast(VideoUseOneDriverFragment.this.context, getString(R.string.net_not_connect));
                } else {
                    ToastUtil.showCenterToast(VideoUseOneDriverFragment.this.context, getString(R.string.server_buy_try_later));
                }
            } else if (action.equals("action_onedriver_no_file_pelvavik") || action.equals("action_onedriver_no_file_video")) {
                setEmptyVisible(true);
            }
        }
    };

    /**
     * Sends a delete request for the item's id through the SDK request builder. The callback then
     * updates the local list instead of reloading the folder.
     */
    private void deleteItem(Item item) {
        OneDriveManager.getInstance().getClient().getDrive().getItems(item.id).buildRequest().delete(new OneDriveCallback(context) {
            // Removes selectedItem, not the argument. The two match because the confirm dialog
            // passes selectedItem's Item.
            public void success(Void aVoid) {
                super.success(aVoid);
                ToastUtil.showCenterToast(VideoUseOneDriverFragment.this.context, getString(R.string.text_delete_success));
                if (VideoUseOneDriverFragment.this.items != null) {
                    items.remove(selectedItem);
                    adapter.setItems(items);
                }
            }

            @Override
            public void success(Object o) {
                success((Void) o);
            }

            @Override
            public void failure(ClientException error) {
                super.failure(error);
                ToastUtil.showCenterToast(VideoUseOneDriverFragment.this.context, getString(R.string.text_delete_failure));
                // When there is no connection, a second toast is posted 10 ms later on the grid's
                // handler, so it comes after the delete-failure toast.
                if (!NetworkUtil.isNetworkConnected(activity)) {
                    gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showCenterToast(VideoUseOneDriverFragment.this.context, getString(R.string.net_not_connect));
                        }
                    }, 10);
                }
            }
        });
    }


    /**
     * Keeps exactly one of the placeholder and the grid visible. GONE also removes the hidden view
     * from the layout.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    private void setItemListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes straight from the grid, so items must be in the same order as
                // the adapter's data.
                DisplayItem displayItem = items.get(position);

                if (displayItem != null) {
                    Item item = displayItem.getItem();
                    // The playable URL is read from the item's raw JSON property rather than from
                    // a typed field.
                    String downloadUrl = item.getRawObject().get("@content.downloadUrl").getAsString();
                    String fileName = item.name;

                    Logger.debug("ONE_DRIVER", TAG + ">>>onItemClick()>>>downloadUrl:" + downloadUrl);
                    // The local copy is looked for at external root, then videoRelativePath, then
                    // the file name. If it exists, the player opens at once; otherwise the user
                    // chooses between the browser and the app's player.
                    String path = PathUtils.getExternalRootPath(context) + File.separator + Constants.videoRelativePath;
                    boolean exists = FileUtils.pathExists(path + File.separator + fileName);

                    if (exists) {
                        PlayerEntry.openOneDriverPlayer((Activity) context, downloadUrl, fileName);
                    } else {
                        videoChoiceDialog = DialogUtils.showTwoButtonDialog(context, getString(R.string.text_tip_select_play_type), getString(R.string.text_tip_select_browser_play),
                                getString(R.string.text_tip_use_loacl_player_when_download_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The left button hands the URL to any app that handles
                                        // ACTION_VIEW. The resolveActivity check avoids the
                                        // ActivityNotFoundException that startActivity throws when
                                        // no such app exists.
                                        if (v.getId() == R.id.btn_left) {
                                            Uri uri = Uri.parse(downloadUrl);
                                            Intent go2Browser = new Intent(Intent.ACTION_VIEW, uri);
                                            // Verify that the intent will resolve to an activity
                                            if (go2Browser.resolveActivity(context.getPackageManager()) != null) {
                                                startActivity(go2Browser);
                                            } else {
                                                ToastUtil.showCenterToast(context, getString(R.string.text_tip_install_browser));
                                            }
                                        } else if (v.getId() == R.id.btn_right) {
                                            PlayerEntry.openOneDriverPlayer((Activity) context, downloadUrl, fileName);
                                        }
                                        // Runs after either button, so the dialog always closes.
                                        DialogUtils.dismissDialog(videoChoiceDialog);
                                    }
                                });
                    }

                }
            }
        });


        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the item so the adapter can draw it as selected. onDismiss clears the mark
                // whether the user confirmed or cancelled.
                selectedItem = items.get(position);
                selectedItem.longClickSelected = true;
                adapter.notifyDataSetChanged();
                // The dialog and its listeners are built once and then reused. They read
                // selectedItem when clicked, so each later long press only has to update that
                // field.
                if (deleteConfirmDialog == null) {
                    deleteConfirmDialog = new ConfirmDialog(context);
                    deleteConfirmDialog.setTitleText(R.string.text_delete_onserver_confirm_title);
                    deleteConfirmDialog.setOnButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The left button is the cancel button: it only closes the dialog
                            // below.
                            if (v.getId() == R.id.btn_left) {

                            } else if (v.getId() == R.id.btn_right) {
                                Item item = selectedItem.getItem();
                                deleteItem(item);
                            }
                            ConfirmDialog.dismissDialog(deleteConfirmDialog);
                        }
                    });
                    deleteConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Logger.debug("ONE_DRIVER", TAG + ">>>onDismiss()---->>>:");
                            selectedItem.longClickSelected = false;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                ConfirmDialog.showDialog(deleteConfirmDialog);
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                return true;
            }
        });

    }

    /**
     * Loads the root folder. With no network, it closes the loading dialog and stops. With an
     * existing client, it opens root directly. Otherwise it connects first and opens root from the
     * success callback. The results arrive at folderReceiver.
     */
    private void loginOneDrive() {
        Logger.debug("ONE_DRIVER", TAG + ">>>preLoginOnedriver()---->>>:");
        boolean connectedToNetwork = NetworkUtil.isNetworkConnected(activity);
        if (!connectedToNetwork) {
            DialogUtils.dismissDialog(loadingDialog);
            Logger.debug("ONE_DRIVER", TAG + ">>>preLoginOnedriver()>>>connectedToNetwork:" + connectedToNetwork);
            ToastUtil.showCenterToast(activity, getString(R.string.network_error));
        } else {
            final OneDriveManager oneDriveManager = OneDriveManager.getInstance();
            oneDriveManager.init();
            OneDriveCallback oneDriveCallback = new OneDriveCallback(activity) {
                public void success(Void v) {
                    Logger.debug("ONE_DRIVER", TAG + ">>DefaultCallback>>success()>>>>>>:");
                    // Skips the toast and the folder request if the hosting activity was destroyed
                    // while sign-in was running.
                    if (!((Activity) VideoUseOneDriverFragment.this.context).isDestroyed()) {
                        ToastUtil.showCenterToast(activity, getString(R.string.text_tip_connect_onedriver_success));
                        oneDriveManager.openFolder(activity, "root");
                    }
                }


                @Override
                public void success(Object o) {
                    // Forwards to the Void overload so a successful connect leads to openFolder.
                    success((Void) o);
                }

                @Override
                public void failure(ClientException error) {
                    super.failure(error);
                    // Any failure closes the loading dialog, because no broadcast will follow to
                    // close it.
                    DialogUtils.dismissDialog(loadingDialog);
                    Logger.debug("ONE_DRIVER", TAG + ">>>>failure()>>>>>>:" + error.getMessage());
                    if (!((Activity) VideoUseOneDriverFragment.this.context).isDestroyed()) {
                        // A message containing this text gets the cancelled-authorization toast;
                        // any other message gets the generic connection-failed toast.
                        if (error.getMessage().contains("Unable to login with MSA")) {
                            ToastUtil.showCenterToast(activity, getString(R.string.text_tip_cancel_authorize_onedrive));
                        } else {
                            ToastUtil.showCenterToast(activity, getString(R.string.text_tip_connect_onedriver_failed));
                        }
                    }
                }
            };

            // An existing client means sign-in already happened, so root is opened without the
            // callback. The loading dialog then stays until a broadcast closes it.
            if (oneDriveManager.getClient() != null) {
                oneDriveManager.openFolder(activity, "root");

            } else {
                Logger.debug("ONE_DRIVER", TAG + ">>preLoginOnedriver()>>UnsupportedOperationException>>>>>>serviceCreated:" + oneDriveCallback);
                ToastUtil.showCenterToast(null, getString(R.string.text_tip_wait_authorize_onedrive));
                oneDriveManager.connect(activity, oneDriveCallback);
            }
        }
    }

    /**
     * Registers for all four actions the receiver checks. It is called from onAttach and paired
     * with unregisterReceiver in onDetach.
     */
    private void registerReceiver() {
        hasNewData = false;
        Logger.debug("ONE_DRIVER", TAG + ">>>registerBroadcastReceiver()---->>>:");
        IntentFilter intentFilter = new IntentFilter("action_video_folder_data_onedriver");
        intentFilter.addAction("action_onedriver_common_error");
        intentFilter.addAction("action_onedriver_no_file_pelvavik");
        intentFilter.addAction("action_onedriver_no_file_video");
        context.registerReceiver(folderReceiver, intentFilter);
    }

    /**
     * Must pair with registerReceiver, since unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private void unregisterReceiver() {
        hasNewData = false;
        Logger.debug("ONE_DRIVER", TAG + ">>>unRegisterBroadcastReceiver---->>>:");
        context.unregisterReceiver(folderReceiver);
    }

    /**
     * Must run before initData, which sets the adapter on gridView.
     */
    private void initViews(View view) {
        Logger.debug("ONE_DRIVER", TAG + ">>>initViews---->>>:");
        gridView = (GridView) view.findViewById(R.id.gridview_photo);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_nodata);
    }

    /**
     * Shows a progress dialog, then branches on the cached list. With a cached list, it displays
     * the list and closes the dialog at once. Without one, the dialog stays open for the login
     * result. Both paths call loginOneDrive, so a cached list stays on screen while a fresh one
     * loads.
     */
    public void initData() {
        loadState = 0;
        Logger.debug("ONE_DRIVER", TAG + ">>>initData()>>>:");
        loadingDialog = DialogUtils.showProgress(activity, getString(R.string.loading_with_point));
        // Filled by the receiver. On a first visit it is null, so the progress dialog stays open
        // until a broadcast or a login failure closes it.
        items = Constants.selectedItems;
        if (items == null || items.size() <= 0) {
            loginOneDrive();
        } else {
            if (adapter == null) {
                adapter = new OneDriveAdapter(context, items);
                gridView.setAdapter(adapter);
            } else {
                adapter.setItems(items);
            }
            DialogUtils.dismissDialog(loadingDialog);
            loginOneDrive();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("ONE_DRIVER", TAG + ">>>onCreateView()>>>:");
        View view = inflater.inflate(R.layout.fragment_video_use_onedriver, null);
        // initViews must come first, since initData uses gridView. Listeners are set last, once
        // the adapter may exist.
        initViews(view);
        initData();
        setItemListeners();
        return view;
    }

    /**
     * Stores the context before onCreateView, because registerReceiver, the adapter and the
     * Activity casts all depend on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached = true;
        Logger.debug("ONE_DRIVER", TAG + ">>>onAttach---->>>:");
        this.context = context;
        registerReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
        Logger.debug("ONE_DRIVER", TAG + ">>>onDetach---->>>:");
        unregisterReceiver();
    }
}
