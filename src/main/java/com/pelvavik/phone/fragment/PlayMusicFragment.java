/*
 * Shows a two-tab pager, music first and video second, whose pages are list fragments fed with
 * folder and item names read from XML files in the app files directory. refreshFiles first loads
 * whatever local copies exist, then after a two-second delay asks the server for each type's
 * download url. From there requestFileList leads to downloadFile, which saves the XML over the
 * local copy and calls loadFolders. loadFolders builds the lists on a background thread and hands
 * them to the tab at index 0 or 1 on the UI thread, so setupTabs must have filled the shared
 * static fragment list first. Page selection and onInvisible both rerun the refresh.
 */
package com.pelvavik.phone.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvavik.phone.R;
import com.pelvavik.phone.adapter.PlayFilePagerAdapter;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.FileListUtils;
import com.pelvavik.phone.util.FileUtils;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.PathUtils;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.ThreadUtils;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.entry.EcAudioFolderBean;
import com.pelvavik.phone.entry.EcLocalAudioBean;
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

public class PlayMusicFragment extends BaseFragment {
    private static final String TAG = PlayMusicFragment.class.getSimpleName();

    /**
     * 根布局
     */
    private View rootView;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FragmentActivity hostActivity = null;

    private Dialog progressDialog;
    private String[] tabTitles;
    private List<String> titleList = new ArrayList<String>();
    /**
     * Static, so every instance of this fragment shares it; setupTabs clears and refills it, and
     * loadFolders relies on index 0 being the audio page and index 1 the video page.
     */
    private static List<EcPelvavikPlayFileFragment> fragments = new ArrayList<EcPelvavikPlayFileFragment>();
    private PlayFilePagerAdapter pagerAdapter = null;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int page) {
            Logger.debug(TAG, "onPageSelected");
            // Selecting either tab reloads and re-requests both lists, not just the one for the
            // selected page.
            refreshFiles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Logger.debug(TAG, "onPageScrollStateChanged");
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Logger.debug(TAG, "onPageScrolled");
        }
    };

    /**
     * Parses the XML at file into folders and their items and pushes them to the tab matching
     * fileType. The synchronized only covers scheduling the task; the parsing itself runs later on
     * a background thread outside the lock.
     */
    private synchronized void loadFolders(File file, final String fileType) {
        Logger.debug(TAG, ">>>>analyzeProps()>>>: fileType = " + fileType + " file = " + file);
        final File audioFile = file;
        final String ruleStr = "folder_";
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // each load fills its own lists, so the audio and video loads can run together
                final LinkedList<EcAudioFolderBean> audioFolders = new LinkedList<EcAudioFolderBean>();
                final HashMap<String, LinkedList<EcLocalAudioBean>> audioFilesByFolder = new HashMap<>();
                if (FileUtils.exists(audioFile)) {
                    // Folder entries are the items whose names start with folder_, and their order
                    // after sorting is the order shown.
                    final List<String> names = FileListUtils.getItemsByPrefix(ruleStr, audioFile.getAbsolutePath());
                    if (names != null) {
                        Collections.sort(names);
                        for (String s : names) {
                            if (s != null) {
                                s.substring(5);
                            }
                            EcAudioFolderBean folderBean = new EcAudioFolderBean(s, false);
                            audioFolders.add(folderBean);
                            Logger.debug(TAG, ">>>>name:" + s);
                            audioFilesByFolder.put(s, new LinkedList<EcLocalAudioBean>());
                            // The item prefix is the folder name plus an underscore, so a folder
                            // folder_a looks up folder_a_ and is not mixed with the items of
                            // folder_ab.
                            List<String> lists = FileListUtils.getItemsByPrefix(s + "_", audioFile.getAbsolutePath());
                            if (lists != null) {
                                Collections.sort(lists);
                                for (String fileName : lists) {
                                    Logger.debug(TAG, ">>>>filePath:" + fileName);
                                    EcLocalAudioBean localBean = new EcLocalAudioBean(fileName, fileName, false);
                                    audioFilesByFolder.get(s).add(localBean);
                                }
                            }
                        }

                        // The lists are handed over only when the folder query returned non-null,
                        // and the handover runs on the UI thread because it touches the page
                        // fragments.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A fileType other than AUDIO_XML or VIDEO_XML builds the lists
                                // but updates no page.
                                if ("AUDIO_XML".equals(fileType)) {
                                    fragments.get(0).setDatas(audioFolders, audioFilesByFolder);
                                    fragments.get(0).initDataIfViewCreated();
                                } else if ("VIDEO_XML".equals(fileType)) {
                                    fragments.get(1).setDatas(audioFolders, audioFilesByFolder);
                                    fragments.get(1).initDataIfViewCreated();
                                }
                            }
                        });
                        DialogUtils.dismissDialog(progressDialog);
                    }
                }
            }
        });
    }

    /**
     * Fetches url into destFileDir/destFileName through OkHttpUtils; the request is tagged with
     * this fragment so it can be cancelled by tag.
     */
    private synchronized void downloadFile(String url, final String destFileDir, final String destFileName, final String fileType) {
        Logger.debug(TAG, ">>>downloadFile()>>>url:" + url + ",\n destFileDir:" + destFileDir + ",\n destFileName:" + destFileName + ",\n fileType:" + fileType);
        OkHttpUtils.get()
                .url(url)
                .tag(this)
                .build().execute(new FileCallBack(destFileDir, destFileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                DialogUtils.dismissDialog(progressDialog);
                // A cancelled call only logs, while any other failure shows the load error toast.
                if (call.isCanceled()) {
                    Logger.debug(TAG, "jdoe >>>onError()>>>call.isCanceled():" + call.isCanceled());
                } else {
                    ToastUtil.showCenterToast(activity, getString(R.string.load_error));
                }
                // Deletes whatever was written at the target path, so refreshFiles, which loads
                // any existing file, does not parse it later.
                FileUtils.deleteFilePath(destFileDir + File.separator + destFileName);
            }

            @Override
            public void onResponse(File file, int id) {
                DialogUtils.dismissDialog(progressDialog);
                Logger.debug(TAG, "jdoe >>>onResponse()>>>File:" + file.getAbsolutePath());
                // On success the freshly saved file is parsed again, replacing that tab's lists.
                loadFolders(file, fileType);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                Logger.debug(TAG, "jdoe >>>onBefore()>>>:");
            }
        });
    }

    /**
     * 绑定控件id
     */
    private void bindViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_view);
    }

    /**
     * Builds one page per title: index 0 gets the audio request type and file name, index 1 the
     * video ones, matching the indexes loadFolders uses.
     */
    private void setupTabs() {
        int count = 0;
        tabTitles = new String[]{
                getString(R.string.text_music),
                getString(R.string.text_video)
        };
        titleList.clear();
        fragments.clear();
        for (int i = 0; i < tabTitles.length; i++) {
            titleList.add(tabTitles[i]);
            if (i == 0) {
                EcPelvavikPlayFileFragment audioFragment = new EcPelvavikPlayFileFragment();
                audioFragment.setReqFolderType("AUDIO_XML");
                audioFragment.setDestFileName(Constants.audioXmlFile);
                fragments.add(audioFragment);
            } else if (i == 1) {
                EcPelvavikPlayFileFragment videoFragment = new EcPelvavikPlayFileFragment();
                videoFragment.setReqFolderType("VIDEO_XML");
                videoFragment.setDestFileName(Constants.videoXmlFile);
                fragments.add(videoFragment);
            }
            // count ends at tabTitles.length, 2 here, so the offscreen limit keeps both pages
            // alive and each can take data while the other is shown.
            count = i + 1;
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        // Uses the host activity's fragment manager, so hostActivity must already have been set by
        // onCreate.
        pagerAdapter = new PlayFilePagerAdapter(hostActivity.getSupportFragmentManager(), fragments, titleList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(count);

        // The page-change listener is added after the pager is linked to the tabs, so it fires for
        // later selections.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Shows cached lists at once from files already on disk, then schedules the server check; a
     * missing file is skipped until a download creates it.
     */
    private void refreshFiles() {
        File audioFile = new File(PathUtils.getAppFilesPath() + File.separator + Constants.audioXmlFile);
        File videoFile = new File(PathUtils.getAppFilesPath() + File.separator + Constants.videoXmlFile);

        if (FileUtils.exists(audioFile)) {
            loadFolders(audioFile, "AUDIO_XML");
        }
        if (FileUtils.exists(videoFile)) {
            loadFolders(videoFile, "VIDEO_XML");
        }
        if (tabLayout != null) {
            // 延迟请求服务端的文件列表
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFileList("AUDIO_XML");
                    requestFileList("VIDEO_XML");
                }
            }, 2 * 1000);
        }
    }

    /**
     * Posts the account id and folder type; the url field of the JSON reply names the XML to
     * download.
     */
    private synchronized void requestFileList(final String folderType) {
        String deviceId = Preference.mainAccount.get();
        Logger.debug(TAG, "jdoe deviceId = " + deviceId + " folderType = " + folderType);
        OkHttpUtils.post()
                .url("http://log.service.example/ResList/get_list_file.php")
                .addParams("deviceId", deviceId)
                .addParams("folderType", folderType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Logger.debug(TAG, "jdoe >>>>getPelvavikPropsFile()>>onResponse>>>\n"
                                + " id:" + id + "\n"
                                + " response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                // getString throws JSONException when url is absent, which the
                                // catch below logs; an empty url skips the download.
                                String url = jsonObject.getString("url");
                                // Any type other than VIDEO_XML saves to the audio file name.
                                String fileName = "VIDEO_XML".equals(folderType) ? Constants.videoXmlFile : Constants.audioXmlFile;
                                if (!TextUtils.isEmpty(url)) {
                                    downloadFile(url, PathUtils.getAppFilesPath(), fileName, folderType);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.debug(TAG, "jdoe >>>>getPelvavikPropsFile()>>JSONException:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only logs, leaving the lists already shown unchanged.
                        Logger.debug(TAG, "jdoe >>>>getPelvavikPropsFile()>>onError>>>\n"
                                + " id:" + id + "\n"
                                + " Exception:" + e.getMessage());
                    }
                });
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        Logger.debug(TAG, "onFragmentResume");
        // Becoming invisible also reloads and re-requests both lists.
        refreshFiles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // Reuses the base class view when it gives one and inflates the layout otherwise; views
        // must be bound before setupTabs, which uses tabLayout and viewPager.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_play_music, container, false);
        }
        // 获取控件ID
        bindViews();
        setupTabs();
        refreshFiles();
        return rootView;
    }


    @Override
    protected void onVisible() {
        super.onVisible();
        Logger.debug(TAG, "onFragmentPause");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        Logger.debug(TAG, "onAttachFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because setupTabs, called from onCreateView after onCreate, needs its
        // fragment manager.
        hostActivity = getActivity();
        Logger.debug(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so it does not outlive the fragment.
        DialogUtils.dismissDialog(progressDialog);
    }
}
