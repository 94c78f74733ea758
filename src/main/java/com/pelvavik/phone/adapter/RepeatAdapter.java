/*
 * Shows a list of repeat choice strings as RecyclerView rows and reports row taps to one
 * ItemClickListener. Each holder sets its click listener once, when it is created, and reads the
 * adapter's listener field at click time. A listener set after rows exist therefore still receives
 * taps.
 */
package com.pelvavik.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvavik.phone.R;

import java.util.List;

public class RepeatAdapter extends RecyclerView.Adapter {

    Context context;
    ItemClickListener listener;
    List<String> items;

    public RepeatAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so the row root's XML layout parameters are not applied against
        // the RecyclerView.
        View root = View.inflate(context, R.layout.item_message_repeat, null);

        return new RepeatHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((RepeatHolder) holder).textView.setText(items.get(position));
    }

    class RepeatHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public RepeatHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textview1);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before any listener is set are dropped.
                    if (listener == null) return;

                    // getAdapterPosition gives the row's current position, which is
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    listener.onItemClick(v, RepeatHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        // Replaces any earlier listener; passing null turns tap reporting off.
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
