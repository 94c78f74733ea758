/*
 * Guide screen shown on first launch: a two-page pager of full-screen images with a circle
 * indicator and an entry button that appears only on the last page and opens the authorize screen.
 * On later launches it sends the user straight to the authorize or login screen and closes itself.
 * The view fields must be bound before initImages runs.
 */
package com.pelvavik.phone;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvavik.phone.entry.AuthorizeLoginEntry;
import com.pelvavik.phone.entry.LoginEntry;
import com.pelvavik.phone.util.Preference;
import com.pelvavik.phone.view.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
    ViewPager viewPager;

    Button btnEntry;

    CircleIndicator indicator;

    private ImageView[] icons;

    /**
     * Page images in display order; the array length sets the page count, and the last index
     * decides when btnEntry shows.
     */
    private int[] imgIds = new int[] { R.mipmap.guide_welcome_1, R.mipmap.guide_welcome_2 };

    private PagerAdapter adapter;

    private List<ImageView> list;

    void initIcons() {

    }

    void initImages() {
        // 首次启动时记录标记，否则直接跳转到登录或授权页面
        if (TextUtils.isEmpty(Preference.isFirstWelcome.get())) {
            // An empty flag means first launch; storing "1" makes later launches take the else
            // branch.
            Preference.isFirstWelcome.save("1");
        } else {
            // Goes to authorize when the status is unlogged or either saved child credential is
            // empty, e.g. a saved account with an empty password still goes to authorize; goes to
            // login only when both are present and the status differs.
            if (TextUtils.equals(Preference.getLoginStatus(), "LOGIN_STATUS_UNLOGIN")
                    || TextUtils.isEmpty(Preference.childAccount.get())
                    || TextUtils.isEmpty(Preference.childPassword.get())) {
                AuthorizeLoginEntry.openAuthorize(context);
            } else {
                LoginEntry.openLogin(context);
            }
            // finish() does not return early, so the pager setup below still runs for this
            // instance.
            finish();
        }
        // One ImageView per image id, built once and reused by the adapter, so list and imgIds
        // keep the same length and order.
        list = new ArrayList<>();
        for (int imgId : imgIds) {
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams param = new ViewPager.LayoutParams();
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // viewPager添加所有view的时候，需要回调，所以得保存所有的view
            imageView.setLayoutParams(param);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            list.add(imageView);
        }
        adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself, so identity is the match test.
                return view == object;
            }

            @Override
            public int getCount() {
                return imgIds.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Sets the image each time the page is instantiated and adds the prebuilt view;
                // destroyItem removes that same view.
                ImageView view = list.get(position);
                view.setImageResource(imgIds[position]);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(list.get(position));
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int position) {
                // With two images, only position 1 shows the button; position 0 hides it.
                if (position == imgIds.length - 1) {
                    btnEntry.setVisibility(View.VISIBLE);
                } else {
                    btnEntry.setVisibility(View.GONE);
                }
            }
        });
        indicator.setViewPager(viewPager);
    }

    void clickEntry() {
        // Leaves the guide for the authorize screen regardless of saved login state.
        AuthorizeLoginEntry.openAuthorize(context);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
