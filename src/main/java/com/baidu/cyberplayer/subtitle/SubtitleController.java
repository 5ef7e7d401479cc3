/*
 * Parses a subtitle file on a background HandlerThread and, while the video plays, passes the item
 * covering the current position to a listener. The file suffix picks the parser. start() creates
 * or clears the worker, sets the source, attaches a renderer and posts 1001. The worker then loads
 * and sorts the items and polls every 40 ms with 1002, reading the BVideoView position plus offset
 * and adjustDelta. seekTo, speedUp, slowDown and setOffset only post messages to the worker.
 * Errors travel back to the controller's handler, which stops the thread and reports them through
 * SubtitleError. The worker thread also reads started, parser, type and subtitleUri.
 */
package com.baidu.cyberplayer.subtitle;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.subtitle.utils.SubtitleError;
import com.baidu.cyberplayer.subtitle.utils.SubtitleErrorCallback;
import com.baidu.cyberplayer.utils.Logger;
import com.baidu.cyberplayer.utils.SubtitleControl;
import com.baidu.cyberplayer.utils.SubtitleControl.SubtitleListener;
import com.baidu.cyberplayer.utils.SubtitleItem;
import com.baidu.cyberplayer.utils.SubtitleParser;
import com.baidu.cyberplayer.utils.SubtitleParserFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class SubtitleController implements SubtitleControl {

    /**
     * Volatile because the worker thread reads it in dispatchSubtitle. It is set true only at the
     * end of a successful start(), and false by release() or the error handler.
     */
    volatile boolean started = false;
    Context context;
    BVideoView videoView;
    private SubtitleView subtitleView;
    SubtitleErrorCallback errorCallback;
    String subtitleUri;
    SubtitleListener listener;
    /**
     * 0 for SRT, 1 for ASS/SSA, -1 for an unrecognised suffix. loadSubtitles and attachRenderer
     * both read it.
     */
    int type;

    SubtitleParser parser;
    SubtitleWorker worker;
    HandlerThread workerThread;
    /**
     * Bound to the Looper of the thread that constructs the controller, so worker errors are
     * handled there, not on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            SubtitleError error;
            switch (message.what) {
                // error while reading the playback position: report it, then stop
                case 2002: {
                    error = (SubtitleError) message.obj;
                    SubtitleError.notifyErrorOccurred(context, subtitleUri, errorCallback,
                            error.errorCode, error.errorMsg);
                }
                // stop the worker without reporting
                case 2003: {
                    started = false;
                    worker.removeCallbacksAndMessages(null);
                    workerThread.quit();
                    break;
                }
                // parse error: stop the worker, then report it
                case 2001: {
                    // start() calls startWorker or resetWorker before setSource, so worker and
                    // workerThread already exist when a 2001 posted by setSource arrives here.
                    started = false;
                    worker.removeCallbacksAndMessages(null);
                    workerThread.quit();
                    error = (SubtitleError) message.obj;
                    SubtitleError.notifyErrorOccurred(context, subtitleUri, errorCallback,
                            error.errorCode, error.errorMsg);
                    break;
                }
                default:
                    super.handleMessage(message);
            }
        }
    };

    private SubtitleController(Context context, BVideoView videoView, SubtitleView subtitleView,
            SubtitleErrorCallback errorCallback) {
        this.context = context;
        this.videoView = videoView;
        this.subtitleView = subtitleView;
        this.errorCallback = errorCallback;
    }

    /**
     * Returns null when either view is missing, after reporting 3002, so callers must check the
     * result.
     */
    static SubtitleController create(Context context, BVideoView videoView,
            SubtitleView subtitleView, SubtitleErrorCallback errorCallback) {
        if (videoView == null || subtitleView == null) {
            SubtitleError.notifyErrorOccurred(context, "", errorCallback,
                    3002,
                    "videoView or subtitleView is null");
            return null;
        }
        return new SubtitleController(context, videoView, subtitleView, errorCallback);
    }

    /**
     * Only the lowercased suffix picks the parser type; a suffix matching neither branch sets
     * type to -1 and reports error 3003.
     */
    private void setSource(String uriString) {
        subtitleUri = uriString;
        type = -1;
        // The whole URI is lowercased, so "Movie.SRT" becomes "movie.srt" and gets type 0.
        String extension = uriString.toLowerCase();
        if (extension.endsWith(".ass") || extension.endsWith(".ssa")) {
            // ASS/SSA
            type = 1;
        } else if (extension.endsWith(".srt")) {
            // SRT
            type = 0;
        }
        if (type != 1
                && type != 0) {
            Logger.error("Subtitle", "Unknown type of the file");
            // The error is posted, not delivered at once. start() then returns on its own type
            // check, so 1001 is never sent, and the handler later quits the worker thread.
            sendError(handler, 2001,
                    3003,
                    "Unknown type of the file");
            return;
        }
        // Created here for the worker to use; loadSubtitles rebuilds it from type if resetWorker
        // has cleared it.
        parser = SubtitleParserFactory.getInstance().createParser(type);
    }

    /**
     * The SubtitleError rides in obj, and what picks the branch in the receiving handler.
     */
    private void sendError(Handler h, int what, int errorCode, String msg) {
        SubtitleError se = new SubtitleError(errorCode, msg);
        Message m = h.obtainMessage();
        m.what = what;
        m.obj = se;
        h.sendMessage(m);
    }

    @Override
    public void release() {
        started = false;
        if (worker != null) {
            worker.removeCallbacksAndMessages(null);
            workerThread.quit();
        }
        subtitleUri = null;
        parser = null;
        Logger.info("Subtitle", "The Subtitle  released.");
    }

    @Override
    public void seekTo(int timeMs) {
        if (!isStarted()) {
            return;
        }
        if (timeMs >= 0) {
            if (listener != null) {
                listener.onSubtitle(null);
            }
            sendSeek(timeMs);
        }
    }

    private void sendSeek(int timeMs) {
        if (worker != null) {
            // Drops any queued poll so it cannot dispatch against the old index; the 1003 handler
            // restarts polling once the index has moved.
            worker.removeMessages(1002);
            Message seekMsg = worker.obtainMessage(1003);
            seekMsg.arg1 = timeMs;
            worker.sendMessage(seekMsg);
        }
    }

    /**
     * Runs on the worker looper. It keeps the items sorted by start time and uses nextItemIndex as
     * a cursor into that list.
     */
    class SubtitleWorker extends Handler {

        /**
         * Both are added to the player position in updateCurrentPosition and to the target in a
         * seek.
         */
        private volatile int offset = 0;
        private volatile int adjustDelta = 0;

        private ArrayList<SubtitleItem> subtitles;
        private long currentPosition = 0L;
        private int nextItemIndex = 0;
        private boolean ready = false;

        final SubtitleController controller;
        private Handler callbackHandler;

        public SubtitleWorker(SubtitleController controller, Looper looper, Handler callbackHandler) {
            super(looper);
            this.controller = controller;
            this.callbackHandler = callbackHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // start: load and sort the subtitles
                case 1001: {
                    // Clears the previous list, cursor, offset and delta, so a restart with a new
                    // URI begins at index 0.
                    reset();
                    if (loadSubtitles()) {
                        ready = true;
                        Logger.info("Subtitle", "subtitle success");
                        // Starts the self-rescheduling polling loop.
                        sendEmptyMessage(1002);
                    } else {
                        // The controller handler reacts to 2001 by quitting this thread and
                        // reporting 3003.
                        sendError(callbackHandler,
                                2001,
                                3003, "parse subtitle failed");
                        Logger.info("Subtitle", "subtitle fail");
                    }
                    break;
                }
                // periodic sync with the playback position
                case 1002: {
                    // Each 1002 posts the next one 40 ms later, about 25 checks a second, until
                    // the messages are removed or the looper quits.
                    if (ready) {
                        syncPosition();
                    }
                    sendEmptyMessageDelayed(1002, 40);
                    break;
                }
                // seek; retried until the subtitles are loaded
                case 1003: {
                    if (ready) {
                        // A seek to 10000 with offset 500 and adjustDelta -200 looks for 10300.
                        // Results below 0 are clamped to 0.
                        int pos = msg.arg1 + offset + adjustDelta;
                        if (pos < 0) {
                            pos = 0;
                        }
                        locateIndex(pos);
                        // Polling must restart because sendSeek removed the pending 1002.
                        sendEmptyMessage(1002);
                    } else {
                        // Requeued straight away, so the seek runs after loading finishes.
                        Message seekMsg = this.obtainMessage(1003);
                        seekMsg.arg1 = msg.arg1;
                        sendMessage(seekMsg);
                    }
                    break;
                }
                // speed up
                case 1004: {
                    // Only the forward scan of advanceIndex is needed on the next poll. A
                    // slow-down (1005) also rewinds the cursor.
                    adjustDelta = msg.arg1;
                    Logger.info("Subtitle", "subtitle speed up, mAdjustDelta: " + adjustDelta);
                    sendEmptyMessage(1002);
                    break;
                }
                // slow down
                case 1005: {
                    adjustDelta = msg.arg1;
                    // Before loading finishes there is no list to rewind, so only polling resumes.
                    if (!ready) {
                        sendEmptyMessageDelayed(1002, 40);
                        return;
                    }
                    try {
                        updateCurrentPosition();
                    } catch (Exception e) {
                        Logger.warn("Subtitle", "BVideoView getCurrent position err " , e);
                        sendError(callbackHandler,
                                2002,
                                3004, "BVideoView getCurrent position err ");
                        return;
                    }
                    // rewindIndex leaves the cursor at 0, so the next advanceIndex scans from the
                    // first item.
                    rewindIndex();
                    Logger.info("Subtitle", "subtitle slow down, mAdjustDelta: " + adjustDelta
                            + " mNextItemPosition: " + nextItemIndex);
                    sendEmptyMessage(1002);
                    break;
                }
                // set offset
                case 1006: {
                    // Takes effect at the next poll or seek. No 1002 is posted because setOffset
                    // does not remove the running poll.
                    offset = msg.arg1;
                    break;
                }
                default: {
                    super.handleMessage(msg);
                }
            }
        }

        private void reset() {
            if (subtitles != null)
                subtitles.clear();
            ready = false;
            adjustDelta = 0;
            currentPosition = 0L;
            nextItemIndex = 0;
            offset = 0;
        }

        /**
         * Returns false when the URI is null or the parser yields a null or empty list. The cast
         * assumes the parser returns an ArrayList.
         */
        private boolean loadSubtitles() {
            SubtitleParser subtitleParser = controller.parser;
            if (subtitleParser == null) {
                subtitleParser = SubtitleParserFactory.getInstance().createParser(controller.type);
                controller.parser = subtitleParser;
            }
            String uri = controller.subtitleUri;
            if (uri == null) {
                return false;
            }
            subtitles = (ArrayList<SubtitleItem>) subtitleParser.parse(uri);
            if (subtitles == null || subtitles.size() == 0) {
                return false;
            }
            // Sorted by ascending start time because the cursor scans and binarySearch depend on
            // list order. Collections.sort is stable, so items with equal starts keep their parsed
            // order.
            Collections.sort(subtitles,
                    new Comparator<SubtitleItem>() {
                        public int compareByTime(SubtitleItem item1, SubtitleItem item2) {
                            int start1 = item1.getStartTime(), start2 = item2.getStartTime();
                            if (start1 < start2) {
                                return -1;
                            } else if (start1 > start2) {
                                return 1;
                            }
                            return 0;
                        }

                        @Override
                        public int compare(SubtitleItem o1, SubtitleItem o2) {
                            return compareByTime(o1, o2);
                        }
                    });
            return true;
        }

        void syncPosition() {
            // While the video is paused, nothing is dispatched, so the listener keeps whatever it
            // last received.
            if (controller.videoView.isPlaying()) {
                try {
                    updateCurrentPosition();
                } catch (Exception e) {
                    Logger.warn("Subtitle", "BVideoView getCurrent position err " , e);
                    // The controller handler reports 2002 and then falls through to 2003, which
                    // stops the worker.
                    sendError(callbackHandler,
                            2002,
                            3004, "BVideoView getCurrent position err ");
                    return;
                }
                dispatchSubtitle();
            }
        }

        /**
         * Position 5000 with offset -6000 gives -1000, which is clamped to 0.
         */
        private void updateCurrentPosition() {
            currentPosition = controller.videoView.getCurrentPositionInMsec()
                    + offset + adjustDelta;
            if (currentPosition < 0) {
                currentPosition = 0;
            }
        }

        /**
         * For an item spanning 1000 to 3000: position 500 or 3500 sends null, and 2000 sends the
         * item. At exactly 1000 or 3000 neither branch matches, and the listener is not called.
         */
        private void dispatchSubtitle() {
            advanceIndex();
            SubtitleItem subtitle = subtitles.get(nextItemIndex);
            if (controller.started && (subtitle.getStartTime() > currentPosition
                    || subtitle.getEndTime() < currentPosition)) {
                if (controller.listener != null) {
                    controller.listener.onSubtitle(null);
                }
            } else if (controller.started && subtitle.getStartTime() < currentPosition
                    && subtitle.getEndTime() > currentPosition) {
                if (controller.listener != null) {
                    controller.listener.onSubtitle(subtitle);
                }
            }
        }

        /**
         * Moves the cursor to the first item, from the cursor on, whose end is after the position.
         * If none qualifies, the cursor stays put.
         */
        private void advanceIndex() {
            for (int i = nextItemIndex; i < subtitles.size(); i++) {
                SubtitleItem subtitle = subtitles.get(i);
                if (currentPosition < subtitle.getEndTime()) {
                    nextItemIndex = i;
                    break;
                }
            }
        }

        /**
         * The loop may set the cursor, but the last line always resets it to 0.
         */
        private void rewindIndex() {
            for (int i = nextItemIndex; i >= 0; i--) {
                SubtitleItem subtitle = subtitles.get(i);
                if (currentPosition < subtitle.getEndTime()) {
                    nextItemIndex = i;
                    break;
                }
            }
            nextItemIndex = 0;
        }

        /**
         * Compares the target with the end time of the cursor item. If equal, the cursor is
         * unchanged; if later, the search covers the cursor to the end; if earlier, it covers 0 to
         * the cursor minus 1. With the cursor at 0, that range is (0, -1), and binarySearch yields
         * 0.
         */
        private void locateIndex(int seekTo) {
            SubtitleItem subtitle = subtitles.get(nextItemIndex);
            if (seekTo > subtitle.getEndTime()) {
                binarySearch(seekTo, nextItemIndex, subtitles.size() - 1);
            } else if (seekTo < subtitle.getEndTime()) {
                binarySearch(seekTo, 0, nextItemIndex - 1);
            }
        }

        /**
         * Looks for mid where the previous end is at or before the target and mid's end is at or
         * after it. With ends 1000, 2000, 3000, 4000, 5000 and target 3500, mid 2 (2000 to 3000)
         * misses and recurses on 3..4. Mid 3 (3000 to 4000) matches, giving index 3. A left
         * recursion restarts from 0, and mid 0, the last index or low equal to high ends the
         * search.
         */
        private void binarySearch(int seekTo, int low, int high) {
            int mid = (low + high) / 2;
            if (low == high || mid == 0 || mid == subtitles.size() - 1) {
                nextItemIndex = mid;
                return;
            }
            SubtitleItem current = subtitles.get(mid);
            SubtitleItem prev = subtitles.get(mid - 1);
            if (seekTo >= prev.getEndTime() && seekTo <= current.getEndTime()) {
                nextItemIndex = mid;
                return;
            } else if (seekTo < prev.getEndTime()) {
                binarySearch(seekTo, 0, mid);
            } else {
                binarySearch(seekTo, mid + 1, high);
            }
        }
    }

    @Override
    public void setListener(SubtitleListener listener) {
        this.listener = listener;
    }

    @Override
    public void start(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            SubtitleError.notifyErrorOccurred(context,"", errorCallback,
                    3002, "start subtitle uriString is null!");
            return;
        }
        if (started) {
            resetWorker();
        } else {
            startWorker();
        }
        // 设置字幕源
        setSource(uriString);
        // On an unknown type, started is left unchanged and the queued 2001 stops the worker.
        if (type != 1 && type != 0) {
            return;
        }
        // 初始化渲染器
        attachRenderer();
        // 发送开始消息
        worker.sendEmptyMessage(
                1001);
        started = true;
    }

    private void resetWorker() {
        // Drops queued work on the live thread and clears the display. The 1001 posted later
        // resets the worker's own state.
        worker.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onSubtitle(null);
        }
        subtitleUri = null;
        parser = null;
    }

    private void startWorker() {
        // HandlerThread.getLooper blocks until the thread's looper exists, so the worker can be
        // built right after start().
        workerThread = new HandlerThread("subtitle Thread");
        workerThread.start();
        worker = new SubtitleWorker(this, workerThread.getLooper(), handler);
    }

    public int getType() {
        return type;
    }

    boolean isStarted() {
        return started;
    }

    /**
     * Only SRT gets DefaultSubtitleRenderer. ASS/SSA sets a null renderer, so SubtitleView draws
     * no subtitle text.
     */
    private void attachRenderer() {
        SubtitleRenderer renderer = null;
        switch (getType()) {
            // SRT
            case 0:
                renderer = new DefaultSubtitleRenderer();
                break;

            default:
                break;
        }
        subtitleView.setRenderer(renderer);
    }

    void speedUp(int adjustDelta) {
        if (isStarted() && worker != null) {
            // Every 1002 reschedules itself, so removing the pending one before 1004 posts another
            // keeps a single polling chain.
            worker.removeMessages(1002);
            Message speedUpMsg = worker.obtainMessage();
            speedUpMsg.what = 1004;
            speedUpMsg.arg1 = adjustDelta;
            worker.sendMessage(speedUpMsg);
        }
    }

    void slowDown(int adjustDelta) {
        if (isStarted() && worker != null) {
            // Same single-chain reason as speedUp. The 1005 handler reposts 1002 on every path
            // except a position error.
            worker.removeMessages(1002);
            Message slowDwonMsg = worker.obtainMessage();
            slowDwonMsg.what = 1005;
            slowDwonMsg.arg1 = adjustDelta;
            worker.sendMessage(slowDwonMsg);
        }
    }

    void setOffset(int offset) {
        if (isStarted() && worker != null) {
            Message setOffsetMsg = worker.obtainMessage();
            setOffsetMsg.what = 1006;
            setOffsetMsg.arg1 = offset;
            worker.sendMessage(setOffsetMsg);
        }
    }

}
