/*
 * Shows the signed-in account's private videos in a grid, plays one on tap and deletes one on long
 * press. Each request goes out through VodManager and its answer comes back as a broadcast that a
 * @Receiver method handles. loadPrivateVideos must run first: it creates the adapter and requester
 * that the other methods use, and asks for the list. The fields fileId, imageUrl and
 * deletePosition carry the user's latest choice from a listener over to the receiver that finishes
 * the job.
 */
package com.pelvavik.phone.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.adapter.FileSetPhotoAdapter;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.entry.PlayerEntry;
import com.peltanix.cloud.VodManager;
import com.qqApi.bean.DescribeVodInfo;
import com.qqApi.bean.DescribeVodPlayUrls;
import com.qqApi.bean.FileSet;

import java.util.List;

import org.androidannotations.annotations.Receiver;

/**
 * 私有视频列表，点击播放，长按删除
 */
public class VideoFragment extends BaseFragment{

    private final static String TAG = VideoFragment.class.getSimpleName();
    /**
     * Created on first use by getInstance and reused after that.
     */
    private static VideoFragment_ instance = null;
    GridView gridView;
    private FileSetPhotoAdapter videoAdapter;
    private DescribeVodInfo describeVodInfo;
    private VodManager vodRequester;
    private String fileId;
    private String imageUrl = "";
    private Dialog progressDlg;
    String deletePath;
    String folderId = "";
    String category = "";
    String type = "";
    public int deletePosition = 0;

    /**
     * Creates the shared VideoFragment_ instance on the first call and returns the same object on
     * every later call.
     */
    public static VideoFragment getInstance() {
        if (instance == null) {
            instance = new VideoFragment_();
        }
        return instance;
    }

    /**
     * Stops with a toast when offline. Otherwise it shows a progress dialog, which
     * onVideoListReceived dismisses, builds the adapter and requester, and starts the list
     * request.
     */
    void loadPrivateVideos(){
        if (!NetworkUtil.isNetworkConnected(activity)) {
            ToastUtil.showCenterToast(activity, getString(R.string.net_not_connect));
            return;
        } else {
            progressDlg = DialogUtils.showProgress(getActivity(),getString(R.string.loading_with_point));
        }
        videoAdapter = new FileSetPhotoAdapter(activity);
        vodRequester = new VodManager(activity);
        folderId = Preference.mainAccount.get();
        category = "PRIVATE";
        type = "VIDEO";
        // The last argument names the broadcast action, which onVideoListReceived listens for.
        vodRequester.loadCategoryTreeAsync(folderId, category, type, "action_private_video");
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!NetworkUtil.isNetworkConnected(activity)) {
                    ToastUtil.showCenterToast(activity, getString(R.string.net_not_connect));
                    return;
                } else {
                    progressDlg = DialogUtils.showProgress(getActivity(), getString(R.string.loading_with_point));
                }
                // Taps can only happen once the adapter is set in onVideoListReceived, so fileSets
                // is filled by then; fileId and imageUrl are kept for onVideoUrlReceived.
                fileId = fileSets.get(i).fileId;
                imageUrl = fileSets.get(i).imageUrl;
                vodRequester.loadPlayUrlAsync(fileId);
            }
        });
    }

    private List<FileSet> fileSets;
    void bindDeleteDialog() {
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // The delete button later reads this shared field, so it uses the file from the
                // most recent click or long press.
                fileId = fileSets.get(position).fileId;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePath = Constants.videoSavePath;
                        Log.i("PhotoFragment", "path = " + deletePath);
                        if (fileId != null) {
                            // onDeleteSuccess removes the row at this index.
                            deletePosition = position;
                            vodRequester.deleteVodFileAsync(fileId, type);
                            // With fileId "abc", the path is Constants.videoSavePath +
                            // "/abc_f20.mp4".
                            deleteFile(deletePath + "/" + fileId + "_f20.mp4");
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                // Returning true consumes the long press, so onItemClick does not also fire.
                return true;
            }
        });
    }

    @Receiver(actions = "delete_success_video")
    void onDeleteSuccess(Intent intent) {
        // Removes the same index from fileSets as well, because the click listeners look up file
        // ids in fileSets by grid position.
        videoAdapter.removeItem(deletePosition);
        fileSets.remove(deletePosition);
        ToastUtil.showToast(activity, getString(R.string.delete_success));
    }

    @Receiver(actions = "action_private_video")
    void onVideoListReceived(Intent intent){
        DialogUtils.dismissDialog(progressDlg);
        describeVodInfo = (DescribeVodInfo) intent.getExtras().get("describeInfo");
        // setOnItemLongClickListener replaces any earlier listener, so binding again on each list
        // result leaves one handler.
        bindDeleteDialog();
        // With no info, the grid keeps its previous adapter, or none.
        if (describeVodInfo != null) {
            fileSets = describeVodInfo.fileSet;
            videoAdapter.replaceItems(fileSets);
            gridView.setAdapter(videoAdapter);
        }
    }

    private DescribeVodPlayUrls describeVodPlayUrls;
    private String videoUrl ="";
    @Receiver(actions = "action_video_url")
    void onVideoUrlReceived(Intent intent){
        DialogUtils.dismissDialog(progressDlg);
        describeVodPlayUrls= (DescribeVodPlayUrls)intent.getSerializableExtra("url");
        videoUrl = "";
        // Later matches overwrite earlier ones, so the last match wins: for [x_f10.mp4, x_f20.mp4,
        // x_f30.mp4], the f30 URL is chosen. With no match, videoUrl stays "".
        for (int i=0;i<describeVodPlayUrls.playSet.size();i++){
            String url = describeVodPlayUrls.playSet.get(i).url;
            if(url.contains("f20.mp4")||url.contains("f30.mp4")){
                videoUrl=url;
            }
        }
        Logger.error(TAG, "getVideoUrl>>>>>>>>>>videoUrl:" + videoUrl+",fileId:"+fileId+",imageUrl:"+imageUrl);
        // Opens the player with the chosen URL plus the fileId and imageUrl stored by the last
        // tap.
        PlayerEntry.openPlayer(activity,videoUrl,fileId,imageUrl);
    }
}
