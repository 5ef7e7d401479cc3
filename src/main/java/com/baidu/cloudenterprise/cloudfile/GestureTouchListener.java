/*
 * Forwards each touch event to the given GestureDetector so that its gesture callbacks run.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
    final SearchFragment fragment;
    final GestureDetector detector;
    
    GestureTouchListener(final SearchFragment fragment, final GestureDetector detector) {
        this.fragment = fragment;
        this.detector = detector;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after the detector has seen it.
        return false;
    }
}
