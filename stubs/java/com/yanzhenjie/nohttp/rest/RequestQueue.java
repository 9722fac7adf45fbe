// Replacement for NoHttp (com.yanzhenjie.nohttp.rest): worker threads taking requests by priority, then in order;
// callbacks on the main thread; a cancelled request gets onStart/onFinish but neither onSucceed nor onFailed.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class RequestQueue {

    private final PriorityBlockingQueue<Work> queue = new PriorityBlockingQueue<>();
    private final Set<Work> works = ConcurrentHashMap.newKeySet();
    private final AtomicLong sequence = new AtomicLong();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        for (int i = 0; i < threadPoolSize; i++) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            perform(queue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "NoHttp-" + i);
            // Workers live as long as the process; this stub has no stop(), unlike NoHttp's queue.
            t.setDaemon(true);
            t.start();
        }
    }

    public void add(int what, StringRequest request, OnResponseListener<String> listener) {
        Work w = new Work(what, request, listener, sequence.getAndIncrement());
        works.add(w);
        queue.add(w);
    }

    public void cancelAll() {
        for (Work w : works) cancel(w);
    }

    public void cancelBySign(Object sign) {
        for (Work w : works) {
            if (sign != null && sign.equals(w.request.cancelSign)) cancel(w);
        }
    }

    private void cancel(Work w) {
        w.canceled = true;
        w.request.cancel();
        if (queue.remove(w)) {
            works.remove(w);
            post(w, true, true, null);
        }
    }

    private void perform(Work w) {
        post(w, true, false, null);
        Response<String> response = w.canceled ? null : w.request.execute();
        works.remove(w);
        post(w, false, true, response);
    }

    private void post(final Work w, final boolean start, final boolean finish, final Response<String> response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (start) w.listener.onStart(w.what);
                if (!finish) return;
                if (!w.canceled && response != null) {
                    if (response.getException() == null) w.listener.onSucceed(w.what, response);
                    else w.listener.onFailed(w.what, response);
                }
                w.listener.onFinish(w.what);
            }
        });
    }

    private static class Work implements Comparable<Work> {
        final int what;
        final StringRequest request;
        final OnResponseListener<String> listener;
        final long seq;
        volatile boolean canceled;

        Work(int what, StringRequest request, OnResponseListener<String> listener, long seq) {
            this.what = what;
            this.request = request;
            this.listener = listener;
            this.seq = seq;
        }

        @Override
        public int compareTo(Work o) {
            int p = o.request.priority.compareTo(request.priority);
            return p != 0 ? p : Long.compare(seq, o.seq);
        }
    }
}
