/*
 * Subclass of LocalPlayActivity that does the view binding and launch plumbing. onCreate inflates
 * activity_local_play, and every setContentView call notifies onViewChanged, which fills the
 * parent's view fields, routes their clicks to setOnClick and then calls init(). Swapping the
 * notifier around super.onCreate makes the listener registered in init_ attach to this activity's
 * own notifier, and the previous notifier is then restored. The static intent(...) methods return
 * a LocalPlayIntentBuilder for starting this class from a Context, a platform Fragment or a
 * support Fragment.
 */
package com.pelvavik.phone;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalPlayActivity_ extends LocalPlayActivity implements
                                                                HasViews,
                                                                OnViewChangedListener {
  /**
   * A per-instance notifier that collects the listeners registered while it is the current one.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current, so it can be put back once
    // super.onCreate has run.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the notifier is restored; through this instance's notifier it
    // triggers onViewChanged, so view binding and init() come after super.onCreate.
    setContentView(R.layout.activity_local_play);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload notifies again, so every call reruns onViewChanged and init(),
    // which adds another surface callback and starts another polling thread.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Entry points for launching the player; the caller adds the "videoPath" extra that init()
   * reads.
   */
  public static LocalPlayActivity_.LocalPlayIntentBuilder intent(Context context) {
    return new LocalPlayActivity_.LocalPlayIntentBuilder(context);
  }

  public static LocalPlayActivity_.LocalPlayIntentBuilder intent(Fragment fragment) {
    return new LocalPlayActivity_.LocalPlayIntentBuilder(fragment);
  }

  public static LocalPlayActivity_.LocalPlayIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
    return new LocalPlayActivity_.LocalPlayIntentBuilder(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The casts throw if a view in the layout has a different type; an id absent from the layout
    // leaves the field null and skips its click listener.
    iv_back = ((ImageView) hasViews.findViewById(R.id.iv_back));
    share = ((ImageView) hasViews.findViewById(R.id.share));
    btn_play = ((ImageView) hasViews.findViewById(R.id.btn_play));
    play_next = ((ImageView) hasViews.findViewById(R.id.play_next));
    seekBar = ((SeekBar) hasViews.findViewById(R.id.seekBar));
    show_play_icon = ((ImageView) hasViews.findViewById(R.id.show_play_icon));
    start_play = ((RelativeLayout) hasViews.findViewById(R.id.start_play));
    play_control = ((RelativeLayout) hasViews.findViewById(R.id.play_control));
    surfaceView = ((SurfaceView) hasViews.findViewById(R.id.surfaceView));
    rl_local_share = ((RelativeLayout) hasViews.findViewById(R.id.rl_local_share));
    // iv_wechat is not kept in a field; it only needs a click route to setOnClick.
    View view_iv_wechat = hasViews.findViewById(R.id.iv_wechat);
    if (btn_play != null) {
      btn_play.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LocalPlayActivity_.this.setOnClick(view);
        }
      });
    }
    if (start_play != null) {
      start_play.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LocalPlayActivity_.this.setOnClick(view);
        }
      });
    }
    if (show_play_icon != null) {
      show_play_icon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LocalPlayActivity_.this.setOnClick(view);
        }
      });
    }
    if (iv_back != null) {
      iv_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LocalPlayActivity_.this.setOnClick(view);
        }
      });
    }
    if (share != null) {
      share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LocalPlayActivity_.this.setOnClick(view);
        }
      });
    }
    if (view_iv_wechat != null) {
      view_iv_wechat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LocalPlayActivity_.this.setOnClick(view);
        }
      });
    }
    if (rl_local_share != null) {
      rl_local_share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LocalPlayActivity_.this.setOnClick(view);
        }
      });
    }
    // init() runs last because it dereferences surfaceView, seekBar and the other bound fields.
    init();
  }

  /**
   * Remembers which fragment, if any, launched the activity so that a result goes back to that
   * fragment.
   */
  public static class LocalPlayIntentBuilder
      extends ActivityIntentBuilder<LocalPlayActivity_.LocalPlayIntentBuilder> {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public LocalPlayIntentBuilder(Context context) {
      super(context, LocalPlayActivity_.class);
    }

    public LocalPlayIntentBuilder(Fragment fragment) {
      // The context comes from the fragment's activity, so the fragment must be attached when the
      // builder is made.
      super(fragment.getActivity(), LocalPlayActivity_.class);
      this.fragment = fragment;
    }

    public LocalPlayIntentBuilder(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), LocalPlayActivity_.class);
      this.supportFragment = supportFragment;
    }

    /**
     * Chooses the result target in order: the support fragment, then the platform fragment, then
     * an Activity context; intent and lastOptions are inherited from ActivityIntentBuilder.
     */
    @Override
    public void startForResult(int requestCode) {
        if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, requestCode, lastOptions);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).startActivityForResult(intent, requestCode, lastOptions);
        } else {
            // A non-Activity context cannot receive results, so it starts the activity plainly and
            // requestCode is dropped.
            context.startActivity(intent, lastOptions);
        }
    }
  }
}
