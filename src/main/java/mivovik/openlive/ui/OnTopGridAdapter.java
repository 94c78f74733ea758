package mivovik.openlive.ui;

import mivovik.openlive.channel.VideoSeat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The small videos docked over the big one: a seat for every uid but the big one (exceptUid).
 */
public class OnTopGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final SeatTouchCallback callback;
    private final List<VideoSeat> seats = new ArrayList<>();
    private HashMap<Integer, SurfaceView> uids;
    private int exceptUid;

    public OnTopGridAdapter(Context context, int exceptUid, HashMap<Integer, SurfaceView> uids, SeatTouchCallback callback) {
        this.context = context;
        this.callback = callback;
        this.uids = uids;
        this.exceptUid = exceptUid;
        updateSeats(false);
    }

    /** Rebuilds the seats from the uid map; with notify the list is redrawn. */
    public void updateSeats(boolean notify) {
        seats.clear();
        for (Map.Entry<Integer, SurfaceView> entry : uids.entrySet()) {
            if (entry.getKey() != exceptUid) {
                seats.add(new VideoSeat(entry.getKey(), entry.getValue()));
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** The last two arguments are unused (callers pass null). */
    public void updateOverlaySeats(HashMap<Integer, SurfaceView> uids, int exceptUid, Object unused1, Object unused2) {
        this.uids = uids;
        this.exceptUid = exceptUid;
        updateSeats(true);
    }

    /** The uid shown big, which has no seat here. */
    public int getSelfUid() {
        return exceptUid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (80 * context.getResources().getDisplayMetrics().density)));
        return new RecyclerView.ViewHolder(frame) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSeat((FrameLayout) holder.itemView, seats.get(position), callback);
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    /** Moves the seat's video into the frame and hands taps on it to the callback. */
    static void bindSeat(FrameLayout frame, final VideoSeat seat, final SeatTouchCallback callback) {
        frame.removeAllViews();
        if (seat.view.getParent() != null) {
            ((ViewGroup) seat.view.getParent()).removeView(seat.view);
        }
        frame.addView(seat.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSeatTouch(v, seat);
                }
            }
        });
    }
}
