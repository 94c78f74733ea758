/*
 * Shows folders and files read from an XML list cached under a host-given name, and sends a start
 * or stop command for a tapped file through the application's signal engine. The host sets the
 * destination file name and the request type (AUDIO_XML or VIDEO_XML); onCreateView then builds
 * the views, wires the listeners and calls initData. initData parses the cached file when its MD5
 * has changed, or asks the server for a download link when no cache exists, and a downloaded file
 * is parsed the same way. Parsing runs on a background thread and hands folders and a per-folder
 * file map to setDatas, which installs them on the UI thread, while a handler message refreshes
 * the adapters and visibility. runningParseCount and dataLoaded together limit the follow-up
 * server request made after a cached list is parsed.
 */
package com.pelvavik.phone.fragment;

import gallara.core.AgoraApplication;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvavik.phone.R;
import com.pelvavik.phone.adapter.AudioFolderAdapter;
import com.pelvavik.phone.adapter.AudioListAdapter;
import com.pelvavik.phone.util.ThreadUtils;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.FileUtils;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.ActionGuard;
import com.pelvavik.phone.util.PathUtils;
import com.pelvavik.phone.log.LogUtil;
import com.pelvavik.phone.entry.EcAudioFolderBean;
import com.pelvavik.phone.entry.EcLocalAudioBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import org.xutils.common.util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The activity field used throughout comes from BaseFragment, whose onInvisible hook is overridden
 * below to reload the list.
 */
public class EcPelvavikPlayFileFragment extends BaseFragment {

    /**
     * Simple class name, used as the log tag and message prefix in most log calls.
     */
    private String className=EcPelvavikPlayFileFragment.class.getSimpleName();
    private RelativeLayout noDataLayout;
    private TextView noDataText;
    // 记录请求的文件类型
    private String reqFolderType;
    // file to download name
    private String destFileName;
    // file md5
    private String fileMd5;
    // folder list
    private List<EcAudioFolderBean> folderList;
    // map : key -> foldername value -> audio file list
    private HashMap<String, LinkedList<EcLocalAudioBean>> filesByFolder = new HashMap<>();
    // file list of current show
    private LinkedList<EcLocalAudioBean> currentFiles = null;

    // loading dialog
    private Dialog loadingDialog;

    // whether a local list file has been loaded
    private AtomicBoolean dataLoaded = new AtomicBoolean(false);

    // the number of parsing thread
    private AtomicInteger runningParseCount = new AtomicInteger(0);

    private ReentrantLock parseLock = new ReentrantLock();
    // refreshes the lists on the main thread after parsing
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Only what 1 is ever sent, by both parsers right after setDatas; it redraws both
            // lists, shows the content and file list and hides the no-data text, even when the
            // parsed file was missing and setDatas changed nothing.
            switch (msg.what) {
                case 1:
                    // notify adapter to refresh
                    if (null != fileAdapter) {
                        fileAdapter.notifyDataSetChanged();
                    }
                    if (null != folderAdapter) {
                        folderAdapter.notifyDataSetChanged();
                    }
                    //set ui
                    setContentVisible(true);
                    setFileListVisible(true);
                    setNoDataVisible(false, "");
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here because Handler is not subclassed.
            return false;
        }
    });
    /**
     * Clicking this layout shows or hides folderListView, and arrowImage flips between the left
     * and right arrow drawables to match.
     */
    private RelativeLayout folderToggleLayout;
    /**
     * 文件夹列表
     */
    private ListView folderListView;
    private ListView fileListView;
    private ImageView arrowImage;
    private LinearLayout playFileLayout;
    private Context hostContext;

    /**
     * reqFolderType is still null at construction, so this log prints fileType:null;
     * setDestFileName and setReqFolderType must be called before initData runs, because it builds
     * the cache path from destFileName and sends reqFolderType to the server.
     */
    public EcPelvavikPlayFileFragment() {
        logFileType("tag_remote_control_paly_file",className+">>>>EcIbotnPlayFileFragment()>>");
    }

    /**
     * Static, so one value is shared by every instance of this fragment; starting a file in one
     * instance deselects the file last started in any other instance through resetFileStatus.
     */
    private static EcLocalAudioBean playingBean;
    private static int playingPosition;
    /**
     * Both adapters are created lazily by setDatas or a folder click and set to null in
     * onDestroyView, so a new view gets new adapters bound to its own ListViews.
     */
    private AudioFolderAdapter folderAdapter;
    private AudioListAdapter fileAdapter;

    /**
     * Uses the views found by initViews, so it must run after initViews, as onCreateView does.
     */
    private void setListeners(){
        folderToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with the folder list visible, a click hides it and shows the right
                // arrow; the next click shows it again with the left arrow.
                if (folderListView.getVisibility()==View.VISIBLE){
                    folderListView.setVisibility(View.GONE);
                    arrowImage.setBackgroundResource(R.drawable.selector_iv_arrow_right);
                }else{
                    folderListView.setVisibility(View.VISIBLE);
                    arrowImage.setBackgroundResource(R.drawable.selector_iv_arrow_left);
                    arrowImage.invalidate();
                }
            }
        });
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                logFileType(className,"position = "+position);

                // Marks exactly the clicked folder as selected and clears every other flag, so the
                // folder adapter highlights one row.
                for (int i = 0; i < folderList.size(); i++){
                    if(i == position){
                        folderList.get(i).selected = true;
                    }else {
                        folderList.get(i).selected = false;
                    }
                }
                folderAdapter.notifyDataSetChanged();
                // A position beyond the folder list cannot be looked up, so the whole load is
                // restarted through initData instead.
                if (position >= folderList.size()) {
                    LogUtil.logInfo(className,"position >= mFolders.size()");
                    initData();
                    return;
                }
                // Files are found by folder name, so two folders with the same name both show the
                // list stored last under that name.
                currentFiles = filesByFolder.get(folderList.get(position).name);
                // The file adapter may not exist yet when no parse has finished since the view was
                // made, so it is created here on first use.
                if (fileAdapter == null) {
                    fileAdapter = new AudioListAdapter(activity, currentFiles, R.layout.item_ec_pelvavik_play_file);
                    fileListView.setAdapter(fileAdapter);
                } else{
                    fileAdapter.setItems(currentFiles);
                }
                // A folder whose name has no entry in the map gives null, which leaves the file
                // list and no-data view as they were; an empty list shows the no-data text
                // instead.
                if (currentFiles != null){
                    if (currentFiles.size() <= 0) {
                        setFileListVisible(false);
                        setNoDataVisible(true, getString(R.string.text_no_data));
                    }else{
                        setFileListVisible(true);
                        setNoDataVisible(false, "");

                    }
                }

            }
        });
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The tap only takes effect when ActionGuard calls onAllowed; onRejected does
                // nothing.
                ActionGuard.guardAction(activity, new ActionGuard.ActionCallback() {
                    @Override
                    public void onAllowed() {
                        EcLocalAudioBean selectedAudio = fileAdapter.getItem(position);
                        // The list is walked so that the tapped bean toggles while every other
                        // bean in the current folder is deselected, leaving at most one selected
                        // row in this folder.
                        for (EcLocalAudioBean audioBean : currentFiles) {
                            if (audioBean.equals(selectedAudio)) {
                                try {
                                    String account = Preference.mainAccount.get();
                                    String localPath = selectedAudio.getPath();
                                    logFileType(className, "jorin localPath = " + localPath + " account:"+account);
                                    JSONObject mediaJson = new JSONObject();
                                    mediaJson.put("filePath", localPath);
                                    // The status is read before the flag flips below: a first tap
                                    // on an idle file sends start and selects it, a second tap on
                                    // the same file sends stop and deselects it.
                                    mediaJson.put("status", audioBean.isSelected() ? "stop" : "start");
                                    // Any request type other than AUDIO_XML, including VIDEO_XML,
                                    // is sent as VIDEO.
                                    mediaJson.put("type", reqFolderType.equals("AUDIO_XML") ? "AUDIO" : "VIDEO");
                                    audioBean.setSelected(!audioBean.isSelected());
                                    logFileType(className, "jorin json = " + mediaJson);
                                    ((AgoraApplication) getActivity().getApplication()).getSignalEngine().messageInstantSend(account, 0, mediaJson.toString(), "");

                                    // Files in other folders or other instances are not in
                                    // currentFiles, so a different previously played bean is
                                    // deselected here through the shared static reference.
                                    if (playingBean != audioBean)
                                        resetFileStatus();
                                    playingBean = audioBean;
                                    playingPosition = position;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any row that is not the tapped one is cleared, so switching
                                // files within a folder moves the highlight.
                                audioBean.setSelected(false);
                            }
                        }
                        // Redraws the rows so the new selection flags appear.
                        fileAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRejected() {
                    }
                });
            }
        });
    }

    /**
     * Prefixes every message with the current request type, so logs from the audio and video
     * instances can be told apart.
     */
    private void logFileType(String log,String msg) {
           Log.i(log, "fileType:" + reqFolderType + " " + msg);
    }

    private LinkedList<EcAudioFolderBean> folders = new LinkedList<>();

    /**
     * synchronized only covers the counter increment and the hand-off; the parsing itself runs
     * later on a background thread outside this lock.
     */
    private synchronized void parseAudioFile(final File audioFile) {
        // After initData resets the counter to 0, parsing the cached file makes it 1 and lets the
        // server request below run; parsing the downloaded file then makes it 2, so no further
        // request follows.
        runningParseCount.getAndAdd(1);//多线走解析 默认=1；
        // File reading and XML parsing stay off the UI thread; results reach the views only
        // through setDatas and uiHandler.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                    FileInputStream fi = null;
                    try {
                        // create a pull parser
                        XmlPullParser pullParser = Xml.newPullParser();//XmlPullParser:pull解析器
                        // init input source
                        List<EcAudioFolderBean> folders = null;
                        HashMap<String, LinkedList<EcLocalAudioBean>> filesMap = null;
                        // A missing file leaves the stream null, so no parsing happens, folders
                        // stays null and setDatas below changes nothing.
                        if (FileUtils.exists(audioFile))//判断文件是否存在
                            fi = new FileInputStream(audioFile);
                        // a missing file is not parsed
                        if (fi != null) {
                        // get the first event(ps:start the document)
                        // start parsing
                        pullParser.setInput(fi, "utf-8");

                        // Expected shape: a root audio tag, folder tags carrying a folderName
                        // attribute, and file tags carrying a filePath attribute inside them; a
                        // document without the root tag leaves folders null.
                        int eventType = pullParser.getEventType();
                        EcLocalAudioBean audioEcLocalAudioBean = null;
                        EcAudioFolderBean folder = null;
                        LinkedList<EcLocalAudioBean> files = null;

                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                //处理XML文档标签，通过pull解析器进行获取
                                case XmlPullParser.START_TAG:
                                    //get tag of node
                                    if ("audio".equals(pullParser.getName())) {
                                        //initied the folder of files package
                                        folders = new LinkedList<>();

                                        //init the map list
                                        filesMap = new HashMap<>();

                                        //parse file list of xml
                                    } else if ("folder".equals(pullParser.getName())) {
                                        // Each folder start tag begins a new bean and a new files
                                        // list that later file tags are added to.
                                        String folderName = pullParser.getAttributeValue(null, "folderName");
                                        folder = new EcAudioFolderBean(folderName, false);
                                        //create a files list
                                        files = new LinkedList<>();
                                        //create audio bean
                                    } else if ("file".equals(pullParser.getName())) {
                                        // The display title is derived from the path by
                                        // PathUtils.getFileName; the full path is kept for the
                                        // play command.
                                        String filePath = pullParser.getAttributeValue(null, "filePath");
                                        String title = PathUtils.getFileName(filePath);
                                        audioEcLocalAudioBean = new EcLocalAudioBean(filePath, title);

                                    }
                                    break;
                                //处理XML文档结束标签
                                case XmlPullParser.END_TAG:
                                    // On a folder end tag the folder joins the ordered list and
                                    // its files are stored under its name; a repeated name
                                    // replaces the earlier list in the map while both folder beans
                                    // stay in the list.
                                    if ("folder".equals(pullParser.getName())) {
                                        if (folder != null) {
                                            String key = folder.name;
                                            folders.add(folder);
                                            filesMap.put(key, files);
                                        }
                                    } else if ("file".equals(pullParser.getName())) {
                                        // A file is appended to the list of the folder that is
                                        // currently open.
                                        files.add(audioEcLocalAudioBean);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Advances to the next event until END_DOCUMENT ends the loop.
                            eventType = pullParser.next();
                        }
                        }
                        // Logs the name of each parsed folder.
                        if (folders != null) {
                            for (EcAudioFolderBean mFolder : folders) {
                                logFileType("tag_remote_control_paly_file", className+">>>>parseXMLForAudio()>>>>foldername:" + mFolder.name);
                                List<EcLocalAudioBean> mAudios = filesMap.get(mFolder.name);
                                if (mAudios != null) {
                                    for (EcLocalAudioBean bean : mAudios) {
                                    }
                                }
                            }
                        }
                    // save the result
                    setDatas(folders, filesMap);
                    // return message to update
                    uiHandler.sendEmptyMessage(1);

                    // execute when the list view of folder has shown
                    if (dataLoaded.get() && runningParseCount.get() == 1) {
                        // Only after a cached file was parsed (dataLoaded true) and as the first
                        // parse since initData, the server is asked for a newer list.
                        requestFileList(reqFolderType);
                    }
                } catch (Exception e) {
                    // Any exception, for instance from malformed XML, skips saving, the refresh
                    // message and the server request, but the dialog dismissal after this block
                    // still runs.
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether parsing finished or failed.
                    if (fi != null) {
                        try {
                            fi.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The loading dialog is dismissed on the UI thread after every parse attempt,
                // successful or not.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                });
            }
        });
    }

    /**
     * Same steps as parseAudioFile, except that the root tag expected is video; the counter and
     * the follow-up server request behave the same way.
     */
    private synchronized void parseVideoFile(final File videoFile) {
        runningParseCount.getAndAdd(1);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                    FileInputStream fi = null;
                    try {
                        // create a pull parser
                        XmlPullParser pullParser = Xml.newPullParser();//XmlPullParser:pull解析器
                        // init input source
                        List<EcAudioFolderBean> mFolders = null;
                        HashMap<String, LinkedList<EcLocalAudioBean>> mAudios = null;
                        String folderName = null;
                        String filePath = null;
                        String title = null;

                        if (FileUtils.exists(videoFile))
                            fi = new FileInputStream(videoFile);
                        // a missing file is not parsed
                        if (fi != null) {
                        // get the first event(ps:start the document)
                        // start parsing
                        pullParser.setInput(fi, "utf-8");

                        int eventType = pullParser.getEventType();
                        EcLocalAudioBean audioEcLocalAudioBean = null;
                        EcAudioFolderBean mFolderAudio = null;
                        LinkedList<EcLocalAudioBean> mAudioChilds = null;

                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    //get tag of node
                                    if ("video".equals(pullParser.getName())) {
                                        //initied the folder of files package
                                        mFolders = new LinkedList<>();

                                        //init the map list
                                        mAudios = new HashMap<>();

                                        //parse file list of xml
                                    } else if ("folder".equals(pullParser.getName())) {
                                        folderName = pullParser.getAttributeValue(null, "folderName");
                                        mFolderAudio = new EcAudioFolderBean(folderName, false);
                                        //create a files list
                                        mAudioChilds = new LinkedList<>();
                                        //create audio bean
                                    } else if ("file".equals(pullParser.getName())) {
                                        filePath = pullParser.getAttributeValue(null, "filePath");
                                        title = PathUtils.getFileName(filePath);
                                        audioEcLocalAudioBean = new EcLocalAudioBean(filePath, title);

                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if ("folder".equals(pullParser.getName())) {
                                        if (mFolderAudio != null) {
                                            String key = mFolderAudio.name;
                                            mFolders.add(mFolderAudio);
                                            mAudios.put(key, mAudioChilds);
                                        }
                                    } else if ("file".equals(pullParser.getName())) {
                                        mAudioChilds.add(audioEcLocalAudioBean);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            eventType = pullParser.next();
                        }
                        }
                        if (mFolders != null) {
                            for (EcAudioFolderBean mFolder : mFolders) {
                                logFileType("tag_remote_control_paly_file", className+">>>>parseXMLForAudio()>>>>foldername:" + mFolder.name);
                                List<EcLocalAudioBean> folderFiles = mAudios.get(mFolder.name);
                                if (folderFiles != null) {
                                    for (EcLocalAudioBean bean : folderFiles) {
                                    }
                                }
                            }
                        }

                    // save the result
                    setDatas(mFolders, mAudios);
                    uiHandler.sendEmptyMessage(1);

                    // execute when the list view of folder has showed
                    if (dataLoaded.get() && runningParseCount.get() == 1) {
                        requestFileList(reqFolderType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fi != null) {
                        try {
                            fi.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                });
            }
        });
    }

    /**
     * Posts the device account and the folder type to the list service; the JSON reply carries a
     * status and, for status 200, a download url.
     */
    private synchronized void requestFileList(final String pelvavikFileType) {
        logFileType("tag_remote_control_paly_file", className+">>>>getIbotnFile()>>fileType:" + pelvavikFileType);
        OkHttpUtils.post()
                .url("http://log.media-host.example/ResList/get_list_file.php")
                .addParams("deviceId", Preference.mainAccount.get())
                .addParams("folderType", pelvavikFileType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        logFileType("tag_remote_control_paly_file", className+">>>>getPelvavikFile() >>onResponse>>> fileType:" + pelvavikFileType + ",id:" + id + ",response:" + response + ",thread:" + Thread.currentThread().getName());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                // getInt throws JSONException when status is missing, which
                                // reaches the catch below and dismisses the dialog.
                                int status = jsonObject.getInt("status");
                                String fileDownUrl = jsonObject.optString("url");
                                logFileType("tag_remote_control_paly_file", className+">>>>getIbotnFile()>>onResponse>>>\n"
                                        + " status:" + jsonObject.get("status") + "\n"
                                        + " url:" + fileDownUrl);
                                switch (status) {

                                    // Status 101 is ignored, leaving any loaded list and the
                                    // loading dialog as they are.
                                    case 101:
                                        break;
                                    // Status 102 shows the no-data text only when no cached list
                                    // was loaded, so a shown cached list stays visible; the dialog
                                    // is closed either way.
                                    case 102:
                                        if (!dataLoaded.get())
                                            setNoDataVisible(true, getString(R.string.text_tip_file_unexist));
                                        DialogUtils.dismissDialog(loadingDialog);
                                        break;
                                    // Status 200 with a url starts a download into the app files
                                    // folder under destFileName, the same path initData checks on
                                    // its next run.
                                    case 200:
                                        if (!TextUtils.isEmpty(fileDownUrl)){
                                            downloadFile(fileDownUrl, PathUtils.getAppFilesPath(), destFileName, pelvavikFileType);
                                        }
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is logged and only closes the dialog.
                            e.printStackTrace();
                            logFileType("tag_remote_control_paly_file", className+">>>>getIbotnFile()>>JSONException:" + e.getMessage());
                            DialogUtils.dismissDialog(loadingDialog);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        logFileType("tag_remote_control_paly_file", className+">>>>getIbotnFile()>>onError>>>\n"
                                + " id:" + id + "\n"
                                + " Exception:" + e.getMessage());
                        // Network failures close the dialog without changing the views.
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                });
    }

    /**
     * synchronized only covers building and enqueuing the request; the callbacks run later.
     */
    private synchronized void downloadFile(final String url, final String destFileDir, final String destFileName, final String pelvavikFileType) {
        logFileType("tag_remote_control_paly_file", className+">>>downloadFile()>>>url:" + url + ",\n"
                + " destFileDir:" + destFileDir + ",\n"
                + " destFileName:" + destFileName + ",\n"
                + " fileType:" + pelvavikFileType);
        // The request is tagged with this fragment, which lets OkHttpUtils cancel it by tag; a
        // cancelled call reaches onError with isCanceled true.
        OkHttpUtils.get().url(url)
                .tag(this)
                .build()
                .execute(new FileCallBack(destFileDir, destFileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
            }

            @Override
            public void onResponse(File file, int id) {
                DialogUtils.dismissDialog(loadingDialog);
                logFileType("tag_remote_control_paly_file", className+">>>onResponse()>>>File:" + file.getAbsolutePath());
                // The parser is chosen from the reqFolderType field, not the pelvavikFileType
                // argument, so a type changed during the download decides how the file is read.
                if ("AUDIO_XML".equals(reqFolderType)) {
                    parseAudioFile(file);
                } else if ("VIDEO_XML".equals(reqFolderType)) {
                    parseVideoFile(file);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                DialogUtils.dismissDialog(loadingDialog);
                // A cancelled download gives no toast; any other failure shows the load error
                // toast.
                if (call.isCanceled()) {
                    logFileType("tag_remote_control_paly_file", className+">>>onError()>>>call.isCanceled():" + call.isCanceled());
                } else {
                    ToastUtil.showCenterToast(activity, getString(R.string.load_error));
                }
                // The partial file is deleted, so the next initData finds no cache and asks the
                // server again instead of parsing a broken file.
                FileUtils.deleteFilePath(destFileDir + File.separator + destFileName);

            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                logFileType("tag_remote_control_paly_file", className+">>>onBefore()>>>:");
            }
        });
    }

    private void setFileListVisible(boolean flag) {
        if (flag)
            fileListView.setVisibility(View.VISIBLE);
        else
            fileListView.setVisibility(View.GONE);
    }
    // set no data view
    private void setNoDataVisible(boolean flag, String message) {
        if (flag)
            noDataLayout.setVisibility(View.VISIBLE);
        else
            noDataLayout.setVisibility(View.GONE);

        noDataText.setText(message);
    }

    /**
     * Deselects the static playing bean only if it is still selected; the caller then assigns the
     * new bean.
     */
    private void resetFileStatus() {
        LogUtil.logInfo(className,"resetFileStatus ");
        if (playingBean != null && playingBean.isSelected())
            playingBean.setSelected(false);
    }

    /**
     * Looks up every view this class uses; all later view calls depend on these fields.
     */
    private void initViews(View view) {
        folderToggleLayout = (RelativeLayout) view.findViewById(R.id.rl_frg);
        folderListView = (ListView) view.findViewById(R.id.lv_folder);
        fileListView = (ListView) view.findViewById(R.id.lv_file_list);
        arrowImage = (ImageView) view.findViewById(R.id.iv_frg);
        playFileLayout = (LinearLayout) view.findViewById(R.id.ll_frg_ec_play_file);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        noDataText = (TextView) view.findViewById(R.id.tv_frg_ec_play_file_addition);
    }

    private void setContentVisible(boolean flag) {
        if (flag)
            playFileLayout.setVisibility(View.VISIBLE);
        else
            playFileLayout.setVisibility(View.GONE);
    }

    /**
     * Each time the base class reports the fragment invisible, the list is reloaded; an unchanged
     * cached file returns early through the MD5 check.
     */
    @Override
    protected void onInvisible(){

        super.onInvisible();
        initData();
    }
    /**
     * Resets the parse counter so the next parse counts as the first and may trigger the server
     * refresh.
     */
    public void initData(){
        LogUtil.logInfo(className,"initData");
        runningParseCount.set(0);
        logFileType("tag_remote_control_paly_file", className+">>>>initData()>>");
        // A dialog is created only once; later calls reuse the existing one.
        if (loadingDialog == null)
            loadingDialog = DialogUtils.showOrUpdateProgress(activity, loadingDialog, getString(R.string.loading_with_point));
        // The cache path is the app files folder plus destFileName, the same place downloadFile
        // writes to.
        final File audioFile = new File(PathUtils.getAppFilesPath() + File.separator + destFileName);
        logFileType(className,"initData audioFile = " + audioFile+ " mReqFolderType = "+ reqFolderType);

        if (FileUtils.exists(audioFile)) {
            try {
                // Example: a freshly downloaded file has a new digest, so it is stored and parsed;
                // calling initData again with the same file matches the stored digest and returns
                // without parsing.
                String fileMD5 = MD5.md5(audioFile);
                if (TextUtils.equals(fileMd5, fileMD5)){
                    logFileType(className,"fileMD5 is equals :"+fileMD5+" return");

                    return;
                }
                // The digest is saved before parsing; if hashing throws IOException the stored
                // digest stays as it was and parsing still goes ahead.
                fileMd5 = fileMD5;

            } catch (IOException e) {
                e.printStackTrace();
            }
            //阻断network 请求
            dataLoaded.set(true);
            // Shows the list area at once, before the background parse fills it.
            setContentVisible(true);
            setFileListVisible(true);
            setNoDataVisible(false, "");
            // A request type other than AUDIO_XML or VIDEO_XML parses nothing, leaving the dialog
            // open.
            if ("AUDIO_XML".equals(reqFolderType)) {
                parseAudioFile(audioFile);
            } else if ("VIDEO_XML".equals(reqFolderType)){
                parseVideoFile(audioFile);
            }
        }else {
            // Without a cache and without network nothing can be loaded, so the content is hidden,
            // the network error is shown and the dialog closes.
            if (!NetworkUtil.isNetworkAvailable(activity)){
                setContentVisible(false);
                setFileListVisible(false);
                setNoDataVisible(true, getString(R.string.network_error));
                DialogUtils.dismissDialog(loadingDialog);
                return;
            }
            // With no cache and dataLoaded false, the downloaded file is parsed without triggering
            // another request.
            requestFileList(reqFolderType);
        }
    }
    // initData for callers outside; before the view is made, onCreateView does it
    public void initDataIfViewCreated(){
        if (getView() != null)
            initData();
    }
    /**
     * Order matters: views are found first, listeners need them, and initData may touch them at
     * once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        hostContext = getActivity();
        logFileType("tag_remote_control_paly_file", className+">>>>onCreateView()>>>");
        View view = inflater.inflate(R.layout.fragment_ec_pelvavik_paly_file, container, false);
        initViews(view);
        setListeners();
        initData();
        return view;
    }
    /**
     * Empty or null folder lists are ignored, so a failed or empty parse keeps the previous lists.
     */
    public void setDatas(final List<EcAudioFolderBean> folders, final HashMap<String, LinkedList<EcLocalAudioBean>> filesByFolder) {
        if (folders != null && !folders.isEmpty()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logInfo(className,"setDatas ");

                    // The fields are replaced wholesale with the newly parsed objects rather than
                    // merged.
                    EcPelvavikPlayFileFragment.this.folderList = folders;
                    EcPelvavikPlayFileFragment.this.filesByFolder = filesByFolder;
                    // The first folder is selected by default and its files are shown, so a new
                    // parse always opens on the first folder.
                    folderList.get(0).selected = true;
                    if (folderAdapter == null) {
                        folderAdapter = new AudioFolderAdapter(activity, folderList, R.layout.item_lv_common);
                        folderListView.setAdapter(folderAdapter);
                    } else {
                        folderAdapter.setItems(folderList);
                    }
                    // The file adapter is bound to the same list object stored in the map, so
                    // selection flags set on its beans persist when switching folders and back.
                    LinkedList<EcLocalAudioBean> localAudioBeans = EcPelvavikPlayFileFragment.this.filesByFolder.get(folderList.get(0).name);
                    currentFiles = localAudioBeans;
                    if (fileAdapter == null) {
                        fileAdapter = new AudioListAdapter(activity, localAudioBeans, R.layout.item_ec_pelvavik_play_file);
                        fileListView.setAdapter(fileAdapter);
                    } else{
                        fileAdapter.setItems(localAudioBeans);
                    }
                }
            });
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        logFileType("tag_remote_control_paly_file", className+">>>>onDetach()>>>");
    }

    /**
     * The name is both the cache file name read by initData and the target name of a download.
     */
    public void setDestFileName(String destFileName) {
        this.destFileName = destFileName;
        logFileType("tag_remote_control_paly_file", className+">>>>setDestFileName()>>mDestFileName:" + this.destFileName);
    }
    /**
     * Chooses the parser, the server folder type and the type sent with play commands.
     */
    public void setReqFolderType(String reqFolderType) {
        this.reqFolderType = reqFolderType;
        logFileType("tag_remote_control_paly_file", className+">>>>setDestFileName()>>mReqFolderType:" + this.reqFolderType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logFileType("tag_remote_control_paly_file", className+">>>>onDestroyView()>>>");
        // Clearing dataLoaded and the counter makes the next view behave as a first load.
        dataLoaded.set(false);
        runningParseCount.set(0);
        // the next view is filled again: its lists get new adapters and the cached list is parsed
        fileMd5 = null;
        folderAdapter = null;
        fileAdapter = null;
    }

    /**
     * Redraws the file rows when visibility changes, so selection flags changed while hidden, such
     * as by resetFileStatus from another instance, are shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.logInfo(className,"setUserVisibleHint type:"+reqFolderType);
        super.setUserVisibleHint(isVisibleToUser);
        if (fileAdapter!=null){
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logFileType("tag_remote_control_paly_file", className+">>>>onDestroy()>>>");
    }

}
