/*
 * Handler that can hold back messages while paused and drop all of them once released. While
 * paused, dispatchMessage stores a copy of each message except the scheduled resume task, and
 * resume puts those copies back at the front of the looper queue in their original order.
 */
package tiny.lib.misc.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NotNull;

/**
 * A handler can pause /resume message queue.
 * 
 */
public class ExHandler extends Handler {
    private boolean mReleased;
    private volatile boolean mIsPause;
    @NotNull
    private Queue<Message> mPausedMessages = new ConcurrentLinkedQueue<Message>();
    @NotNull
    private final Runnable resumeDelayedTask = new Runnable() {

        @Override
        public void run() {
            resume();
        }
    };
    
    public ExHandler() {
        super();
    }

    public ExHandler(Callback callback) {
        super(callback);
    }

    public ExHandler(@NotNull Looper looper) {
        super(looper);
    }

    public ExHandler(@NotNull Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public void dispatchMessage(@NotNull Message msg) {
        if (mReleased)
            return;
        
        // The resume task must pass while paused, or resume(delay) could never end the pause. The
        // message is copied because the looper recycles the original once dispatch returns.
        if (msg.getCallback() != resumeDelayedTask && mIsPause) {
            mPausedMessages.add(Message.obtain(msg));
        } else {
            super.dispatchMessage(msg);
        }
    }
    
    public boolean isPaused() {
        return mIsPause;
    }
    
    public boolean isReleased() {
        return mReleased;
    }
    
    /**
     * Cancel any delayed resume and pause. Subsequent messages will be
     * cached.
     */
    public void pause() {
        // Removing a pending resume keeps an earlier resume(delay) from ending this new pause.
        removeCallbacks(resumeDelayedTask);
        mIsPause = true;
    }

    /**
     * Resume immediately.
     */
    public void resume() {
        removeCallbacks(resumeDelayedTask);
        mIsPause = false;
        
        ArrayDeque<Message> messages = new ArrayDeque<Message>();
        Message message;
        while ((message = mPausedMessages.poll()) != null) {
            // Pushing reverses the order and front-of-queue sends reverse it again. Example:
            // cached A, B, C are pushed so C is on top; sending C, then B, then A to the front
            // leaves A, B, C ahead of anything already queued.
            messages.push(message);
        }
        while (!messages.isEmpty()) {
            sendMessageAtFrontOfQueue(messages.pop());
        }
    }
    
    /**
     * Resume after given delay.<br/>
     * If minor than 1, the task resumes immediately.
     * @param delayInMilliSecond The delay.
     */
    public void resume(long delayInMilliSecond) {
        if (delayInMilliSecond < 1) {
            resume();
        } else {
            postDelayed(resumeDelayedTask, delayInMilliSecond);
        }
    }

    /**
     * Remove the queued messages and the cached paused messages with the given what.
     * @param what The what to remove.
     */
    public void removePauseAndQueuedMessages(int what) {
        removeMessages(what);
        
        Iterator<Message> iterator = mPausedMessages.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            if (message.what == what) {
                iterator.remove();
            }
        }
    }

    public void release() {
        mReleased = true;
        // Once released, dispatchMessage drops every message, and nothing here clears mReleased
        // again.
        mIsPause = false;
        mPausedMessages.clear();
    }

    public boolean post(Runnable r, Object token) {
        // Posts for now with a token, so removeCallbacks(r, token) can cancel just this post.
        return postAtTime(r, token, SystemClock.uptimeMillis());
    }

    public boolean isInvokeRequired() {
        // True when the caller is not on this handler's looper thread.
        return getLooper().getThread().getId() != Thread.currentThread().getId();
    }
}
