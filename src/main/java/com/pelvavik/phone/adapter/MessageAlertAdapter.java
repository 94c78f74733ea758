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
import com.yanzhenjie.recyclerview.swipe.h;

import java.util.ArrayList;
import java.util.List;

public class MessageAlertAdapter extends h {

    List<MessageInfo> messages = new ArrayList<>();
    Context context;

    public MessageAlertAdapter(Context context, List<MessageInfo> messages) {
        super();
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int a() {
        return messages.size();
    }

    @Override
    public RecyclerView.w a(View contentView, int menuView) {
        return new MessageHolder(contentView);
    }

    @Override
    public void a(RecyclerView.w vh, int i) {

        MessageHolder holder = (MessageHolder) vh;
        MessageInfo message = messages.get(i);

        // A null entry leaves the recycled row showing whatever it held before.
        if (message != null) {
            holder.messageText.setText(message.message);

            // The date and time fields are joined with one space before they are formatted.
            String dateTime = message.date + " " + message.time;
            holder.timeText.setText(DateUtils.formatRelativeDate(dateTime, "yyyy/MM/dd HH:mm"));


            // Stays null for any cyclicity outside 0 to 7, so the repeat label is set from null.
            String repeatStr = null;

            // 0 to 6 map to Sunday through Saturday, and 7 maps to never.
            if (message.cyclicity == 0) {
                repeatStr = context.getString(R.string.Each_Sunday);
            }

            if (message.cyclicity == 1) {
                repeatStr = context.getString(R.string.Each_Monday);
            }

            if (message.cyclicity == 2) {
                repeatStr = context.getString(R.string.Each_Tuesday);
            }

            if (message.cyclicity == 3) {
                repeatStr = context.getString(R.string.Each_Wednesday);
            }

            if (message.cyclicity == 4) {
                repeatStr = context.getString(R.string.Each_Thursday);
            }

            if (message.cyclicity == 5) {
                repeatStr = context.getString(R.string.Each_Friday);
            }

            if (message.cyclicity == 6) {
                repeatStr = context.getString(R.string.Each_Saturday);
            }

            if (message.cyclicity == 7) {
                repeatStr = context.getString(R.string.never);
            }

            holder.repeatText.setText(repeatStr);
        }
    }

    class MessageHolder extends RecyclerView.w {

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

        // A null list is ignored and the current messages stay.
        if (messages == null) return;
        this.messages = messages;

        e();
    }

    public void clearMessages() {
        // A fresh list, so the caller's earlier list is not cleared.
        this.messages = new ArrayList<>();
        e();
    }

    @Override
    public View c(ViewGroup viewGroup, int i) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_alert, viewGroup, false);
    }


}
