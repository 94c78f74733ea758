package mivovik.openlive.ui;

import android.view.View;

/**
 * Called when a video seat is tapped; item is its VideoSeat.
 */
public interface SeatTouchCallback {

    void onSeatTouch(View v, Object item);
}
