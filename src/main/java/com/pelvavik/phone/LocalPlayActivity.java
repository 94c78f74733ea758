/*
 * Plays one video onto a SurfaceView. The video is a local file path or an http/https address,
 * passed in the launching intent under "videoPath". The screen has a play/pause button, a seek bar
 * and a share panel. init() must run after the view fields are bound: it registers the surface
 * callback, whose surfaceCreated starts playback from currentPosition, and it starts a background
 * loop that copies the player position into the seek bar. The fields isPlaying, currentPosition
 * and mediaPlayer are shared by the lifecycle methods, the player listeners, click handling and
 * that loop; isCancel, set in onDestroy, ends the loop.
 */
package com.pelvavik.phone;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pelvavik.phone.util.ShareUtil;
import com.pelvavik.phone.util.ThreadUtils;
import com.pelvavik.phone.util.Logger;

import java.io.File;

public class LocalPlayActivity
    extends Activity {
  private final String TAG = "LocalPlayActivity";
  ImageView iv_back;
  ImageView share;
  ImageView btn_play;
  ImageView play_next;
  SeekBar seekBar;
  ImageView show_play_icon;
  RelativeLayout start_play;
  RelativeLayout play_control;
  SurfaceView surfaceView;
  RelativeLayout rl_local_share;
  /**
   * Position in milliseconds to resume from. It is saved when the surface is destroyed while
   * playing, on a seek and by the polling loop, and it is reset to 0 on completion.
   */
  private int currentPosition = 0;
  /**
   * True between a start and the next pause, completion or error; it drives the button icon and
   * whether the polling loop reads the player.
   */
  private boolean isPlaying = false;
  private String videoPath;
  private MediaPlayer mediaPlayer;
  /**
   * Read by the polling thread on each pass; once it is true the loop exits and does not restart.
   */
  private boolean isCancel = false;
  /**
   * Playback is tied to the surface because the player needs a display: it only starts in
   * surfaceCreated, and a recreated surface (for example on returning to the screen) builds a new
   * player at the saved currentPosition.
   */
  private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
    @Override public void surfaceCreated(SurfaceHolder holder) {
      Logger.debug(TAG, "surfaceCreated>>>>");
      startPlay(currentPosition);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      Logger.debug(TAG, "surfaceChanged>>>>");
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder) {
      Logger.debug(TAG, "surfaceDestroyed>>>>>");
      if (mediaPlayer != null) {
        if (mediaPlayer.isPlaying()) {
          // The position is captured before release so the next surfaceCreated resumes there; this
          // capture and release happen only while the player is playing.
          currentPosition = mediaPlayer.getCurrentPosition();
          mediaPlayer.stop();
          mediaPlayer.release();
          mediaPlayer = null;
        }
      }
    }
  };

  /**
   * Only releasing the thumb seeks; changes while dragging are just logged. The max is set to the
   * duration in onPrepared, so progress values are millisecond positions.
   */
  private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener =
      new SeekBar.OnSeekBarChangeListener() {
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          Logger.debug(TAG, "onStartTrackingTouch>>>>>>progress:" + progress);
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
          Logger.debug(TAG, "onStartTrackingTouch>>>>>>progress:" + seekBar.getProgress());
        }

        @Override public void onStopTrackingTouch(SeekBar seekBar) {
          int progress = seekBar.getProgress();
          if (mediaPlayer != null) {
            // For example, releasing the thumb at 30000 seeks to 30 s and records 30000, so a
            // later surface recreation resumes there too.
            mediaPlayer.seekTo(progress);
            currentPosition = progress;
          }
          Logger.debug(TAG, "onStopTrackingTouch>>>>>>progress:" + progress);
        }
      };

  /**
   * Must run after the view fields are set, since it dereferences surfaceView and seekBar; it
   * reads the path once, so the intent must carry it at launch.
   */
  void init() {
    videoPath = getIntent().getStringExtra("videoPath");
    surfaceView.getHolder().addCallback(callback);
    seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    initData();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    Logger.debug(TAG, "onDestroy>>>>>>>>>");
    // The flag is set before releasing the player so the polling loop stops reading it.
    isCancel = true;
    stop();
  }

  @Override protected void onPause() {
    super.onPause();
    Logger.debug(TAG, "onPause>>>>>>>>>");
    // Pausing keeps the player and its position; onResume restarts that same player.
    pause();
    // Hides the share panel so it is closed when the screen returns.
    if (rl_local_share.getVisibility() == View.VISIBLE) {
      rl_local_share.setVisibility(View.GONE);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    Logger.debug(TAG, "onResume>>>>>>");
    // On the first resume no player exists yet, so nothing starts here; onPrepared starts it
    // instead.
    if (!isPlaying) {
      if (mediaPlayer != null) {
        mediaPlayer.start();
        isPlaying = true;
        changePlayView(isPlaying);
      }
    }
  }

  /**
   * Returns silently when the path is empty or the local file is missing; otherwise it replaces
   * any current player with a new one on the surface and prepares it in the background, and the
   * actual start happens in onPrepared.
   */
  protected void startPlay(final int startPosition) {
    Logger.debug(TAG, "startPlay>>>>>>>>>>>>startPosition:" + startPosition);
    if (!TextUtils.isEmpty(videoPath)) {
      boolean isOnLine = false;
      String lowerVideoPath = videoPath.toLowerCase();
      // The prefix test ignores case, so a path starting with "HTTP:" also counts as online and is
      // passed as a Uri; anything else is treated as a file path.
      if (lowerVideoPath.startsWith("http:") || lowerVideoPath.startsWith("https:")) {
        isOnLine = true;
      }
      File file = null;
      Uri parse = isOnLine ? Uri.parse(videoPath) : null;
      if (!isOnLine) {
        file = new File(videoPath);
        Logger.debug(TAG, "startPlay>>>>>>>>>>>>file.exists():" + file.exists());
        // A missing file returns before touching the player or the icon, so an existing player is
        // left as it was.
        if (!file.exists()) return;
      }
      try {
        if (mediaPlayer != null) {
          // The previous player is released first so only one instance is bound to the surface.
          mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (isOnLine) {
          mediaPlayer.setDataSource(this, parse);
        } else {
          mediaPlayer.setDataSource(file.getAbsolutePath());
        }
        mediaPlayer.setDisplay(surfaceView.getHolder());
        // prepareAsync returns at once; start, seek and the seek bar max all wait for onPrepared.
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override public void onPrepared(MediaPlayer mp) {
            Logger.debug(TAG, "onPrepared()>>>>>>>>>>>>>");
            mediaPlayer.start();
            isPlaying = true;
            changePlayView(isPlaying);
            // Seeks after starting, so startPlay(12000) resumes 12 s in and startPlay(0) from the
            // start button plays from the top.
            mediaPlayer.seekTo(startPosition);
            // Using the duration in milliseconds as the max keeps the seek bar and player
            // positions in the same unit.
            seekBar.setMax((mediaPlayer.getDuration()));
          }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override public void onCompletion(MediaPlayer mp) {
            Logger.debug(TAG, "onCompletion()>>>>>>>>>>>>>");
            isPlaying = false;
            seekBar.setProgress(0);
            // Resetting to 0 makes the next surface creation start the video over.
            currentPosition = 0;
            changePlayView(isPlaying);
          }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
          @Override public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.debug(TAG, "onError()>>>>>>>>>>>>>");
            seekBar.setProgress(0);
            isPlaying = false;
            changePlayView(isPlaying);
            // Returning false means MediaPlayer also calls the OnCompletionListener, which resets
            // the position to 0 as well.
            return false;
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        // A failure in setDataSource or setup leaves the button showing the play icon.
        isPlaying = false;
        changePlayView(isPlaying);
        Logger.debug(TAG, "startPlay>>>>>>>>>>>>Exception:" + e.getMessage());
      }
    }
  }

  /**
   * Does nothing when not playing; otherwise it pauses any player and shows the play icon.
   */
  protected void pause() {
    if (isPlaying) {
      if (mediaPlayer != null) {
        mediaPlayer.pause();
      }
      isPlaying = false;
      changePlayView(isPlaying);
    }
  }

  /**
   * All clickable views route here and are told apart by id.
   */
  void setOnClick(View view) {
    switch (view.getId()) {
      case R.id.start_play:
        startPlay(0);
        break;
      case R.id.show_play_icon:
        // Resumes an existing player; with no player the icon just shows the current state.
        if (mediaPlayer != null) {
          mediaPlayer.start();
          isPlaying = true;
        }
        changePlayView(isPlaying);
        break;
      case R.id.btn_play:
        // Toggles playback: it starts an existing player when stopped and pauses when playing.
        if (!isPlaying) {
          if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlaying = true;
          }
        } else {
          pause();
          isPlaying = false;
        }
        changePlayView(isPlaying);
        break;
      case R.id.iv_back:
        onBackPressed();
        break;
      case R.id.share:
        // The share button toggles the panel; tapping the panel itself only hides it, and
        // iv_wechat shares the video path.
        if (rl_local_share.getVisibility() == View.VISIBLE) {
          rl_local_share.setVisibility(View.GONE);
        } else {
          rl_local_share.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.iv_wechat:
        ShareUtil.shareVideoToWechat(this, videoPath);
        break;
      case R.id.rl_local_share:
        if (rl_local_share.getVisibility() == View.VISIBLE) {
          rl_local_share.setVisibility(View.GONE);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Uses its parameter rather than the field: the pause icon means playing, and the play icon
   * means stopped.
   */
  private void changePlayView(boolean isPlaying) {
    if (isPlaying) {
      btn_play.setImageResource(R.mipmap.play_pause);
    } else {
      btn_play.setImageResource(R.mipmap.play_play);
    }
  }

  private void initData() {
    // Shows the play icon for the initial stopped state, then starts the polling thread.
    changePlayView(isPlaying);
    updateProgress();
  }

  /**
   * Releases the player if one exists; it is called from onDestroy.
   */
  private void stop() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
    }
  }

  // Polls the playback position every 500 ms until the activity is destroyed.
  private void updateProgress() {
    // The loop reads the player only while it is playing and exists, and it sleeps 500 ms on every
    // pass either way. Each reading also becomes currentPosition, so it serves as the resume
    // point. Any exception ends the loop for good.
    ThreadUtils.execute(new Runnable() {
      @Override public void run() {
        try {
          while (!isCancel) {
            if (isPlaying && mediaPlayer != null) {
              currentPosition = mediaPlayer.getCurrentPosition();
              seekBar.setProgress(currentPosition);
              Logger.debug(TAG, "updateProgress()>>>>run()>>>>>>current:" + currentPosition);
            }
            SystemClock.sleep(500);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /** The views' binders (HasViews of androidannotations-api 3.x) call this non-generic form. */
  @Override
  public View findViewById(int id) {
    return super.findViewById(id);
  }
}
