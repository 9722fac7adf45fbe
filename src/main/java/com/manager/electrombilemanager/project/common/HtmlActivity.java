/*
 * Shows a web page in a web view, with a title and a back control. toThis puts the URL and a
 * fromWhere code into the intent. initView reads them back, picks the title from the code and
 * calls setContent, which configures the view, attaches a listener and loads the URL. The listener
 * shows a loading dialog when a page starts and hides it when the page finishes, and a delayed
 * handler message hides it as a fallback.
 */
package com.manager.electrombilemanager.project.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.utils.ToastUtils;
import com.manager.electrombilemanager.view.AdvancedWebView;

public class HtmlActivity extends BaseActivity {
    @BindView(R.id.wv_content)
    AdvancedWebView mWVContent;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    int mFromWhere;
    String mUrl;
    /**
     * Only what 1001 is handled and any other message is ignored. A Handler built with no looper
     * uses the looper of the thread that constructs the activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    stopMyDialog();
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        // A missing extra gives 0, which matches none of the three title cases, so the title keeps
        // its existing text.
        mFromWhere = getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", 0);
        mUrl = getIntent().getStringExtra("INTENT_EXTRA_URL");
        // For a null or empty URL the code only shows a toast, so no page is loaded and the
        // activity stays open.
        if (TextUtils.isEmpty(mUrl)) {
            ToastUtils.ToastShort(mContext, "未知错误");
        } else {
            // For example, fromWhere 2 sets the title to "关于我们".
            if (1 == mFromWhere) {
                tvTitle.setText("使用说明");
            } else if (2 == mFromWhere) {
                tvTitle.setText("关于我们");
            } else if (3 == mFromWhere) {
                tvTitle.setText("公告详情");
            }
            setContent();
        }
    }

    private void setContent() {
        // Looks up the wv_content id again and overwrites the field with the result.
        mWVContent = (AdvancedWebView) findViewById(R.id.wv_content);
        WebSettings settings = mWVContent.getSettings();
        // Wide viewport together with overview mode lays the page out at its declared width and
        // zooms it out to fit the screen.
        settings.setUseWideViewPort(true);//关键点
        settings.setLoadWithOverviewMode(true);

        mWVContent.setListener(this, new AdvancedWebView.Listener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                Log.i("mwm", "onPageStarted: ===============================");
                // Each page start queues another 1001 message and does not remove any earlier one,
                // so a chain of redirects queues several. Each of them just calls stopMyDialog.
                startMyDialog();
                // dismiss the loading dialog after a 10 second timeout
                mHandler.sendEmptyMessageDelayed(1001, 10000);
            }

            @Override
            public void onPageFinished(String url) {
                // The pending 1001 message stays queued, so stopMyDialog runs again when it fires.
                stopMyDialog();
                Log.i("mwm", "onPageFinished: ========================================================");
            }

            // Errors, downloads and external requests are ignored, and the dialog still closes
            // when the delayed message fires.
            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
            }

            @Override
            public void onExternalPageRequest(String url) {
            }
        });
        // Loading starts only after the listener is attached, so the first onPageStarted reaches
        // it.
        mWVContent.loadUrl(mUrl);
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_html;
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        mWVContent.onResume();
    }


    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // The web view is paused before the activity, and on resume the order is reversed.
        mWVContent.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The pending timeout is dropped before teardown, so handleMessage cannot run after
        // destroy.
        mHandler.removeMessages(1001);
        mWVContent.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mWVContent.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * The extra keys here must match the ones initView reads. A fromWhere of 1, 2 or 3 selects a
     * title.
     */
    public static void toThis(Context context, String url, int fromWhere) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE", fromWhere);
        intent.putExtra("INTENT_EXTRA_URL", url);
        context.startActivity(intent);
    }

    @OnClick(R.id.tv_left)
    public void onClick() {
        finish();
    }
}
