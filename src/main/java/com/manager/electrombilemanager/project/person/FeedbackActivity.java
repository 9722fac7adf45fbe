/*
 * Collects a feedback text and a contact string, sends them with the stored phone number to the
 * server's feedback call, and closes the screen when the server confirms. A tap on submit goes
 * through checkData, which validates the input and locks the button, then through submit, whose
 * onFinish callback unlocks the button again whatever the outcome.
 */
package com.manager.electrombilemanager.project.person;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.RequestFeedbaskEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMsgAndStatusEntity;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class FeedbackActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_feedConent)
    EditText etFeedConent;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;


    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        tvTitle.setText("意见反馈");
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_feedback;
    }

    public static void toThis(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * One handler serves both the back arrow and the submit button, which are told apart by view
     * id.
     */
    @OnClick({R.id.iv_left, R.id.tv_submit})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_submit:
                checkData();
                break;
        }
    }

    /**
     * Both fields are trimmed before the emptiness check, so input made only of spaces counts as
     * empty and stops here with a toast.
     */
    private void checkData() {
        String content = etFeedConent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.ToastShort(mContext, "反馈内容不能为空");
            return;
        }
        String email = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.ToastShort(mContext, "联系方式不能为空");
            return;
        }
        // Disabling the button before the request stops a second tap from sending duplicate
        // feedback; onFinish re-enables it.
        tvSubmit.setEnabled(false);
        tvSubmit.setClickable(false);
        submit(content, email);
    }

    private void submit(String content, String email) {
        // The sender is identified by the phone number stored in the SP_USER preferences, not by
        // anything typed on this screen.
        String phone = SPUtils.getInstance("SP_USER").getString("SP_PHONE");
        ArrayList<RequestFeedbaskEntity> params = new ArrayList<>();
        params.add(new RequestFeedbaskEntity(email, phone, content));

        HttpEntity httpEntity = new HttpEntity("commonCls", "feedback", params);

        request(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseMsgAndStatusEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseMsgAndStatusEntity.class);
                // Success needs three levels: a parsed reply, a top-level status of 0, and a first
                // payload entry whose own status is also 0. Anything else shows the failure toast
                // and keeps the screen open for a retry.
                if (entity == null || entity.status != 0 || entity.payload.size() <= 0 || entity.payload.get(0).status != 0) {
                    ToastUtils.ToastShort(mContext, "反馈失败");
                    return;
                }
                ToastUtils.ToastShort(mContext, "反馈成功");
                // The screen only closes on success; on failure the typed text stays so the user
                // can resend.
                finish();
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "反馈失败");
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
                tvSubmit.setEnabled(true);
                tvSubmit.setClickable(true);
            }
        });
    }


}
