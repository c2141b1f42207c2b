/*
 * Keeps one current WebViewLoader and a list of waiting ones, shared through a single process-wide
 * instance. addLoadingTask either starts a high-priority loader at once when the current one is
 * idle, or puts it in the list and posts a message to a handler. Handling that message pops the
 * head, makes it current and calls its loadNow. Every change to the list happens under the
 * instance lock.
 */
package org.apache.cordova.browser.loader;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class WebViewLoaderQueue {
    protected static final String TAG = "WebViewLoaderQueue";
    public static volatile WebViewLoaderQueue sWebViewLoaderQueue;

    protected final LinkedList<WebViewLoader> mQueue = new LinkedList<WebViewLoader>();
    private WebViewLoader mCurrentWvHelper;

    private final Handler mHandler;
    protected static final int MSG_LOAD_URL = 100;

    private boolean isPaused;

    /**
     * Double-checked locking on the volatile field creates the instance once. Because the field is
     * public, whatever instance is stored there is the one returned.
     */
    public static WebViewLoaderQueue getInstance() {
        if (sWebViewLoaderQueue == null) {
            synchronized (WebViewLoaderQueue.class) {
                if (sWebViewLoaderQueue == null) {
                    sWebViewLoaderQueue = new WebViewLoaderQueue();
                }
            }
        }
        return sWebViewLoaderQueue;
    }

    protected WebViewLoaderQueue() {
        // The handler holds the queue only weakly. Built with the no-argument Handler constructor,
        // it delivers on the looper of the thread that creates the queue.
        mHandler = new WeakHandler(this);
    }

    /**
     * Free when nothing has been started yet, or when the last started loader's ClientInfo no
     * longer reports loading.
     */
    public boolean isFree() {
        return mCurrentWvHelper == null || !mCurrentWvHelper.isLoading();
    }

    public boolean isEmpty() {
        return mQueue.isEmpty();
    }

    public void reset() {
        synchronized (this) {
            mQueue.clear();
        }
    }

    public boolean popAndLoadUrl() {
        return popAndLoadUrl(mCurrentWvHelper != null && mCurrentWvHelper.isLoading());
    }

    /**
     * Returns true whenever a loader was popped and loadNow called, whatever loadNow returned.
     * Clearing the handler first drops pending load messages, since the head is being served now.
     */
    public boolean popAndLoadUrl(boolean isCurrentRunning) {
        synchronized (this) {
            if (isPaused || mQueue.isEmpty() || isCurrentRunning) {
                return false;
            }
            mHandler.removeCallbacksAndMessages(null);

            mCurrentWvHelper = mQueue.removeFirst();
            mCurrentWvHelper.loadNow();
            return true;
        }
    }

    public boolean contains(WebViewLoader wvHelper) {
        return mQueue.contains(wvHelper);
    }

    public boolean move2first(WebViewLoader wvHelper) {
        synchronized (this) {
            if (wvHelper == null || mQueue.isEmpty()) {
                return false;
            }
            int i = mQueue.indexOf(wvHelper);
            if (i == 0) {
                return true;
            } else if (i > 0) {
                wvHelper = mQueue.remove(i);
                if (wvHelper != null) {
                    mQueue.addFirst(wvHelper);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The index must be below the list size, since LinkedList.remove throws for larger ones. Index
     * 0 needs no move and reports true.
     */
    public boolean move2first(int i) {
        synchronized (this) {
            if (i < 0 || mQueue.isEmpty()) {
                return false;
            } else if (i == 0) {
                return true;
            }

            WebViewLoader wvHelper = mQueue.remove(i);
            if (wvHelper != null) {
                mQueue.addFirst(wvHelper);
                return true;
            }
            return false;
        }
    }

    public boolean remove(WebViewLoader wvHelper) {
        synchronized (this) {
            if (wvHelper == null) {
                return false;
            } else if (wvHelper == mCurrentWvHelper) {
                mCurrentWvHelper = null;
                return true;
            } else if (mQueue.isEmpty()) {
                return false;
            }
            int i = mQueue.indexOf(wvHelper);
            if (i >= 0) {
                wvHelper = mQueue.remove(i);
                return wvHelper != null;
            }
            return false;
        }
    }

    public boolean addLoadingTask(WebViewLoader wvHelper) {
        return addLoadingTask(wvHelper, false);
    }

    /**
     * Returns loadNow's result only when the loader starts at once; a queued task returns false
     * although it loads later. Example: with the current loader idle, a high-priority loader is
     * pulled out of the list, becomes current and loads immediately.
     */
    public boolean addLoadingTask(WebViewLoader wvHelper, boolean highPriority) {
        if (wvHelper != null) {
            if (highPriority && isFree()) {
                remove(wvHelper);
                mCurrentWvHelper = wvHelper;
                return mCurrentWvHelper.loadNow();
            }
            enqueueMessage(wvHelper, highPriority);
        }
        return false;
    }

    private void enqueueMessage(WebViewLoader wvHelper, boolean highPriority) {
        synchronized (this) {
            Message message;
            // The loader goes to the head, and is moved there if already present, which keeps the
            // list free of duplicates.
            if (highPriority) {
                if (contains(wvHelper)) {
                    move2first(wvHelper);
                } else {
                    mQueue.addFirst(wvHelper);
                }

                long waitTime = wvHelper.getWaitTime();
                // These messages carry arg1 0, so handling them starts the head even while the
                // current loader is still loading. Each new one replaces any pending load message.
                if (waitTime > 0) {
                    mHandler.removeMessages(MSG_LOAD_URL);
                    message = Message.obtain();
                    message.what = MSG_LOAD_URL;
                    message.obj = wvHelper;
                    mHandler.sendMessageDelayed(message, waitTime);
                } else if (waitTime == 0) {
                    mHandler.removeMessages(MSG_LOAD_URL);
                    message = Message.obtain();
                    message.what = MSG_LOAD_URL;
                    message.obj = wvHelper;
                    mHandler.sendMessage(message);
                }
            } else {
                // Appends only if absent, then posts an immediate message with arg1 1. Handling
                // that message waits while the current loader is loading.
                if (!contains(wvHelper)) {
                    mQueue.add(wvHelper);
                }
                message = Message.obtain();
                message.what = MSG_LOAD_URL;
                message.arg1 = 1;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Pausing makes popAndLoadUrl refuse every start. Unpausing starts nothing by itself, so the
     * list resumes on the next message or call.
     */
    public void setPaused(boolean isPaused) {
        if (this.isPaused && isPaused) {
            return;
        }
        this.isPaused = isPaused;
    }

    protected void handleMessage(Message message) {
        if (message.what != MSG_LOAD_URL) {
            return;
        }
        if (message.arg1 == 1) {
            popAndLoadUrl();
        } else {
            popAndLoadUrl(false);
        }
    }

    private static class WeakHandler extends Handler {
        WeakReference<WebViewLoaderQueue> mWeakReference;

        WeakHandler(WebViewLoaderQueue loaderQueue) {
            mWeakReference = new WeakReference<WebViewLoaderQueue>(loaderQueue);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final WebViewLoaderQueue loaderQueue = mWeakReference.get();
            if (loaderQueue != null) {
                loaderQueue.handleMessage(msg);
            }
        }
    }
}
