/*
 * Plays one on-demand video whose URL and file id come from the launching intent, and queues a
 * background download of it into a per-account folder so it can be shared later. Nothing plays
 * until the start_play overlay is tapped. That tap calls setVideo, which wires the play button and
 * seek bar and calls startPlay. startPlay validates the URL through checkPlayUrl, which also picks
 * mPlayType, then configures mLivePlayer and starts it. Player callbacks arrive in onPlayEvent,
 * which drives the loading animation and the seek bar, and returns the screen to the overlay
 * through stopPlayRtmp; mVideoPlay, mVideoPause and mPlayType are shared by the click handlers,
 * these callbacks and the onResume and onStop hooks.
 */
package com.pelvavik.phone;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.util.ShareUtil;
import com.pelvavik.phone.util.ToastUtil;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

public class PlayActivity extends Activity implements ITXLivePlayListener {
    private static final String TAG = PlayActivity.class.getSimpleName();

    /**
     * True only after startPlay has succeeded; it is reset when the end or error events in
     * onPlayEvent stop playback.
     */
    private boolean mVideoPlay;  // 视频是否播放
    private ImageView mBtnPlay;
    private RelativeLayout rl_clickshow;
    private RelativeLayout start_play;

    private TXLivePlayer mLivePlayer = null;// 视频
    private int mCurrentRenderMode;
    private boolean mHWDecode = true;  // 是否硬解码
    private TXCloudVideoView mPlayerView;
    private ImageView mLoadingView;
    private SeekBar mSeekBar; // 进度条
    /**
     * Shared by the seek bar and progress events: holds the time in milliseconds of the last seek
     * release or the last bar refresh, so the bar is refreshed at most every 500 ms.
     */
    private long mTrackingTouchTS = 0; // 拖动的时间
    /**
     * While true, progress events leave the seek bar alone so they do not fight the user's drag.
     */
    private boolean mStartSeek = false; // 是否拖动
    /**
     * User pause state; onResume skips resuming while it is true, so a paused video stays paused
     * when the app returns.
     */
    private boolean mVideoPause = false; // 视频是否暂停
    /**
     * Set only by checkPlayUrl, so it stays 0 until a URL has passed that check.
     */
    private int mPlayType = 0; // 播放类型
    private LinearLayout root;  // 视频背景
    private TXLivePlayConfig mPlayConfig; // 播放配置
    private ImageView show_play_icon;
    private ImageView iv_wechat, back;
    private ImageView share, play_next;
    private DownloadManager downloadmanager;
    /**
     * Replaced in onCreate by the "url" extra, which may be null; checkPlayUrl then rejects it.
     */
    private String MP4_URL = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    /**
     * Replaced in onCreate by the "fileId" extra; it is the prefix of the local file names.
     */
    private String fileId = "";
    private RelativeLayout rl_play_control, rl_local_share;

    /**
     * 检查播放地址是否合法
     */
    private boolean checkPlayUrl(final String playUrl) {
        if (TextUtils.isEmpty(playUrl) || (!playUrl.startsWith("http://") && !playUrl.startsWith("https://") && !playUrl.startsWith("rtmp://"))) {
            Toast.makeText(this, "播放地址不合法，目前仅支持rtmp,flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mActivityType == ACTIVITY_TYPE_VOD_PLAY) {
            if (!playUrl.startsWith("http://") && !playUrl.startsWith("https://")) {
                ToastUtil.showToast(this, "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!");
                return false;
            } else if (playUrl.contains(".flv")) {
                mPlayType = TXLivePlayer.PLAY_TYPE_VOD_FLV;
            } else if (playUrl.contains(".m3u8")) {
                mPlayType = TXLivePlayer.PLAY_TYPE_VOD_HLS;
            } else if (playUrl.toLowerCase().contains(".mp4")) {
                mPlayType = TXLivePlayer.PLAY_TYPE_VOD_MP4;
            } else {
                ToastUtil.showToast(this, "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!");
                return false;
            }
        } else {
            ToastUtil.showToast(this, "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!");
            return false;
        }
        return true;
    }

    /**
     * Also the default of mActivityType, so checkPlayUrl takes its on-demand branch as long as
     * mActivityType keeps this value.
     */
    final int ACTIVITY_TYPE_VOD_PLAY = 3; // 点播
    /**
     * activity type:live play/video play... etc
     */
    protected int mActivityType = ACTIVITY_TYPE_VOD_PLAY;

    /**
     * Queues a download only for URLs ending in f30.mp4 or f20.mp4, saving them as fileId_f30.mp4
     * or fileId_f20.mp4; any other URL queues nothing. The two endings exclude each other, so each
     * call makes at most one request.
     */
    private void downLoad(String url) {
        if (!url.isEmpty() && url.endsWith("f30.mp4")) {
            File fileF30 = new File(url);
            if (!fileF30.exists()) {
                startDownload(url, fileId + "_f30.mp4");
            }
        }
        if (!url.isEmpty() && url.endsWith("f20.mp4")) {
            File fileF20 = new File(url);
            if (!fileF20.exists()) {
                startDownload(url, fileId + "_f20.mp4");
            }
        }
    }

    /**
     * Binds the views and their click handlers and creates mLivePlayer once. The play button is
     * wired later in setVideo, so it does nothing before the overlay is tapped.
     */
    private void initViews() {
        iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
        rl_local_share = (RelativeLayout) findViewById(R.id.rl_local_share);
        mBtnPlay = (ImageView) findViewById(R.id.btn_play);
        rl_clickshow = (RelativeLayout) findViewById(R.id.rl_clickshow);
        rl_play_control = (RelativeLayout) findViewById(R.id.play_control);
        show_play_icon = (ImageView) findViewById(R.id.show_play_icon);
        play_next = (ImageView) findViewById(R.id.play_next);
        back = (ImageView) findViewById(R.id.iv_back);
        share = (ImageView) findViewById(R.id.share);
        start_play = (RelativeLayout) findViewById(R.id.start_play);

        // Hiding the overlay and calling setVideo is how playback starts. stopPlayRtmp shows the
        // overlay again, so each tap after a stop builds a new config and new listeners and starts
        // over.
        start_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start_play.setVisibility(View.GONE);

                setVideo();
            }
        });

        // Tapping the share panel itself dismisses it; the share button toggles it.
        rl_local_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_local_share.getVisibility() == View.VISIBLE) {
                    rl_local_share.setVisibility(View.GONE);
                }
            }
        });

        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_local_share.getVisibility() == View.VISIBLE) {
                    rl_local_share.setVisibility(View.GONE);
                } else {
                    rl_local_share.setVisibility(View.VISIBLE);
                }
            }
        });


        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Tapping the video area shows or hides the control bar.
        rl_clickshow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_play_control.getVisibility() == View.VISIBLE) {
                    rl_play_control.setVisibility(View.GONE);
                } else {
                    rl_play_control.setVisibility(View.VISIBLE);
                }
            }
        });

        // The centre icon is shown only while paused, and it resumes playback the way the play
        // button's resume branch does. It sets mVideoPause to false directly, because this icon
        // never pauses.
        show_play_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoPause) {
                    mLivePlayer.resume();
                    mBtnPlay.setImageResource(R.mipmap.play_pause);
                    show_play_icon.setVisibility(View.GONE);
                    mVideoPause = false;


                }
            }
        });
        root = (LinearLayout) findViewById(R.id.root);
        root.setKeepScreenOn(true);
        // The null check keeps a single player instance for the activity.
        if (mLivePlayer == null) {
            mLivePlayer = new TXLivePlayer(this);
        }
        mPlayerView = (TXCloudVideoView) findViewById(R.id.video_view);
        mLoadingView = (ImageView) findViewById(R.id.loadingImageView);
    }

    /**
     * Builds a new TXLivePlayConfig, wires the play button and seek bar, then starts playback.
     * mVideoPlay takes startPlay's result, so a rejected URL or a failed start leaves the button
     * on its start path.
     */
    private void setVideo() {
        // 初始化配置对象
        mPlayConfig = new TXLivePlayConfig();

        mVideoPlay = false;

        // 开始播放与暂停
        mBtnPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // There are three paths. While an on-demand type is playing, the button toggles
                // pause and resume and flips mVideoPause; while anything else is playing, it
                // stops; while stopped, it retries startPlay and marks playing only on success.
                if (mVideoPlay) {
                    if (mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV || mPlayType == TXLivePlayer.PLAY_TYPE_VOD_HLS || mPlayType == TXLivePlayer.PLAY_TYPE_VOD_MP4) {
                        if (mVideoPause) {
                            mLivePlayer.resume();
                            mBtnPlay.setImageResource(R.mipmap.play_pause);
                            show_play_icon.setVisibility(View.GONE);


                        } else {
                            mLivePlayer.pause();
                            mBtnPlay.setImageResource(R.mipmap.play_play);
                            show_play_icon.setVisibility(View.VISIBLE);

                        }

                        mVideoPause = !mVideoPause;

                    } else {
                        stopPlayRtmp();
                        mVideoPlay = !mVideoPlay;
                    }
                } else {
                    if (startPlay()) {
                        mVideoPlay = !mVideoPlay;
                    }
                }
            }
        });

        // 渲染
        mCurrentRenderMode = 1;

        // 进度条
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Blocks progress events from moving the bar while the thumb is held.
                mStartSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's max is the duration taken from progress events, so its progress is a
                // position in the same units and is passed straight to seek.
                if (mLivePlayer != null) {
                    mLivePlayer.seek(seekBar.getProgress());
                }
                // Stamping the release time makes onPlayEvent ignore progress events for the next
                // 500 ms, so a report from before the seek cannot snap the thumb back.
                mTrackingTouchTS = System.currentTimeMillis();
                mStartSeek = false;
            }
        });

        // 开始播放
        mVideoPlay = startPlay();
    }

    /**
     * Requires the loading view's drawable to be an AnimationDrawable; any other drawable makes
     * the cast throw.
     */
    private void startLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mLoadingView.getDrawable()).start();
        }
    }

    /**
     * Returns true only if the URL passes checkPlayUrl and the player's startPlay returns 0. On
     * success, the loading animation runs until onPlayEvent stops it.
     */
    private boolean startPlay() {
        String playUrl = MP4_URL;
        if (!checkPlayUrl(playUrl)) {
            return false;
        }
        // Same folder startDownload writes into (PELVAVIK_DATA/Videos/<main account>), under the
        // name downLoad gives this URL's copy. A download is queued only while the file is missing.
        final File videoFile = new File(Environment.getExternalStoragePublicDirectory("/PELVAVIK_DATA/Videos/" + Preference.mainAccount.get()), fileId + (playUrl.endsWith("f30.mp4") ? "_f30.mp4" : "_f20.mp4"));
        // For example, ".../v_f30.mp4" with fileId "abc" maps to abc_f30.mp4, and any URL not
        // ending in f30.mp4 maps to the _f20 name.
        if (!videoFile.exists()) {
            downLoad(playUrl);
        }
        // Existence is checked at click time rather than here, because the queued download may
        // finish after playback starts.
        iv_wechat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoFile.exists()) {
                    ShareUtil.shareVideoToWechat(PlayActivity.this, videoFile.getAbsolutePath());
                } else {
                    ToastUtil.showToast(PlayActivity.this, "本地视频不存在");
                }
            }
        });
        // rtmp sdk 版本信息
        int[] _version = TXLivePlayer.getSDKVersion();
        // mLogMsg is declared at the end of the class, but as a field initialiser it is set before
        // any method runs.
        if (_version != null && _version.length >= 3) {
            mLogMsg.append(String.format("rtmp sdk version:%d.%d.%d ", _version[0], _version[1], _version[2]));
        }

        mBtnPlay.setImageResource(R.mipmap.play_pause);

        // Setup must come before startPlay: the view to render into, this activity as the
        // listener, the decoding mode, the render mode and the config. stopPlayRtmp clears the
        // listener, so it has to be set again on each restart.
        mLivePlayer.setPlayerView(mPlayerView);
        // 设置回调用listener
        mLivePlayer.setPlayListener(this);
        // 硬件解码
        mLivePlayer.enableHardwareDecode(mHWDecode);
        // 设置画面渲染方式
        mLivePlayer.setRenderMode(mCurrentRenderMode);
        mLivePlayer.setConfig(mPlayConfig);
        int result = mLivePlayer.startPlay(playUrl, mPlayType);
        // A result of -2 gets its own toast, and any non-zero result returns false.
        if (result == -2) {
            Toast.makeText(this, "非腾讯云链接地址，若要放开限制，请联系腾讯云商务团队", Toast.LENGTH_SHORT).show();
        }

        if (result != 0)
            return false;

        // 设置日志级别
        mLivePlayer.setLogLevel(4);

        startLoadingAnimation();

        // enableQRCodeBtn is an empty protected hook here; startPlay passes false and stopPlayRtmp
        // passes true.
        enableQRCodeBtn(false);
        mStartPlayTS = System.currentTimeMillis();

        return true;
    }

    private void stopLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            ((AnimationDrawable) mLoadingView.getDrawable()).stop();
        }
    }

    /**
     * Returns the screen to its pre-play state (start overlay shown, controls hidden, loading
     * stopped), then detaches this activity as listener before stopping the player.
     */
    private void stopPlayRtmp() {
        enableQRCodeBtn(true);
        mBtnPlay.setImageResource(R.mipmap.play_start);
        start_play.setVisibility(View.VISIBLE);
        rl_play_control.setVisibility(View.GONE);
        stopLoadingAnimation();
        if (mLivePlayer != null) {
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
        }
    }

    protected void enableQRCodeBtn(boolean bEnable) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // Fetched here so that startDownload has it once playback starts.
        downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Both extras overwrite the field defaults. A missing "url" leaves MP4_URL null, which
        // checkPlayUrl rejects with a toast.
        MP4_URL = getIntent().getStringExtra("url");
        fileId = getIntent().getStringExtra("fileId");
        Logger.error(TAG, "onCreate>>>>>>>>>>MP4_URL:" + MP4_URL + ",fileId:" + fileId);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the player and detaches this activity as its listener when the activity goes away.
        stopPlayRtmp();
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Event codes are compared as raw numbers. For 2005, the bundle's EVT_PLAY_PROGRESS and
        // EVT_PLAY_DURATION become the bar's position and max.
        if (event == 2004) {
            stopLoadingAnimation();
        } else if (event == 2005) {
            if (mStartSeek)
                return;
            int progress = param.getInt("EVT_PLAY_PROGRESS");
            int duration = param.getInt("EVT_PLAY_DURATION");

            long curTS = System.currentTimeMillis();
            // 距上次更新不足 500ms 时不刷新进度条
            if (Math.abs(curTS - mTrackingTouchTS) < 500) {
                return;
            }
            mTrackingTouchTS = curTS;

            if (mSeekBar != null) {
                mSeekBar.setProgress(progress);
            }
            if (mSeekBar != null) {
                mSeekBar.setMax(duration);
            }
        } else if (event == 2006 || event == -2301) {
            // Events 2006 and -2301 end playback: the screen returns to the start overlay, and
            // both flags and the bar reset, so any later start goes through startPlay again.
            stopPlayRtmp();

            mVideoPlay = false;
            mVideoPause = false;
            if (mSeekBar != null) {
                mSeekBar.setProgress(0);
            }
        } else if (event == 2007) {
            // 2007 restarts the loading animation, which the next 2004 stops.
            startLoadingAnimation();
        }

        // Every negative event, including -2301, also shows the bundle's EVT_DESCRIPTION as a
        // toast.
        if (event < 0) {
            Toast.makeText(this, param.getString("EVT_DESCRIPTION"), Toast.LENGTH_SHORT).show();
        } else if (event == 2004) {
            stopLoadingAnimation();
        }
    }

    @Override
    public void onNetStatus(Bundle status) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // 开始播放
        if (mVideoPlay && !mVideoPause) {
            // On-demand types resume where they paused; any other type is restarted from scratch
            // on API 23 and up, matching onStop, which stops them there.
            if (mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV || mPlayType == TXLivePlayer.PLAY_TYPE_VOD_HLS || mPlayType == TXLivePlayer.PLAY_TYPE_VOD_MP4) {
                if (mLivePlayer != null) {
                    mLivePlayer.resume();
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                startPlay();
            }
        }
        if (mPlayerView != null) {
            // The view is resumed whether or not the player was.
            mPlayerView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 停止播放
        if (mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV || mPlayType == TXLivePlayer.PLAY_TYPE_VOD_HLS || mPlayType == TXLivePlayer.PLAY_TYPE_VOD_MP4) {
            if (mLivePlayer != null) {
                mLivePlayer.pause();
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            stopPlayRtmp();
        }
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    /*确认下载到本地*/
    public long startDownload(String url, String filename) {
        // Builds a DownloadManager request for the URL with a file destination named filename in
        // the per-account folder, and returns the id from enqueue.
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        Log.d("print", "Start Download " + url + " , " + filename);
        // A file URI in the folder made as the public-directory call makes it; that call refuses all
        // but the standard folders from Android 10.
        File dir = Environment.getExternalStoragePublicDirectory("/PELVAVIK_DATA/Videos/" + Preference.mainAccount.get());
        // Creates the folder and any missing parents before the destination is set.
        dir.mkdirs();
        request.setDestinationUri(Uri.fromFile(new File(dir, filename)));
        Log.d("print", "End Download " + url + " , " + filename);
        return downloadmanager.enqueue(request);
    }

    // log 信息
    StringBuffer mLogMsg = new StringBuffer("");
    private long mStartPlayTS = 0;
}
