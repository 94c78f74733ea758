/*
 * Shows education files as RecyclerView rows, each with a title and a play toggle icon driven by
 * the FileSet's isPlaying flag. A tap on the icon calls EducationContentActivity_.setAllPause and
 * flips that item's flag. When the flag turns on, the tap also asks MessageServiceApi to play the
 * file's first play-set url, and the row is then redrawn. addFileSets and clearPlaying change the
 * shared list in place and redraw everything. The list passed to the constructor is kept by
 * reference, so it and this adapter see the same items.
 */
package com.pelvavik.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavik.phone.EducationContentActivity_;
import com.pelvavik.phone.R;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.MessageParser;
import com.pelvavik.phone.message.MessageServiceApi;
import com.qqApi.bean.FileSet;

import java.util.ArrayList;
import java.util.List;

public class EducationContentAdapter extends RecyclerView.Adapter {
    private PlayListener listener;
    private Context context;
    int type;
    public String TAG = EducationContentAdapter.class.getSimpleName();
    private boolean checkable = false;
    private boolean visibleFlag = true;
    /**
     * Same object as the constructor's data argument, so addFileSets grows the caller's list too.
     */
    private final ArrayList<FileSet> fileSets;


    public EducationContentAdapter(Context context, ArrayList<FileSet> data, int type) {

        super();
        this.context = context;
        this.fileSets = data;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return fileSets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ContentHolder) holder, position);
    }
    public void setListener(PlayListener l) {
        this.listener = l;
    }

    public void bindHolder(final ContentHolder holder,final int position)  {
        final FileSet fileSet = fileSets.get(position);
        holder.titleText.setText(fileSets.get(position).fileName);
        // The icon follows the flag on every bind, so a recycled holder never keeps the previous
        // item's icon.
        if(fileSet.isPlaying){
            holder.imageView.setImageResource(R.mipmap.icon_play);
        }else{
            holder.imageView.setImageResource(R.mipmap.icon_un_play);
        }

        // A new listener is set on each bind and captures this bind's fileSet and position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    EducationContentActivity_.setAllPause();
                    // The flag flips first, so an exception in the steps below still leaves it
                    // changed while skipping the redraw at the end of the try block.
                    fileSet.isPlaying = !fileSet.isPlaying;
                    Logger.debug(TAG,">>>>>>>>>fileSet.isPlaying::"+fileSet.isPlaying+",fileSet.fileId:"+fileSet.fileId+",fileSet.imageUrl:"+fileSet.imageUrl+",position:"+position+",fileSets.get(position).fileName:"+fileSets.get(position).fileName);
                    if(fileSet.isPlaying){
                        // Only the off-to-on change starts playback, and turning the flag off only
                        // redraws the row. playSet must hold at least one entry, since only its
                        // first url is sent; an empty list throws, and the catch below handles it.
                        MessageServiceApi.instance().playEducationVideo(new MessageServiceApi.MessageServiceApiListener() {
                            @Override
                            public void onResult(String result) {
                                Logger.debug(TAG,">>>>>>>>>code::"+MessageParser.getMessageCode(result));
                                // Codes 1 and 0 are only logged; any other code is ignored, and
                                // the row state does not depend on the result.
                                if (MessageParser.getMessageCode(result) == 1) {
                                    Logger.debug(TAG,"success");
                                }
                                if (MessageParser.getMessageCode(result) == 0) {
                                    Logger.debug(TAG,"fail");
                                }
                            }
                        }, fileSet.fileId, fileSet.playSet.get(0).url);
                    }
                    // Redraws just this row so its icon matches the new flag.
                    notifyItemChanged(position);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    public class  ContentHolder extends RecyclerView.ViewHolder {

        public final TextView titleText;
        public ImageView imageView;

        public ContentHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.textview1);
            imageView = (ImageView) view.findViewById(R.id.imageview1);
        }

    }

    public void addFileSets(List<FileSet> files){
        // A null argument throws from addAll; an empty one still triggers a full redraw.
        fileSets.addAll(files);
        notifyDataSetChanged();
    }

    public void clearPlaying(){
        // Resets every item's flag without calling the playback service, then redraws all rows.
        for(FileSet fileSet:fileSets){
            fileSet.isPlaying = false;
        }
        notifyDataSetChanged();
    }

    public ContentHolder createHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_education_content, parent, false);
        return new ContentHolder(v);
    }

    public interface PlayListener {
    }
}
