/*
 * Turns touches on one view into player callbacks; nothing happens until init builds the
 * GestureDetector and sets a touch listener that feeds it every event. The detector's callbacks
 * share direction, leftHalf and travel for one gesture: onDown resets them, the first onScroll
 * fixes the axis, and later scrolls add up travel and fire one callback per full step. The touch
 * listener reports the end of a drag on up or cancel and then clears the direction.
 */
package com.baidu.cloudenterprise.widget;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on the player's view into player gestures: a vertical drag on the left half steps
 * the brightness and on the right half the volume, a horizontal drag steps the position, a
 * horizontal fling jumps it, and a single tap toggles the controls. Each step is 20 dp of travel.
 */
public class VideoGestureObserve {

    /**
     * What the player does with a gesture.
     */
    public interface GestureReFreshListener {
        void onScrolMoveToUpLeftScreen();

        void onScrollMoveToDownLeftScreen();

        void onScrolMoveToUpRightScreen();

        void onScrollMoveToDownRightScreen();

        void onScrollMoveToLeft();

        void onScrollMoveToRight();

        void onFlingToLeft();

        void onFlingToRight();

        /** A drag or fling ended (finger up). */
        void onGestureComplete();

        /** A finger went down. */
        void onGestureBegin();

        /** A horizontal drag ended. */
        void onHorizontalScrollComplete();

        void onSingleTapConfirmed();
    }

    /**
     * Axis of the current drag, NONE until the first scroll of a gesture fixes it.
     */
    private static final int NONE = 0;
    private static final int HORIZONTAL = 1;
    private static final int VERTICAL = 2;

    private final Activity activity;
    private final View view;
    private final GestureReFreshListener listener;
    /**
     * Twenty dp in pixels: at density 3 one step is 60 px.
     */
    private final float step;
    /**
     * Null until init.
     */
    private GestureDetector detector;
    private int direction = NONE;
    private boolean leftHalf;
    private float travel;

    public VideoGestureObserve(Activity activity, View view, GestureReFreshListener listener) {
        this.activity = activity;
        this.view = view;
        this.listener = listener;
        this.step = 20 * activity.getResources().getDisplayMetrics().density;
    }

    public void init() {
        detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                direction = NONE;
                travel = 0;
                // The side is fixed at the down point, so a drag that crosses the middle keeps
                // controlling the same setting.
                leftHalf = e.getX() < view.getWidth() / 2f;
                listener.onGestureBegin();
                // Returning true makes the touch listener return true for the down event, so the
                // view goes on to receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                listener.onSingleTapConfirmed();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (direction == NONE) {
                    // Ties count as horizontal. Only the first scroll decides; after that only
                    // movement along the chosen axis is added.
                    direction = Math.abs(distanceX) >= Math.abs(distanceY) ? HORIZONTAL : VERTICAL;
                }
                // Distances are old minus new, so a drag to the right or upwards is negative in x
                // and positive in y.
                travel += direction == HORIZONTAL ? -distanceX : distanceY;
                // Each full step fires one callback and keeps the rest: with step 60, travel 130
                // fires two forward steps and leaves 10, while -70 fires one backward step and
                // leaves -10.
                while (Math.abs(travel) >= step) {
                    boolean forward = travel > 0;
                    travel -= forward ? step : -step;
                    if (direction == HORIZONTAL) {
                        if (forward) {
                            listener.onScrollMoveToRight();
                        } else {
                            listener.onScrollMoveToLeft();
                        }
                    } else if (leftHalf) {
                        if (forward) {
                            listener.onScrolMoveToUpLeftScreen();
                        } else {
                            listener.onScrollMoveToDownLeftScreen();
                        }
                    } else if (forward) {
                        listener.onScrolMoveToUpRightScreen();
                    } else {
                        listener.onScrollMoveToDownRightScreen();
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling after a vertical drag is ignored. After a horizontal drag, or with no
                // drag yet, it counts when the x speed is larger, and a positive velocityX means
                // rightwards.
                if (direction != VERTICAL && Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX > 0) {
                        listener.onFlingToRight();
                    } else {
                        listener.onFlingToLeft();
                    }
                }
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees the event first, so on ACTION_UP onFling has already run
                // before the direction is cleared below.
                boolean handled = detector.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (direction == HORIZONTAL) {
                        listener.onHorizontalScrollComplete();
                    }
                    // A plain tap never set a direction, so it ends without onGestureComplete.
                    if (direction != NONE) {
                        listener.onGestureComplete();
                    }
                    direction = NONE;
                }
                return handled;
            }
        });
    }
}
