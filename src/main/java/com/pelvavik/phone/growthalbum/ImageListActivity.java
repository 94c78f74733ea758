/*
 * Shows a three-column grid of album photos for the faceid passed in the launching intent, lets
 * the user tick photos, and posts the ticked ids back to the server. getPhotoList fetches a page
 * of entries and copies them into the labeled or unlabeled list, chosen by mMark. It then points
 * dataBeans at that list, rebuilds photoList with the URLs and refreshes the adapter, which reads
 * dataBeans for both its count and its binding. Ticks arrive through the checkmark listener in
 * bindPhotoHolder or through setStatus, and both update the entry's mark and selectedItemList.
 * Tapping a cell opens a pager over a copy of photoList at that position.
 */
package com.pelvavik.phone.growthalbum;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelvavik.phone.R;
import com.pelvavik.phone.growthalbum.bean.AlbumInfo;
import com.pelvavik.phone.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ImageListActivity extends Activity implements View.OnClickListener {

    private static final String STATE_LIST = "STATE_LIST";
    /**
     * URLs in the same order as dataBeans, so one grid position indexes both; rebuilt on every
     * successful fetch.
     */
    private List<String> photoList = new ArrayList<>();
    /**
     * Entries ticked since the activity started, across both the labeled and unlabeled views;
     * sendLabeledList sends their ids, and removal goes through List.remove, which matches by
     * equals.
     */
    private List<AlbumInfo.DataBean> selectedItemList = new ArrayList<>();
    /**
     * Separate backing lists for mark=1 and mark=0 fetches; each is cleared and refilled in place
     * by its own responses, so switching views only changes which one dataBeans refers to.
     */
    private List<AlbumInfo.DataBean> labeledDataBeans = new ArrayList<>();
    private List<AlbumInfo.DataBean> unLabeledDataBeans = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private PhotoAdapter adapter;
    private TextView sendBtn;
    private ImageView markAllBtn;
    private ImageView labeledBtn;
    /**
     * The list currently shown; it is only ever assigned one of the two lists above, never a copy,
     * so the adapter sees refills done in place.
     */
    private List<AlbumInfo.DataBean> dataBeans;
    /**
     * Assigned the current instance in onCreate, giving static access to it.
     */
    public static ImageListActivity imageListActivity;

    /**
     * Initial load of the unmarked photos; mMark is still false here, so the response fills
     * unLabeledDataBeans.
     */
    private void fitDatas() {
        boolean isLabeled = false;
        getPhotoList(isLabeled);
    }

    /**
     * Posts a list request with cmd 7, page 1 and at most 40 entries for the intent's faceid, with
     * mark 1 for marked photos or 0 otherwise. The xUtils callback runs asynchronously, so the
     * grid keeps its old contents until onSuccess refreshes it, and a failed request leaves it as
     * it was.
     */
    private void getPhotoList(boolean isLabeled) {

        RequestParams requestParams = new RequestParams("http://edu.growthalbum.example/kindphone");
        requestParams.addBodyParameter("cmd", "7");
        requestParams.addBodyParameter("page", "1");
        requestParams.addBodyParameter("num", "40");
        requestParams.addBodyParameter("faceid", getIntent().getStringExtra("faceid"));
        requestParams.addBodyParameter("mark", isLabeled ? "1" : "0");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.logInfo("albumdev", "result:" + result);
                Gson gson = new Gson();
                AlbumInfo albumInfo = gson.fromJson(result, AlbumInfo.class);
                LogUtil.logInfo("albumdev", "albumInfo:" + albumInfo.getStatus());
                LogUtil.logInfo("albumdev", "albumInfo total:" + albumInfo.getTotal());
                LogUtil.logInfo("albumdev", "albumInfo size:" + albumInfo.getData().size());
                // The target list is picked by the mMark field, which onClick sets before calling
                // getPhotoList, not by the isLabeled argument; on the initial load both are false.
                if (mMark) {
                    labeledDataBeans.clear();
                    labeledDataBeans.addAll(albumInfo.getData());
                    dataBeans = labeledDataBeans;
                } else {
                    unLabeledDataBeans.clear();
                    unLabeledDataBeans.addAll(albumInfo.getData());
                    dataBeans = unLabeledDataBeans;
                }
                LogUtil.logInfo("albumdev", "dataBeans size:" + dataBeans.size());
                if (!dataBeans.isEmpty()) {
                    LogUtil.logInfo("albumdev", "dataBeans getUrl:" + dataBeans.get(0).getUrl());
                }
                // Rebuilt from scratch so index i matches dataBeans.get(i); for example, 3 entries
                // give 3 URLs at positions 0 to 2.
                photoList.clear();
                for (AlbumInfo.DataBean dataBean:dataBeans) {
                    photoList.add(dataBean.getUrl());
                    LogUtil.logInfo("albumdev", "url:" + dataBean.getUrl());
                    LogUtil.logInfo("albumdev", "id:" + dataBean.getId());
                }
                // A full refresh is used because both the size and the source list may have
                // changed.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Collects the id of every entry in selectedItemList and posts them with cmd 8 as one
     * parameter formatted by List.toString, so ids 12 and 15 are sent as [12, 15]. The reply is
     * only logged, and selectedItemList and the marks stay as they are.
     */
    private void sendLabeledList() {
        List<String> ids = new ArrayList<String>();
        for (AlbumInfo.DataBean dataBean:selectedItemList) {
            ids.add(dataBean.getId());
        }
        LogUtil.logInfo("albumdev", "ids:" + ids.toString());
        RequestParams requestParams = new RequestParams("http://edu.growthalbum.example/kindphone");
        requestParams.addBodyParameter("cmd", "8");
        requestParams.addBodyParameter("id", ids.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.logInfo("albumdev", "labeled result:" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Callback for a tap on a grid cell, given the cell view and the adapter position stored in
     * its tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    /**
     * Caches the photo, mask and checkmark views of one item_photo cell so binding avoids repeated
     * lookups.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private ImageView checkmarkView;
        private View maskView;

        public PhotoViewHolder(View view) {
            super(view);

            photoView = (ImageView)view.findViewById(R.id.iv_photo);
            maskView = view.findViewById(R.id.mask);
            checkmarkView = (ImageView)view.findViewById(R.id.checkmark);
        }
    }

    /**
     * Reports whether the entry at position in the current list is marked; position must be within
     * dataBeans.
     */
    public boolean getStatus(int position) {
        return dataBeans.get(position).isMark();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                sendLabeledList();
                break;
            case R.id.mark_all:
                // Toggles the mark-all button, then brings every entry to the new state. Entries
                // already in that state are skipped, so setStatus does not add them to
                // selectedItemList a second time.
                markAllBtn.setSelected(!markAllBtn.isSelected());
                for (int i = 0; i < dataBeans.size(); i++) {
                    if (dataBeans.get(i).isMark() != markAllBtn.isSelected()) {
                        setStatus(i, markAllBtn.isSelected());
                    }
                }
                break;
            case R.id.labeled:
                // Flips the labeled filter: on fetches the marked photos, off fetches the unmarked
                // ones. mMark is set before the fetch because onSuccess reads it to pick the list.
                boolean selected = false;
                if (!labeledBtn.isSelected()) {
                    selected = true;
                }
                labeledBtn.setSelected(selected);
                if (selected) {
                    mMark = true;
                    getPhotoList(true);
                } else {
                    mMark = false;
                    getPhotoList(false);
                }
                break;
        }
    }

    /**
     * True while the labeled filter is on; read in onSuccess to decide which backing list receives
     * the response.
     */
    private boolean mMark = false;
    /**
     * Grid adapter over dataBeans; every cell view has this adapter as its click listener, which
     * forwards taps with the position kept in the view's tag.
     */
    private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> implements View.OnClickListener {

        private Context context;
        private LayoutInflater inflater;
        private OnItemClickListener itemClickListener;

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        // item count
        @Override
        public int getItemCount() {
            return dataBeans.size();
        }

        // binds a holder
        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            bindPhotoHolder(holder, position);
        }

        // creates a holder
        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPhotoHolder(parent, viewType);
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in bindPhotoHolder; with no registered listener
            // the tap is ignored.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (Integer)v.getTag());
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        /**
         * Stores position in the cell's tag for onClick, wires the checkmark, loads the URL with
         * Glide using the loading drawable as both placeholder and error image, and sets the
         * checkmark from the entry's mark.
         */
        public void bindPhotoHolder(PhotoViewHolder holder, final int position) {
            final AlbumInfo.DataBean dataBean = dataBeans.get(position);
            holder.itemView.setTag(position);
            // A new listener per bind captures this entry, so a recycled cell acts on the entry it
            // now shows. A tap flips the view's selected state and the mark together, then adds
            // the entry to selectedItemList or removes it.
            holder.checkmarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isSelected = v.isSelected();
                    v.setSelected(!isSelected);
                    dataBean.setMark(!isSelected);
                    if (!isSelected) {
                        selectedItemList.add(dataBean);
                    } else {
                        selectedItemList.remove(dataBean);
                    }
                }
            });
            Glide.with(context).load(dataBean.getUrl().toString())
                    .placeholder(R.drawable.ic_photo_loading)
                    .error(R.drawable.ic_photo_loading)
                    .into(holder.photoView);
            // Recycled cells keep their old selected state, so it is reset from this entry's mark
            // on every bind.
            holder.checkmarkView.setSelected(dataBean.isMark());
        }

        public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to parent, since the RecyclerView attaches the cell
            // itself; the adapter is then registered for whole-cell taps.
            View v = inflater.inflate(R.layout.item_photo, parent, false);
            PhotoViewHolder holder = new PhotoViewHolder(v);
            v.setOnClickListener(this);
            return holder;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finds the three controls and routes their clicks to onClick, then builds the adapter
        // with a listener that opens the photo pager. It attaches the adapter to a 3-column grid
        // and starts the first fetch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        imageListActivity = this;
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        sendBtn = (TextView) findViewById(R.id.btn_send);
        markAllBtn = (ImageView) findViewById(R.id.mark_all);
        labeledBtn = (ImageView) findViewById(R.id.labeled);

        sendBtn.setOnClickListener(this);
        markAllBtn.setOnClickListener(this);
        labeledBtn.setOnClickListener(this);

        adapter = new PhotoAdapter(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PictureConfig config = new PictureConfig.Builder()
                        .setListData(new ArrayList<String>(photoList))
                        .setPosition(position)                       //设置图片被点击的位置
                        .setDownloadPath("album_photos")   //设置本地缓存的文件夹名字
                        .setIsShowNumber(true)                       //显示图片index
                        .needDownload(true)                          //是否要下载图片
                        .setPlacrHolder(R.drawable.ic_photo_loading)         //占位符
                        .build();
                ImagePagerActivity.startActivity(ImageListActivity.this, config);
            }
        });
        // Must be set before setAdapter, because getItemCount calls dataBeans.size().
        dataBeans = unLabeledDataBeans;
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        fitDatas();
    }

    /**
     * Sets the mark of the entry at position, redraws only that cell, and adds the entry to
     * selectedItemList or removes it. Callers pass only a changed state, because marking the same
     * entry twice adds a duplicate to the list.
     */
    public void setStatus(int position, boolean isMarked) {
        dataBeans.get(position).setMark(isMarked);
        adapter.notifyItemChanged(position);
        if (isMarked) {
            selectedItemList.add(dataBeans.get(position));
        } else {
            selectedItemList.remove(dataBeans.get(position));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
