/*
 * Lists playable content in two tabs, music at index 0 and video at index 1, each a play-file
 * fragment held in a ViewPager. Folder and file data comes from a props file. initData shows a
 * progress dialog, parses a locally saved copy if one exists, and ten seconds later asks the
 * server for the list file's URL. That file is downloaded into the app files directory, then
 * analyzeProps builds folder and file lists on a background thread and hands them to the tab
 * matching the folder type. Downloads are tagged with the activity so onDestroy can cancel them.
 */
package com.pelvavik.phone.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavik.phone.BaseActivity;
import com.pelvavik.phone.R;
import com.pelvavik.phone.adapter.PlayFilePagerAdapter;
import com.pelvavik.phone.util.ThreadUtils;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.PathUtils;
import com.pelvavik.phone.util.FileUtils;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.FileListUtils;
import com.pelvavik.phone.entry.EcAudioFolderBean;
import com.pelvavik.phone.entry.EcLocalAudioBean;
import com.pelvavik.phone.fragment.EcPelvavikPlayFileFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ECPlayPelvavikLocalFileActivity extends BaseActivity {
    private String TAG = ECPlayPelvavikLocalFileActivity.class.getSimpleName();
    private TextView title;
    private ImageView iv_back;
    /**
     * Static, so every instance of this activity shares the list; initTabLayout clears it before
     * refilling, and analyzeProps relies on its order, AUDIO at 0 and VIDEO at 1.
     */
    private static List<EcPelvavikPlayFileFragment> mViewList = new ArrayList<EcPelvavikPlayFileFragment>();
    private String[] names = null;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> mTitleList = new ArrayList<>();

    private PlayFilePagerAdapter mAdapter = null;
    /**
     * Filled on a background thread by analyzeProps and then handed, with mHashMap, to a fragment;
     * mHashMap maps each folder entry name to that folder's file entries.
     */
    private LinkedList<EcAudioFolderBean> mEcAudioFolderBeanList = new LinkedList<>();
    private HashMap<String, LinkedList<EcLocalAudioBean>> mHashMap = new HashMap<String, LinkedList<EcLocalAudioBean>>();
    /**
     * Progress dialog opened in initData and dismissed by the download callbacks and after a
     * successful parse.
     */
    private Dialog mDialog;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the OkHttp requests tagged with this activity, which covers downloads started by
        // downloadFile; a canceled call reaches onError with isCanceled true, so it is only
        // logged.
        OkHttpUtils.getInstance().cancelTag(this);
        Logger.debug("tag_remote_control_paly_file",TAG + ">>>onDestroy()" + ":");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ec_play_pelvavik_local);

        initViews();
        initTabLayout();

        registerListener();
    }

    private void initData() {
        mDialog = DialogUtils.showOrUpdateProgress(context,mDialog,getString(R.string.loading_with_point));
        // A previously downloaded props file is parsed at once, so the tabs can fill before the
        // delayed network request.
        File file = new File(PathUtils.getAppFilesPath() + File.separator + Constants.audioPropsFile);
        if (FileUtils.exists(file)) {
            analyzeProps(file,"AUDIO");
        }
        if (title != null){
            // The request is posted on the title view and runs 10000 ms later, and only when
            // initViews has already found the title.
            title.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPelvavikPropsFile("AUDIO");
                }
            }, 10000);
        }
    }

    private void registerListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds one tab and one fragment per name. Index 0 requests AUDIO_XML into
     * Constants.audioXmlFile, and index 1 requests VIDEO_XML into Constants.videoPropsFile.
     * pageLimit ends equal to names.length, 2 here, so the ViewPager keeps both pages loaded off
     * screen.
     */
    private void initTabLayout() {
        names = new String[]{
                getString(R.string.text_music),
                getString(R.string.text_video)};
        mTitleList.clear();
        mViewList.clear();
        int pageLimit = 0;
        for (int i = 0; i < names.length ; i++) {
            pageLimit = i + 1;
            mTitleList.add(names[i]);
            if(i == 0){
                EcPelvavikPlayFileFragment mEcPelvavikPlayFileFragment = new EcPelvavikPlayFileFragment();
                mEcPelvavikPlayFileFragment.setReqFolderType("AUDIO_XML");
                mEcPelvavikPlayFileFragment.setDestFileName(Constants.audioXmlFile);
                mViewList.add(mEcPelvavikPlayFileFragment);
            }else if(i == 1){
                EcPelvavikPlayFileFragment mEcPelvavikPlayFileFragment = new EcPelvavikPlayFileFragment();
                mEcPelvavikPlayFileFragment.setReqFolderType("VIDEO_XML");
                mEcPelvavikPlayFileFragment.setDestFileName(Constants.videoPropsFile);
                mViewList.add(mEcPelvavikPlayFileFragment);
            }
            tabLayout.addTab(tabLayout.newTab().setText(names[i]));
        }
        mAdapter = new PlayFilePagerAdapter(getSupportFragmentManager(), mViewList, mTitleList);
        viewPager.setAdapter(mAdapter);
        viewPager.setOffscreenPageLimit(pageLimit);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.title_header);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_view);
        title.setText(R.string.education_content);
    }

    /**
     * Posts the account's device id and the folder type and expects a JSON reply carrying "url".
     */
    private synchronized void getPelvavikPropsFile(final String folderType) {
        OkHttpUtils.post()
                .url("http://log.robotcloud.example/ResList/get_list_file.php")
                .addParams("deviceId", Preference.mainAccount.get())
                .addParams("folderType", folderType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Logger.debug("tag_remote_control_paly_file",TAG + ">>>>getIbotnPropsFile()>>onResponse>>>" + "\n id:" +  id + "\n response:" +  response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject != null){
                                // getString, and get("status") below, throw JSONException when the
                                // key is missing; that is caught and logged, and no download
                                // starts.
                                String url = jsonObject.getString("url");
                                Logger.debug("tag_remote_control_paly_file",TAG + ">>>>getIbotnPropsFile()>>onResponse>>>" + "\n status:" +  jsonObject.get("status")
                                        + "\n url:" +  url);
                                if(!TextUtils.isEmpty(url)){
                                    String destFileDir = PathUtils.getAppFilesPath();
                                    // Saved under Constants.audioPropsFile whatever folderType is,
                                    // the same file initData parses on the next load.
                                    String destFileName = Constants.audioPropsFile;
                                    downloadFile(url,destFileDir,destFileName,folderType);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.debug("tag_remote_control_paly_file",TAG + ">>>>getIbotnPropsFile()>>JSONException:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.debug("tag_remote_control_paly_file",TAG + ">>>>getIbotnPropsFile()>>onError>>>" + "\n id:" +  id + "\n Exception:" +  e.getMessage());
                    }
                });

    }

    /**
     * Saves url into destFileDir/destFileName through FileCallBack; both outcomes dismiss the
     * progress dialog, and success passes the saved file and the folder type on to analyzeProps.
     */
    private synchronized void downloadFile(String url, final String destFileDir, final String destFileName, final String folderType) {
        Logger.debug("ONE_DRIVER", TAG + ">>>downloadFile()>>>url:" + url + ",\n destFileDir:" + destFileDir
                + ",\n destFileName:" + destFileName + ",\n fileType:" + folderType);
        OkHttpUtils.get()
                .url(url)
                .tag(this)
                .build()
                .execute(new FileCallBack(destFileDir, destFileName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        Logger.debug("ONE_DRIVER", TAG + ">>>onBefore()>>>:");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DialogUtils.dismissDialog(mDialog);
                        // A canceled call, as after onDestroy cancels the tag, is only logged; any
                        // other failure shows a toast.
                        if(call.isCanceled()){
                            Logger.debug("tag_remote_control_paly_file",TAG + ">>>onError()>>>call.isCanceled():" + call.isCanceled());
                        }else{
                            ToastUtil.showCenterToast(context,getString(R.string.load_error));
                        }
                        // drop the partially downloaded file
                        FileUtils.deleteFilePath(destFileDir + File.separator + destFileName);
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        DialogUtils.dismissDialog(mDialog);
                        Logger.debug("tag_remote_control_paly_file",TAG + ">>>onResponse()>>>File:" +  file.getAbsolutePath());
                        analyzeProps(file,folderType);
                    }

                });
    }


    // Reads the folder entries ("folder_" prefix) and each folder's file entries from the props file
    // in the background, then hands the result to the matching tab on the UI thread.
    private synchronized void analyzeProps(final File file,final String folderType) {
        Logger.debug("tag_remote_control_paly_file",TAG + ">>>>analyzeProps()>>>:");

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Both collections are cleared on each run, so a second parse replaces the first
                // result rather than appending to it.
                mEcAudioFolderBeanList.clear();
                mHashMap.clear();
                if(FileUtils.exists(file)){
                    String folderName = null;
                    List<String> folderList = FileListUtils.getItemsByPrefix("folder_", file.getAbsolutePath());
                    if(folderList != null){
                        // Sorting fixes the folder order; for entries "folder_b" and "folder_a"
                        // the list becomes "folder_a", "folder_b".
                        Collections.sort(folderList);
                        for (String name : folderList){
                            if(name != null){
                                folderName = name.substring(5);
                            }
                            EcAudioFolderBean mEcAudioFolderBean = new EcAudioFolderBean(name,false);
                            mEcAudioFolderBeanList.add(mEcAudioFolderBean);
                            Logger.debug("tag_remote_control_paly_file",TAG + ">>>>name:" +  name);
                            mHashMap.put(name,new LinkedList<EcLocalAudioBean>());
                            // A folder's files are the items starting with the folder name plus
                            // "_", so for "folder_a" the prefix is "folder_a_"; each item's text
                            // fills both path arguments of the bean.
                            List<String> fileList = FileListUtils.getItemsByPrefix(name + "_", file.getAbsolutePath());
                            if(fileList != null){
                                Collections.sort(fileList);
                                for (String filePath: fileList){
                                    Logger.debug("tag_remote_control_paly_file",TAG + ">>>>filePath:" +  filePath);
                                    EcLocalAudioBean mEcLocalAudioBean = new EcLocalAudioBean(filePath,filePath,false);
                                    // The list was put under name a few lines above, so get(name)
                                    // here does not return null.
                                    mHashMap.get(name).add(mEcLocalAudioBean);
                                }
                            }

                        }

                        // Tabs are updated on the main thread; a folder type other than AUDIO or
                        // VIDEO parses the file but updates no tab.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if("AUDIO".equals(folderType)){
                                    mViewList.get(0).setDatas(mEcAudioFolderBeanList,mHashMap);
                                }else if("VIDEO".equals(folderType)){
                                    mViewList.get(1).setDatas(mEcAudioFolderBeanList,mHashMap);
                                }
                            }
                        });
                        // Reached only when the file exists and folder entries were found; on the
                        // other paths this method leaves the dialog as it is.
                        DialogUtils.dismissDialog(mDialog);
                    }

                }
            }
        });


    }
}
