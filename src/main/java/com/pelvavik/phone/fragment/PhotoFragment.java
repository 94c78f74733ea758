/*
 * Shows the main account's private cloud photos in a grid and keeps a local copy of each under a
 * per-account folder. loadPhotos checks the network, shows a progress dialog and asks VodManager
 * for the PHOTO category. The result arrives as an action_private_photo broadcast handled by
 * onPhotoListLoaded, which fills the adapter and enqueues DownloadManager downloads for photos
 * with no local file. A tap opens a photo and a long press offers to delete it. A
 * delete_success_photo broadcast then removes the entry at clickedPosition from the adapter and
 * from both lists, which are indexed in parallel.
 */
package com.pelvavik.phone.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.adapter.PhotoGridAdapter;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.entry.PictureEntry;
import com.peltanix.cloud.VodManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Receiver;

public class PhotoFragment extends BaseFragment {
    private final String TAG = PhotoFragment.class.getSimpleName();
    GridView gridView;
    DownloadManager downloadManager;
    VodManager cloud;
    String userId = "";
    String privacyType = "";
    String category = "";
    List<String> photos;
    List<String> fileIds;
    String path;
    /**
     * Created on the first getInstance call as PhotoFragment_, the subclass that binds the grid
     * and registers the broadcast receivers.
     */
    private static PhotoFragment_ instance = null;

    public static PhotoFragment getInstance() {
        if (instance == null) {
            instance = new PhotoFragment_();
        }
        return instance;
    }

    /**
     * Skips an empty string; otherwise it checks whether the photo string itself names an existing
     * file, and if not, it downloads to the matching file id plus .jpg.
     */
    private void downloadMissingPhoto(String photoUrl, int i) {
        if (!photoUrl.isEmpty()) {
            File file = new File(photoUrl);
            if (!file.exists()) {
                enqueueDownload(photoUrl, fileIds.get(i) + ".jpg");
            }
        }
    }

    /**
     * Either extra may be null; the listeners are installed first and check both lists for null
     * themselves, so taps do nothing when a list is missing.
     */
    private void onPhotoListReceived(Intent intent) {
        photos = intent.getStringArrayListExtra("photos");
        fileIds = intent.getStringArrayListExtra("fileIds");
        setItemListeners(photos, fileIds);
        if (photos != null && photos.size() > 0) {
            adapter.replaceItems(photos);
            adapter.notifyDataSetChanged();
            // The adapter is set on the grid only when there are photos; a null or empty list
            // leaves the grid as it was.
            gridView.setAdapter(adapter);
            for (int i = 0; i < photos.size(); i++) {
                // downloadMissingPhoto is reached only when fileId.jpg is absent under
                // Constants.photoSavePath, and it then makes its own check using the photo string
                // as the path.
                String filePath = Constants.photoSavePath;
                File file = new File(filePath, fileIds.get(i) + ".jpg");
                if (!file.exists()) {
                    downloadMissingPhoto(photos.get(i), i);
                }
            }
        }
    }

    PhotoGridAdapter adapter;
    private Dialog loadingDialog;
    /**
     * Returns with a toast when offline. Otherwise it resets both lists and builds a new adapter
     * and VodManager on each call. The dialog stays up until onPhotoListLoaded dismisses it.
     */
    void loadPhotos() {
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtil.showCenterToast(activity, getString(R.string.net_not_connect));
        } else {
            loadingDialog = DialogUtils.showProgress(getActivity(), getString(R.string.loading_with_point));
            photos = new ArrayList<String>();
            fileIds = new ArrayList<>();
            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            adapter = new PhotoGridAdapter(activity);
            cloud = new VodManager(activity);
            userId = Preference.mainAccount.get();
            Log.d("QQCloud", "userId = " + userId);
            privacyType = "PRIVATE";
            category = "PHOTO";
            // The last argument is the same action that onPhotoListLoaded and the filter in
            // PhotoFragment_ listen for, so the three strings must stay equal.
            cloud.loadCategoryTreeAsync(userId, privacyType, category,
                    "action_private_photo");
        }
    }

    /**
     * Returns the DownloadManager id, or -1 when a .jpg name would resolve outside the account's
     * photo folder. A name not ending in .jpg gets no destination, so DownloadManager uses its own
     * default location.
     */
    public long enqueueDownload(String url, String fileName) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        if (fileName.endsWith(".jpg")) {
            // The folder is keyed by the main account; for example, account abc gives
            // PELVAVIK_DATA/Photos/abc under the external public storage root.
            String dirType = "/PELVAVIK_DATA/Photos/" + Preference.mainAccount.get();
            // Keeps a file id such as ../x from placing the download outside the account folder.
            if (!isInsideFolder(Environment.getExternalStoragePublicDirectory(dirType), fileName)) {
                return -1;
            }
            // A file URI in the folder made as the public-directory call makes it; that call refuses
            // all but the standard folders from Android 10.
            Environment.getExternalStoragePublicDirectory(dirType).mkdirs();
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(dirType), fileName)));
        }
        return downloadManager.enqueue(request);
    }

    /**
     * Canonical paths resolve dot segments and links. The trailing separator stops abc2/x.jpg from
     * passing as inside abc; for example, base /s/abc with name ../abc2/x.jpg gives /s/abc2/x.jpg,
     * which does not start with /s/abc/. Any IO error counts as outside.
     */
    private static boolean isInsideFolder(File base, String fileName) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(base, fileName).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Index of the photo whose delete was last confirmed; onDeleteSuccess removes this index, so
     * it has to still point at the same entry when the success broadcast arrives.
     */
    int clickedPosition = 0;

    /**
     * The listeners capture the lists passed in, the same objects as the fields at that moment, so
     * removals in onDeleteSuccess are visible to them.
     */
    void setItemListeners(final List<String> photos, final List<String> fileIds) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (photos != null && fileIds != null) {
                    Logger.debug(TAG, "setOnItemClickListener>>>>photos.get(position):" + photos.get(position) + "\n fileIds.get(position):" + fileIds.get(position));
                    PictureEntry.openPicture(activity, photos.get(position), fileIds.get(position));
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position,
                                           long id) {
                new AlertDialog.Builder(activity).setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cloud delete and the local file delete start together; only
                                // the cloud side's success broadcast updates the grid and the
                                // lists.
                                path = Constants.photoSavePath;
                                Log.i("PhotoFragment", "path = " + path);
                                if (fileIds != null && fileIds.size() > 0) {
                                    clickedPosition = position;
                                    cloud.deleteVodFileAsync(fileIds.get(position), category);
                                    deleteFile(path + "/" + fileIds.get(position) + ".jpg");
                                }
                            }
                        }).setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                // Returning true consumes the long press, so no tap click follows it.
                return true;
            }
        });
    }

    @Receiver(actions = "action_private_photo")
    void onPhotoListLoaded(Intent receiveIntent) {
        Logger.debug(TAG, "Receiver>>>>thread:" + Thread.currentThread().getName());
        // Dismisses the dialog shown by loadPhotos whatever the list contains, including an empty
        // or missing one.
        DialogUtils.dismissDialog(loadingDialog);
        onPhotoListReceived(receiveIntent);
    }

    @Receiver(actions = "delete_success_photo")
    void onDeleteSuccess(Intent recIntent) {
        // The adapter and both lists drop the same index, so they stay aligned.
        adapter.removeItem(clickedPosition);
        photos.remove(clickedPosition);
        fileIds.remove(clickedPosition);
        ToastUtil.showToast(activity, getString(R.string.delete_success));
    }

}
