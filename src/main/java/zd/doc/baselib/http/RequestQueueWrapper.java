/*
 * Sends every request as a POST to one base URL through a shared NoHttp queue, with the HttpEntity
 * serialized to JSON in a single params form field. The three shorter addRequest overloads all
 * funnel into the five-argument one, passing null for an omitted priority or cancel sign. Each
 * response is relayed to an OnSimpleResponseListener, with an empty body turned into a failure.
 * Requests can be cancelled either all at once or by the cancel sign they were added with.
 */
package zd.doc.baselib.http;

import android.text.TextUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class RequestQueueWrapper {

    /**
     * Read from the bike.api.url system property when the class loads, falling back to the
     * built-in default when that property is unset.
     */
    public static final String BASEURL = System.getProperty("bike.api.url", "http://api.service.example/apiRequest.ashx");

    private RequestQueue mRequestQueue;

    private static RequestQueueWrapper instance;

    /**
     * The null check is repeated inside the lock so that two threads racing past the first check
     * still create only one wrapper.
     */
    public static RequestQueueWrapper getInstance() {
        if (instance == null) {
            synchronized (RequestQueueWrapper.class) {
                if (instance == null) {
                    instance = new RequestQueueWrapper();
                }
            }
        }
        return instance;
    }

    private RequestQueueWrapper() {
        // The argument sets the queue's thread pool size, so up to five requests run at once.
        mRequestQueue = NoHttp.newRequestQueue(5);
    }

    /**
     * 添加一个请求，不设置优先级和取消标志
     *
     * @param what
     * @param entity
     * @param listener
     */
    public void addRequest(int what, HttpEntity entity, OnSimpleResponseListener listener) {

        addRequest(what, entity, listener, null, null);

    }

    /**
     * 添加一个带优先级的请求
     *
     * @param what
     * @param entity
     * @param listener
     * @param level
     */
    public void addRequest(int what, HttpEntity entity, OnSimpleResponseListener listener, Priority level) {
        addRequest(what, entity, listener, level, null);
    }

    /**
     * 携带取消标志
     * @param what
     * @param entity
     * @param listener
     * @param cancelSign
     */
    public void addRequest(int what, HttpEntity entity, OnSimpleResponseListener listener,Object cancelSign) {
        addRequest(what, entity, listener, null, cancelSign);
    }

    // 添加一个网络请求
    public void addRequest(int what, HttpEntity entity, final OnSimpleResponseListener listener, Priority level,Object cancelSign) {
        StringRequest request = new StringRequest(BASEURL, RequestMethod.POST);
        request.add("params", GsonWrapper.instanceOf().toJson(entity));
        // A null level or cancelSign leaves the request at the queue's defaults rather than
        // setting anything.
        if(level!=null) {
            request.setPriority(level);
        }
        if(cancelSign!=null) {
            request.setCancelSign(cancelSign);
        }
        // The caller's what is handed back in each callback, so one listener can tell several
        // requests apart.
        mRequestQueue.add(what, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
                if (listener != null) {
                    listener.onStart(what);
                }
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // 响应成功，空结果按失败处理
                if (listener != null) {
                    String result = response.get();
                    // Because of this check, onSucceed only ever receives non-empty text; a null
                    // or empty body goes to onFailed with a synthetic exception instead.
                    if (TextUtils.isEmpty(result)) {
                        Exception exception = new Exception("this is empty result");
                        listener.onFailed(what, exception);
                    } else {
                        listener.onSucceed(what, result);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (listener != null) {
                   listener.onFailed(what, response.getException());
                }
            }


            @Override
            public void onFinish(int what) {
                if(listener != null) {
                    listener.onFinish(what);
                }
            }

        });
    }

    /**
     * 取消从这个RequestQueue添加的所有请求。
     */
    public void cancelAll() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll();
        }
    }

    /**
     * 取消与此sign相关的所有请求。
     *
     * @param sign
     */
    public void cancelBySign(Object sign) {
        // Only requests that were given this same object as cancelSign in addRequest are affected;
        // requests added without a sign carry none.
        mRequestQueue.cancelBySign(sign);
    }

    /**
     * onStart and onFinish default to no-ops, so subclasses must implement only onSucceed and
     * onFailed unless they need the start and finish calls.
     */
    public static abstract class OnSimpleResponseListener {

        public void onStart(int what) {

        }

        public void onFinish(int what) {

        }

        public abstract void onSucceed(int what, String response);

        public abstract void onFailed(int what, Exception e);
    }
}
