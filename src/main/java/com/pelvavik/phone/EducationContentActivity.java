/*
 * Shows education videos as one tab and one page per category. init checks the network, shows a
 * progress dialog and asks VodManager for category names. The "edu_categary_names" broadcast
 * reaches getCates, which builds tabs, fragments and the classIds array in a single pass over the
 * name-to-id map and then requests video info for each category. Each "describeInfo" broadcast
 * reaches getData, which hands its file list to the page whose index matches the broadcast's
 * classid. The fragment list is static so setAllPause can reach every page.
 */
package com.pelvavik.phone;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvavik.phone.adapter.EducationPagerAdapter;
import com.pelvavik.phone.fragment.EducationContentFragment_;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.ToastUtil;
import com.qqApi.bean.DescribeVodInfo;
import com.qqApi.bean.FileSet;
import com.peltanix.cloud.VodManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Receiver;

/**
 * 教育资源集合
 */
public class EducationContentActivity extends BaseActivity {

    TabLayout tabLayout;//显示的标签

    ViewPager viewPager;

    private List<String> mTitleList = new ArrayList<>();//页卡标题集合

    /**
     * Static and index-aligned with mTitleList and classIds: entry i is the page for category
     * classIds[i].
     */
    private static List<EducationContentFragment_> mViewList = new ArrayList<>();//页卡视图集合
    private Dialog dialog;

    private int classId;
    private DescribeVodInfo describeInfo;
    private int[] classIds;
    private HashMap<String, Integer> categary;
    /**
     * pageSize 15 and pageNo 1 are the paging values sent with the category request in init.
     */
    int pageSize = 15;
    int pageNo = 1;
    private VodManager qqCloud;

    EditText editText;

    TextView title;

    /**
     * 暂停所有页卡
     */
    public static void setAllPause() {
        for(EducationContentFragment_ f : mViewList) {
            f.getAdapter().clearPlaying();
        }
    }

    void back() {
        onBackPressed();
    }

    @Receiver(actions = "describeInfo")
    void getData(Intent intent) {
        //根据类型获取列表(在请求的过程中先显示加载动画，在请求到数据的时候将其结束掉)
        DialogUtils.dismissDialog(dialog);
        Serializable extra = intent.getSerializableExtra("describeInfo");
        // Ignores broadcasts without a DescribeVodInfo, and any that arrive before getCates has
        // filled classIds.
        if(!(extra instanceof DescribeVodInfo) || classIds == null) {
            return;
        }
        describeInfo = (DescribeVodInfo) extra;
        int classid = intent.getIntExtra("classid", -1);
        List<FileSet> fileSet = describeInfo.fileSet;

        // Every index whose id equals classid is updated; with classIds {3, 7} and classid 7, page
        // 1 gets updateList(fileSet, 1).
        for(int i = 0; i < classIds.length; i++) {
            if(classid == classIds[i]) {
                //得到对应的fragment，之后给对应的fragment传递参数
                if(fileSet != null && i < mViewList.size()) {
                    EducationContentFragment_ f = mViewList.get(i);
                    f.updateList(fileSet, i);
                }
            }
        }
    }

    //获取教育列表
    @Receiver(actions = "edu_categary_names")
    void getCates(Intent intent) {
        // readCategories gives null when the "names" extra is missing or holds the wrong types.
        categary = readCategories(intent);
        if(categary == null) {
            ToastUtil.showToast(context, "categary = " + categary);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            String title = null;
            // Filled in the map's key iteration order, the same order used for tabs, titles and
            // fragments, so index i ties them together.
            classIds = new int[categary.size()];//存放获取到的所有类型的id
            Iterator<String> iterator = categary.keySet().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                title = iterator.next().toString();
                tabLayout.addTab(tabLayout.newTab().setText(title));//添加对应类别的标签栏
                mTitleList.add(title);
                mViewList.add(new EducationContentFragment_());
                classId = categary.get(title);
                classIds[i++] = classId;
            }

            EducationPagerAdapter mAdapter = new EducationPagerAdapter(getSupportFragmentManager(),
                    mViewList, mTitleList);
            //给ViewPager设置适配器
            viewPager.setAdapter(mAdapter);
            // The limit equals the number of categories, so every category page is kept alive.
            viewPager.setOffscreenPageLimit(i);
            //将TabLayout和(ViewPager)关联起来
            tabLayout.setupWithViewPager(viewPager);
            //请求各个教育列表界面的信息
            for(int j = 0; j < classIds.length; j++) {
                Log.i("Education", classIds[j] + "," + mTitleList.get(j));
                // One async request per category; getData later routes the replies by their
                // classid extra.
                qqCloud.loadVodInfoAsync(classIds[j], mTitleList.get(j));
            }
        }
    }

    /**
     * Returns the "names" extra only if it is a HashMap whose keys are all String and whose values
     * are all Integer; a missing extra or any other entry type gives null, while an empty map
     * passes.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, Integer> readCategories(Intent intent) {
        Bundle extras = intent.getExtras();
        Serializable names = extras == null ? null : extras.getSerializable("names");
        if(!(names instanceof HashMap)) {
            return null;
        }
        for(Map.Entry<?, ?> entry : ((HashMap<?, ?>) names).entrySet()) {
            if(!(entry.getKey() instanceof String) || !(entry.getValue() instanceof Integer)) {
                return null;
            }
        }
        return (HashMap<String, Integer>) names;
    }

    /**
     * 刷新所有页卡的数据
     */
    public void notifyFragmentData(Intent intent) {
        // The intent argument is not read; each page's adapter is told to redraw.
        for(EducationContentFragment_ f : mViewList) {
            f.getAdapter().notifyDataSetChanged();
        }
    }


    void init() {
        // Without a connection only a toast is shown, so qqCloud stays null and no category
        // request is sent.
        if(!NetworkUtil.isConnected(context)) {
            ToastUtil.showCenterToast(context, getString(R.string.net_not_connect));
        } else {
            dialog = DialogUtils.showProgress(this, getString(R.string.loading_with_point));
            qqCloud = new VodManager(context);
            qqCloud.sendCategoryNamesAsync("PUBLIC", "VIDEO", pageSize, pageNo);
            title.setText(R.string.education_content);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mTitleList != null && mTitleList.size() > 0) {
            mTitleList.clear();
        }
        if(mViewList != null && mViewList.size() > 0) {
            // mViewList is static, so this empties the page list shared by all instances.
            mViewList.clear();
        }
    }

}
