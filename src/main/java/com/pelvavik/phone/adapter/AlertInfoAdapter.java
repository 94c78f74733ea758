/*
 * Shows alert messages as swipeable RecyclerView rows, one per MessageInfo, each with its message
 * text and a formatted date and time. The swipe base adapter asks onCreateContentView for the row
 * layout and onCompatCreateViewHolder to wrap it. onBindViewHolder then fills the two text views
 * from the message at that position. setMessages swaps in a new list and redraws every row.
 */
package com.pelvavik.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovan.android.core.net.api.bean.MessageInfo;
import com.pelvavik.phone.R;
import com.pelvavik.phone.util.DateUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlertInfoAdapter extends SwipeMenuAdapter {
    /**
     * Starts empty, so the list shows no rows until setMessages is called.
     */
    List<MessageInfo> messages = new ArrayList<>();
    Context context;
    @Override
    public int getItemCount() {
        return messages.size();
    }

    public AlertInfoAdapter(Context context) {
        super();
        this.context = context;
    }
    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View contentView, int viewType) {
        // Wraps the content view the swipe base adapter passes in; the two TextViews are looked up
        // once here, not on every bind.
        return new AlertHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {

        AlertHolder holder = (AlertHolder) vh;
        MessageInfo message = messages.get(i);

        holder.messageText.setText(message.message);

        // Joins the two fields with one space so DateUtils gets a single date-time string together
        // with the pattern.
        String dateTime = message.date + " " + message.time;
        holder.dateText.setText(DateUtils.formatDateTime(dateTime, "yyyy/MM/dd HH:mm"));
    }

    class AlertHolder extends RecyclerView.ViewHolder {

        TextView messageText;
        TextView dateText;

        public AlertHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.textview1);
            dateText = (TextView) itemView.findViewById(R.id.textview2);
        }
    }

    public void setMessages(ArrayList<MessageInfo> messages) {

        if (this.messages == null) {
            this.messages = new ArrayList<>();
        }
        // Keeps the caller's list by reference, so later changes to it show after the next notify.
        this.messages = messages;

        notifyDataSetChanged();
    }

    /**
     * Create item menu view(Create item layout View).
     *
     * @param viewGroup viewGroup.
     * @param i         viewType.
     * @return item layout View.
     */
    @Override
    public View onCreateContentView(ViewGroup viewGroup, int i) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_alertinfo, viewGroup, false);
    }





}
