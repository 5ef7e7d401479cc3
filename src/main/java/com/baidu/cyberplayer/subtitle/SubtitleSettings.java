/*
 * Holds the subtitle style: color, font size, alignment and padding, with defaults scaled by
 * screen density. Each setter stores its value and posts message 1001 to a handler. The handler
 * then notifies every registered SettingsListener with this object, so changes reach listeners
 * later on the handler's thread rather than inside the setter. Listener registration and clearing
 * are package-private and synchronized on the listener set.
 */
package com.baidu.cyberplayer.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.cyberplayer.subtitle.utils.SubtitleError;
import com.baidu.cyberplayer.subtitle.utils.SubtitleErrorCallback;

import java.util.HashSet;
import java.util.Iterator;

public final class SubtitleSettings {
    /**
     * Values stored in subtitleAlign; setDisplayLocation accepts only these two.
     */
    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_TOP = 1;

    /**
     * Guarded by synchronizing on the set itself.
     */
    private HashSet<SettingsListener> listeners = new HashSet<>();
    private int displayColor;
    private float displayFontSize;
    private int subtitleAlign;
    private int displayPadding;
    private Context context;
    private Handler handler;
    private SubtitleErrorCallback errorCallback;

    SubtitleSettings(Context context, SubtitleErrorCallback errorCallback) {
        // The no-argument Handler binds to the constructing thread's Looper, so construction must
        // happen on a looper thread, and notifications run there.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        SubtitleSettings.this.notifyListeners();
                        break;
                    default:
                        super.handleMessage(msg);
                }

            }
        };
        this.context = context;
        this.errorCallback = errorCallback;
        this.initDefaults(context);
    }

    private void initDefaults(Context context) {
        this.displayColor = Color.parseColor("#FFB5B5B5");
        WindowManager wm = (WindowManager) context.getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Scales by density: at 2.0 the font is 40 px and the padding 20 px; at 1.5 the padding
        // cast truncates 15.0 to 15.
        this.displayFontSize = 20.0F * metrics.density;
        this.subtitleAlign = 0;
        this.displayPadding = (int) (10.0F * metrics.density);
    }

    void addListener(SubtitleSettings.SettingsListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    void clearListeners() {
        synchronized (this.listeners) {
            this.listeners.clear();
        }
    }

    final void notifyListeners() {
        HashSet<SubtitleSettings.SettingsListener> clone = null;
        synchronized (this.listeners) {
            // Copies the set under the lock and iterates outside it, so a listener may add or
            // clear listeners without a ConcurrentModificationException.
            clone = (HashSet<SubtitleSettings.SettingsListener>) this.listeners.clone();
        }

        Iterator<SubtitleSettings.SettingsListener> iterator = clone.iterator();

        while (iterator.hasNext()) {
            SubtitleSettings.SettingsListener item = iterator.next();
            item.onSettingsChanged(this);
        }

    }

    public int getDisplayColor() {
        return this.displayColor;
    }

    public void setDisplayColor(int color) {
        this.displayColor = color;
        // Each call posts its own message, so several quick changes cause several notifications.
        this.handler.sendEmptyMessage(1001);
    }

    public float getDisplayFontSize() {
        return this.displayFontSize;
    }

    public void setDisplayFontSize(float size) {
        this.displayFontSize = size;
        this.handler.sendEmptyMessage(1001);
    }

    public int getSubtitleAlign() {
        return this.subtitleAlign;
    }

    public int getDisplayPadding() {
        return this.displayPadding;
    }

    /**
     * Any align other than 0 or 1 reports error 3005 and changes nothing; the padding is not
     * checked.
     */
    public void setDisplayLocation(int align, int padding) {
        switch (align) {
            case 0:
            case 1:
                this.subtitleAlign = align;
                this.displayPadding = padding;
                this.handler.sendEmptyMessage(1001);
                break;
            default:
                SubtitleError.notifyErrorOccurred(this.context, "",
                        this.errorCallback, 3005,
                        "align only support ALIGN_BOTTOM and ALIGN_TOP, align: "
                                + align);
        }

    }

    interface SettingsListener {
        void onSettingsChanged(SubtitleSettings settings);
    }
}
