/*
 * Builds the stacked video grid from a uid-to-view map. Each initViewContainer call discards the
 * old seats and frames, then attaches every view through OnTopGridAdapter.bindSeat, which also
 * wires taps. Set the tap handler first, because each frame keeps the callback that was current
 * when it was bound.
 */
package mivovik.openlive.ui;

import mivovik.openlive.channel.VideoSeat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The big video area: one seat per uid, stacked with equal shares, the given uid's first.
 */
public class GridVideoViewContainer extends LinearLayout {

    private final List<VideoSeat> seats = new ArrayList<>();
    private SeatTouchCallback callback;

    public GridVideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setItemEventHandler(SeatTouchCallback callback) {
        this.callback = callback;
    }

    public void initViewContainer(Context context, int uid, HashMap<Integer, SurfaceView> uids) {
        seats.clear();
        removeAllViews();
        for (Map.Entry<Integer, SurfaceView> entry : uids.entrySet()) {
            VideoSeat seat = new VideoSeat(entry.getKey(), entry.getValue());
            // Inserting at index 0 puts the given uid first; the others keep the map's iteration
            // order.
            if (entry.getKey() == uid) {
                seats.add(0, seat);
            } else {
                seats.add(seat);
            }
        }
        for (VideoSeat seat : seats) {
            FrameLayout frame = new FrameLayout(context);
            // Zero height with weight 1 splits the height evenly, so three seats each get a third.
            addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            OnTopGridAdapter.bindSeat(frame, seat, callback);
        }
    }

    public VideoSeat getItem(int position) {
        return seats.get(position);
    }
}
