/*
 * Lists the .mp4 files found under the external root path plus Constants.Dirs.wifiVideoDir. A tap
 * plays the file through LocalPlayEntry.openLocalPlay, and a long press deletes it after a confirm
 * prompt. onCreateView finds the views, starts loadData and binds the listeners. loadData shows a
 * loading dialog and scans the tree with the recursive loadFiles in a background Runnable, then
 * posts message 101 to handler, whose refreshList fills the adapter and switches between the list
 * and the empty view. fileList is shared by the scan, the refresh and both listeners, and
 * scanCancelled lets onDestroyView stop an unfinished scan.
 */
package com.pelvavik.phone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvavik.phone.R;
import com.pelvavik.phone.adapter.VideoListAdapter;
import com.pelvavik.phone.entry.CommonFileBean;
import com.pelvavik.phone.entry.LocalPlayEntry;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.FileUtils;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.PathUtils;
import com.pelvavik.phone.util.ThreadUtils;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.view.ConfirmDialog;

import java.io.File;
import java.util.LinkedList;

public class CommonVideoFragment extends BaseFragment {

    private final static String TAG = CommonVideoFragment.class.getSimpleName();
    /**
     * The item under the open delete prompt; a confirmed delete nulls it so the dismiss listener
     * skips the deselect.
     */
    private CommonFileBean selectedFile;
    private VideoListAdapter videoAdapter;
    /**
     * A new list for each scan, read by position in the listeners and shortened by index when a
     * delete is confirmed.
     */
    private LinkedList<CommonFileBean> fileList;

    private ListView listView;
    private RelativeLayout emptyView;

    private Context context;
    private boolean scanCancelled;
    private boolean attached;
    private Dialog loadingDialog;
    private ConfirmDialog deleteDialog;

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonFileBean fileBean = fileList.get(position);
                // Plays the tapped video by its stored path, which keeps the original letter case.
                LocalPlayEntry.openLocalPlay(activity, fileBean.getPath());
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The bean comes from the adapter for this position, while the delete below
                // removes the same position from fileList.
                final CommonFileBean fileBean = videoAdapter.getItem(position);
                selectedFile = fileBean;
                selectedFile.setSelected(true);
                // Redraws the rows so the pressed one shows as selected while the prompt is open.
                videoAdapter.notifyDataSetChanged();
                // A new ConfirmDialog is built for each long press on the context stored in
                // onAttach, and the field lets refreshList close it.
                deleteDialog = new ConfirmDialog(context);
                deleteDialog.setTitleText(R.string.text_delete_for_confirm_title);
                deleteDialog.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // btn_left only falls through to the dismiss below; btn_right deletes.
                        if (v.getId() == R.id.btn_left) {

                        }else if (v.getId() == R.id.btn_right) {
                            // The file removal is left to FileUtils.deleteFilePath, and its
                            // outcome is not checked before the success toast.
                            FileUtils.deleteFilePath(fileBean.getPath());
                            ToastUtil.showTextToast(getString(R.string.delete_success));
                            // Removes by the index captured at the press: pressing row 2 of five
                            // rows leaves four, with old rows 3 and 4 moved up to 2 and 3.
                            if (fileList != null) {
                                // Refresh list
                                fileList.remove(position);
                                selectedFile =null;

                                if (fileList.size() > 0) {
                                    setEmptyVisible(false);
                                    // Redraws from the adapter's data instead of passing the list
                                    // over again with setItems.
                                    videoAdapter.notifyDataSetChanged();
                                } else {
                                    setEmptyVisible(true);
                                }
                            }
                        }

                        // Runs for both buttons; after btn_left, selectedFile is still set, so
                        // onDismiss clears its highlight.
                        deleteDialog.dismissDialog(deleteDialog);
                    }
                });
                // Also runs when refreshList closes the prompt, so the highlight is cleared
                // however the prompt closes.
                deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (selectedFile != null) {
                            selectedFile.setSelected(false);
                            videoAdapter.notifyDataSetChanged();
                        }
                    }
                });
                deleteDialog.showDialog(deleteDialog);

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    /**
     * Shows exactly one of the two views: the empty placeholder when show is true, otherwise the
     * list.
     */
    private void setEmptyVisible(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from handler after message 101; it closes any delete prompt and the loading dialog,
     * then shows the newly scanned fileList.
     */
    private void refreshList() {
        DialogUtils.dismissDialog(deleteDialog);
        DialogUtils.dismissDialog(loadingDialog);

        // The adapter is built on the first refresh only; later scans hand it their new list
        // through setItems.
        if (videoAdapter == null) {
            videoAdapter = new VideoListAdapter(activity, fileList);
            listView.setAdapter(videoAdapter);
        } else {
            videoAdapter.setItems(fileList);
        }

        // Example: a folder tree with no .mp4 file leaves fileList empty, so only the empty view
        // is shown.
        if (fileList.size() > 0) {
            setEmptyVisible(false);
        } else {
            setEmptyVisible(true);
        }
    }

    private void initViews(View view) {
        Logger.debug(TAG, TAG + ">>>initViews---->>>:");
        listView = (ListView) view.findViewById(R.id.lv_file_list);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_additinal);
    }

    /**
     * Depth-first walk that appends every matching file to fileList, recursing into each
     * subdirectory before the next entry.
     */
    private void loadFiles(final String mPath) {
        Logger.debug(TAG, ">>>getFilesWithRecursion>>>>>mPath：" + mPath);

        if (FileUtils.isDirectoryPath(mPath)) {
            // listFiles returns null when the path cannot be listed, and that is treated as no
            // entries.
            File[] files = new File(mPath).listFiles();
            if (files != null) {
                for (File f : files) {
                    // Checked before each entry so a scan stops soon after onDestroyView.
                    // The refresh is still posted, and closes the loading dialog.
                    if (scanCancelled) {
                        return;
                    }

                    if (FileUtils.isDirectory(f)) {
                        loadFiles(f.getAbsolutePath());
                    } else {
                        String fileName = f.getName();
                        if (!TextUtils.isEmpty(fileName)) {
                            String filePath = f.getAbsolutePath();
                            if (filePath != null) {
                                // Matching uses the lowercased path, so CLIP.MP4 matches .mp4,
                                // while the bean keeps the original path and name.
                                filePath = filePath.toLowerCase();
                            }
                            // File.length gives 0 for a file that has vanished since the listing.
                            long size = f.length();
                            if (filePath.endsWith(".mp4")) {
                                CommonFileBean commonFileBean = new CommonFileBean(0, 0, f.getAbsolutePath(), fileName, size);
                                fileList.add(commonFileBean);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends an empty message to handler; only what 101 is acted on.
     */
    private void sendMessage(int state) {
        handler.sendEmptyMessage(state);
    }

    // Refreshes the list on the main thread once scanning has finished
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    refreshList();
                    break;
            }
        }
    };

    /**
     * Called from onCreateView; the loading dialog is shown on the calling thread and the scan
     * runs in the Runnable given to ThreadUtils.runInBackground.
     */
    public void loadData() {
        Logger.debug(TAG, TAG + ">>>initData()>>>:");
        loadingDialog = DialogUtils.showProgress(activity, getString(R.string.loading_with_point));
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Reset at the start of each run, so a new scan is not stopped by an earlier
                // onDestroyView.
                scanCancelled = false;
                // Plain string concatenation of the root path and the video subdirectory constant.
                String path = PathUtils.getExternalRootPath(activity) + Constants.Dirs.wifiVideoDir;
                // A new list each scan, filled by the nested calls, while the adapter keeps the
                // old one until the refresh, which is posted once the whole tree is scanned.
                fileList = new LinkedList<>();
                loadFiles(path);
                // The refresh is posted to handler, so refreshList runs on handler's thread, not
                // on this background one.
                sendMessage(101);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, TAG + ">>>onCreateView()>>>:");
        View rootView = inflater.inflate(R.layout.fragment_common_video, null);
        // initViews must come before loadData and bindListeners, which both use listView and
        // emptyView.
        initViews(rootView);
        loadData();
        bindListeners();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached =true;
        Logger.debug(TAG, TAG + ">>>onAttach---->>>:");
        // Kept for the ConfirmDialog built on each long press.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(TAG, TAG + ">>>onDetach---->>>:");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        attached =false;
        // Ends a scan still running in loadFiles once this view hierarchy is gone.
        scanCancelled = true;
        Logger.debug(TAG, TAG + ">>>onDestroyView---->>>:");
    }
}
