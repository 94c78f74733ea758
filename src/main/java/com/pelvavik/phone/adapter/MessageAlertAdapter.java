/*
 * Shows alarm messages as swipeable RecyclerView rows with the message text, a relative date and
 * time from DateUtils, and a repeat label drawn from the message's cyclicity mask. The swipe base
 * adapter gets the row layout from onCreateContentView and wraps it in onCompatCreateViewHolder;
 * onBindViewHolder fills the three text views. setMessages swaps in a new non-null list, and
 * clearMessages swaps in a fresh empty one. Each swap is followed by a full redraw.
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

public class MessageAlertAdapter extends SwipeMenuAdapter {

    /**
     * Replaced by the constructor's argument, so a null there makes getItemCount throw until
     * setMessages supplies a list.
     */
    List<MessageInfo> messages = new ArrayList<>();
    Context context;

    public MessageAlertAdapter(Context context, List<MessageInfo> messages) {
        super();
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View contentView, int viewType) {
        return new MessageHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {

        MessageHolder holder = (MessageHolder) vh;
        MessageInfo message = messages.get(i);

        // A null entry is skipped, so its row keeps whatever text the recycled holder last showed.
        if (message != null) {
            holder.messageText.setText(message.message);

            // Date and time are joined with one space before formatting.
            String dateTime = message.date + " " + message.time;
            holder.timeText.setText(DateUtils.formatRelativeDate(dateTime, "yyyy/MM/dd HH:mm"));


            // Stays null for any day outside 0 to 7, so the repeat label is set from null.
            String repeatStr = null;

            // cyclicity is the days' bit mask (bit 0 Sunday .. bit 6 Saturday); the lowest set bit
            // is the day shown, and no bit means never. 0 to 6 map to Sunday through Saturday, and
            // 7 maps to never.
            int day = message.cyclicity == 0 ? 7 : Integer.numberOfTrailingZeros(message.cyclicity);
            // Worked cases: cyclicity 20 (binary 10100) has two trailing zeros, so day is 2 and
            // the label is Each_Tuesday, although bit 4 is also set. A mask with only bits 7 and
            // up gives day 7 or more, so 128 shows never and 256 leaves the label null.
            if (day == 0) {
                repeatStr = context.getString(R.string.Each_Sunday);
            }

            if (day == 1) {
                repeatStr = context.getString(R.string.Each_Monday);
            }

            if (day == 2) {
                repeatStr = context.getString(R.string.Each_Tuesday);
            }

            if (day == 3) {
                repeatStr = context.getString(R.string.Each_Wednesday);
            }

            if (day == 4) {
                repeatStr = context.getString(R.string.Each_Thursday);
            }

            if (day == 5) {
                repeatStr = context.getString(R.string.Each_Friday);
            }

            if (day == 6) {
                repeatStr = context.getString(R.string.Each_Saturday);
            }

            if (day == 7) {
                repeatStr = context.getString(R.string.never);
            }

            holder.repeatText.setText(repeatStr);
        }
    }

    class MessageHolder extends RecyclerView.ViewHolder {

        TextView messageText;
        TextView repeatText;
        TextView timeText;

        public MessageHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.textview1);
            repeatText = (TextView) itemView.findViewById(R.id.textview2);
            timeText = (TextView) itemView.findViewById(R.id.textview3);
        }
    }

    public void setMessages(List<MessageInfo> messages) {

        // A null list is ignored: the old list stays and no redraw happens.
        if (messages == null) return;
        this.messages = messages;

        notifyDataSetChanged();
    }

    public void clearMessages() {
        // A new list is assigned instead of clearing the old one, so a list the caller handed in
        // earlier is left intact.
        this.messages = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public View onCreateContentView(ViewGroup viewGroup, int i) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_alert, viewGroup, false);
    }


}
