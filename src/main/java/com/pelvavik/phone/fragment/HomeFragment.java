/*
 * Runs a home screen with three parts: an image slider fed from a local photo folder, a horizontal
 * list of files from a video folder, and a slide control that opens ChannelActivity. refreshAll
 * fills all three by calling refreshImages, bindSlideListener and loadHorizontalList in that
 * order, and it needs the view fields bound first. The subclass binds them and calls it once the
 * view exists, and the ACTION_MAIN_REFRESH_DATA broadcast runs it again. Constants.Types.typeTwo
 * picks which folders are read, and auto-cycling is started and stopped from onHiddenChanged,
 * onResume and onStop only while the slider is visible. A slide passes ActionGuard, and then the
 * network type decides between a confirmation dialog and starting ChannelActivity directly.
 */
package com.pelvavik.phone.fragment;

import gallara.ui.ChannelActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.pelvavik.phone.R;
import com.pelvavik.phone.adapter.HomeRecAdapter;
import com.pelvavik.phone.util.ActionGuard;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.PathUtils;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.view.SlideView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Receiver;

public class HomeFragment extends BaseFragment implements OnItemClickListener {

    private final String tag = HomeFragment.class.getSimpleName();
    /**
     * Holds the one HomeFragment_ that getInstance hands out. It is created on the first call and
     * never cleared in this class, so the same fragment object is reused.
     */
    private static HomeFragment_ instance = null;

    ConvenientBanner convenientBanner;

    SlideView slideView;

    SliderLayout sliderLayout;

    TextView textView;

    ImageView iv_defalut;

    RecyclerView recyclerview_horizontal;
    /**
     * Message code the main-thread handler reacts to by firing the current slide listener, as if
     * the user had slid the control.
     */
    private final int msgTest = 0x01;
    private HomeRecAdapter adapter;
    private Context context;

    public HomeFragment() {
    }

    /**
     * Lazy single instance: the first call creates a HomeFragment_, and every later call returns
     * that same object.
     */
    public static HomeFragment getInstance() {
        if (instance == null) {
            instance = new HomeFragment_();
        }
        return instance;
    }

    /**
     * Created by bindSlideListener and read by the handler below; it is null until the first
     * refresh.
     */
    private SlideView.SlideListener slideListener;
    /**
     * Set to true by the login broadcast and never set back to false in this class.
     */
    boolean loginSuccess = false;
    private File[] imageFiles;
    /**
     * Holds absolute paths of up to eight files from the photo folder. loadImageFiles refills it
     * in place, and refreshImages and the slider logs read it.
     */
    private List<String> networkImages;
    /**
     * Shared by reference with HomeRecAdapter, so it is cleared and refilled rather than replaced;
     * a new list would leave the adapter showing the old one.
     */
    private List<String> videoPaths = new ArrayList<>();


    /**
     * Replaces the slides the layout holds with one slide per path. A null list does nothing, and
     * only a non-null list sets the transition, the animation and the 4000 ms duration.
     */
    private void loadSliderImages(List<String> imagePaths) {
        if (imagePaths != null) {
            Logger.error(tag, "setSliderlayout>>>>>>networkImages>>>" + imagePaths.size());
            sliderLayout.removeAllSliders();
            for (String path : imagePaths) {
                TextSliderView textSliderView = new TextSliderView(activity);
                // Each slide loads a local file path, not a URL.
                textSliderView.image(new File(path));
                sliderLayout.addSlider(textSliderView);
            }
            // set Slider Transition Effect
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Foreground2Background);
            sliderLayout.setCustomAnimation(new DescriptionAnimation());
            sliderLayout.setDuration(4000);
        }
    }

    private File imageDir = null;


    /**
     * Makes exactly one of the default image and the slider visible. startSlider, stopSlider,
     * onStop and onResume act only on a visible slider, so choosing the default image also keeps
     * auto-cycling from being started later.
     */
    private void showDefaultImage(boolean showDefault) {
        if (showDefault) {
            iv_defalut.setVisibility(View.VISIBLE);
            sliderLayout.setVisibility(View.GONE);
        } else {
            iv_defalut.setVisibility(View.GONE);
            sliderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * networkImages is never null after loadImageFiles, so every call takes one branch, and the
     * size-one and two-or-more branches do the same work. For example, three files give a visible
     * slider with three slides. An empty folder shows only the default image, and the slides from
     * an earlier load stay in the hidden layout.
     */
    private void refreshImages() {
        loadImageFiles();
        if (networkImages != null && networkImages.size() == 0) {
            showDefaultImage(true);
        } else if (networkImages != null && networkImages.size() == 1) {
            showDefaultImage(false);
            loadSliderImages(networkImages);
        } else if (networkImages != null && networkImages.size() >= 2) {
            showDefaultImage(false);
            loadSliderImages(networkImages);
        }
    }

    private void loadImageFiles() {
        // After the first call the same list object is reused rather than a new one allocated.
        if (networkImages == null) {
            networkImages = new ArrayList<>();
        } else {
            networkImages.clear();
        }
        imageFiles = null;
        // typeTwo 1 joins Constants.photoDir and the main account with no separator added, so any
        // separator must already end photoDir. typeTwo 2 uses the external root plus
        // Constants.photoRelativePath.
        if (Constants.Types.typeTwo == 1) {
            imageDir = new File(Constants.photoDir + Preference.mainAccount.get());
        } else if (Constants.Types.typeTwo == 2) {
            imageDir = new File(PathUtils.getExternalRootPath(context) + File.separator + Constants.photoRelativePath);
        }
        // File.listFiles returns null for a missing folder or a non-directory, which leaves the
        // list empty so refreshImages shows the default image.
        imageFiles = imageDir.listFiles();
        if (imageFiles != null && imageFiles.length != 0) {
            for (File file : imageFiles) {
                // Caps the slides at eight: a folder of twelve files keeps the first eight in
                // listFiles order, which File does not sort.
                if (networkImages.size() < 8)
                    networkImages.add(file.getAbsolutePath());
            }
        }

        Logger.error(tag, "initImageData>>>>>>networkImages>>>" + networkImages.size());

    }

    /**
     * Asks before starting ChannelActivity on mobile data. Yes starts it with the main account as
     * "curr_other_account", and Cancel resets the slide control and dismisses.
     */
    private void showMobileDataDialog() {
        new AlertDialog.Builder(activity).setMessage(
                getString(R.string.current_net_mobile_continue))
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, ChannelActivity.class);
                                intent.putExtra("curr_other_account", Preference.mainAccount.get());
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                slideView.reset();
                                dialog.dismiss();
                            }
                        }).show()
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                Logger.error(tag, "onDismiss--->>>>");
                slideView.reset();
            }
        });

    }

    /**
     * Fills videoPaths from the video folder for the current platform, with no cap on the count.
     * The adapter is created and attached only when none exists. Later calls refill videoPaths, the
     * list it was built with, and have it redo its captions and redraw.
     */
    private void loadHorizontalList() {
        // Cleared in place because the adapter holds this same list.
        videoPaths.clear();
        File dir = null;
        if (Constants.Types.typeTwo == 1) {
            dir = new File(Constants.videoSavePath);
        } else if (Constants.Types.typeTwo == 2) {
            dir = new File(PathUtils.getExternalRootPath(context) + File.separator + Constants.videoRelativePath);
        }
        // A missing folder gives null here, which leaves videoPaths empty.
        File[] files = dir.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                videoPaths.add(file.getAbsolutePath());
            }
        }
        // A new horizontal layout manager is set on every call, replacing the previous one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview_horizontal.setLayoutManager(linearLayoutManager);
        // adapter is null on the first call and again after onDestroyView, so a rebuilt view gets
        // a new adapter attached to its new RecyclerView.
        if (adapter == null) {
            adapter = new HomeRecAdapter(activity, videoPaths);
            adapter.prepare();
            recyclerview_horizontal.setAdapter(adapter);
        } else {
            adapter.prepare();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        Logger.debug(tag, ">>>>>>>>>onFragmentResume():");


    }

    /**
     * Needs sliderLayout, iv_defalut, slideView and recyclerview_horizontal bound, since each step
     * touches one of them. It runs once the views are found and again on each refresh broadcast.
     */
    void refreshAll() {
        refreshImages();
        bindSlideListener();
        loadHorizontalList();


    }

    /**
     * Only records the context from getActivity() and returns null. The subclass inflates its own
     * layout when this returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(tag, ">>>>>>>>>onCreateView():");
        context = getActivity();

        return null;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        Logger.debug(tag, ">>>>>>>>>onFragmentPause():");


    }

    /**
     * Runs on the main looper, so a msgTest message fires the slide listener on the UI thread.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgTest:
                    Log.i(tag, "MSG_TEST");
                    if (slideListener != null) {
                        slideListener.onSlide();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Does nothing for a banner item click.
     */
    @Override
    public void onItemClick(int arg0) {
    }


    /**
     * Builds a new listener on each refresh and sets it on slideView, replacing the previous one.
     * A slide first goes through ActionGuard, and a rejection resets the control so it can be slid
     * again.
     */
    void bindSlideListener() {
        slideListener = new SlideView.SlideListener() {
            @Override
            public void onSlide() {
                ActionGuard.guardAction(activity, new ActionGuard.ActionCallback() {
                    @Override
                    public void onAllowed() {
                        // network type 0: mobile data, 1: Wi-Fi
                        if (NetworkUtil.getNetworkType(activity) == 0 && NetworkUtil.isMobileConnected(activity)) {
                            showMobileDataDialog();
                        }
                        // The two checks are separate, so a connection that matches neither case
                        // starts nothing and does not reset the control here.
                        if (NetworkUtil.getNetworkType(activity) == 1 && NetworkUtil.isWifiConnected(activity)) {
                            Intent intent = new Intent(context, ChannelActivity.class);
                            intent.putExtra("curr_other_account", Preference.mainAccount.get());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onRejected() {
                        slideView.reset();
                    }
                });

            }
        };
        slideView.setSlideListener(slideListener);
    }

    /**
     * Starts auto-cycling only when the slider is shown; with the default image visible it does
     * nothing.
     */
    public void startSlider() {
        Logger.debug(tag, ">>>>>>>>>startSliderLayout>>>>networkImages:" + (networkImages == null ? "null" : networkImages.size()));
        if (sliderLayout != null && sliderLayout.getVisibility() == View.VISIBLE)
            sliderLayout.startAutoCycle();
    }

    /**
     * Counterpart of startSlider, under the same visibility check.
     */
    public void stopSlider() {
        Logger.debug(tag, ">>>>>>>>>stopSliderLayout>>>networkImages:" + (networkImages == null ? "null" : networkImages.size()));
        if (sliderLayout != null && sliderLayout.getVisibility() == View.VISIBLE)
            sliderLayout.stopAutoCycle();
    }


    /**
     * Bound to the login broadcast; it only sets loginSuccess.
     */
    @Receiver(actions = "action_ibton_login_success")
    void onLoginSuccess() {
        loginSuccess = true;
    }

    /**
     * Reloads images, rebinds the slide listener and reloads videos; the intent's extras are not
     * read.
     */
    @Receiver(actions = "ACTION_MAIN_REFRESH_DATA")
    void onRefreshData(Intent intent) {
        refreshAll();
    }

    /**
     * Hiding stops the slider and showing restarts it, both only while sliderLayout is visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(tag, ">>>>>>>>>onHiddenChanged()>>>networkImages:" + (networkImages == null ? "null" : networkImages.size()) + "\n hidden:" + hidden);
        if (hidden) {
            stopSlider();
        } else {
            startSlider();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(tag, ">>>>>>>>>onStop():");
        // Stops only while Constants.homeFragmentTag equals "homeFragment", the same condition
        // onResume() uses to restart.
        if (sliderLayout != null && sliderLayout.getVisibility() == View.VISIBLE && Constants.homeFragmentTag.equals("homeFragment")) {
            sliderLayout.stopAutoCycle();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(tag, ">>>>>>>>>onDestroyView():");
        // Runs before HomeFragment_.onDestroyView() nulls the view fields, because that override
        // calls this one first. The slider is torn down only if it was visible.
        if (sliderLayout != null && sliderLayout.getVisibility() == View.VISIBLE) {
            sliderLayout.removeAllSliders();
            sliderLayout.removeAllViews();
            sliderLayout.destroyDrawingCache();
            sliderLayout.stopAutoCycle();
        }
        // Drops the listed files and empties both path lists, so the next view starts from a fresh
        // load.
        imageFiles = null;
        if (slideView != null) {
            slideView.reset();
        }
        if (networkImages != null) {
            networkImages.clear();
        }

        if (videoPaths != null) {
            videoPaths.clear();
        }
        // Clearing adapter makes the next loadHorizontalList create and attach a new one.
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(tag, ">>>>>>>>>onResume():");
        // Resets the slide control, then restarts a visible slider under the same tag check as
        // onStop().
        if (slideView != null) {
            slideView.reset();
        }
        if (sliderLayout != null && sliderLayout.getVisibility() == View.VISIBLE && Constants.homeFragmentTag.equals("homeFragment")) {
            sliderLayout.startAutoCycle();
        }

    }


}
