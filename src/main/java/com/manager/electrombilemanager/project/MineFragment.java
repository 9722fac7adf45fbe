/*
 * Builds the profile tab: it sizes a status bar spacer, shows the stored user name and sends menu
 * taps to their screens. Two entries instead ask the server for a page address by type and open it
 * in HtmlActivity. A toast appears when that request fails or returns no usable address.
 */
package com.manager.electrombilemanager.project;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseFragment;
import com.manager.electrombilemanager.project.common.HtmlActivity;
import com.manager.electrombilemanager.project.entity.request.RequestUrlEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseUrlEntity;
import com.manager.electrombilemanager.project.person.CallPoliceActivity;
import com.manager.electrombilemanager.project.person.DeviceListActivity;
import com.manager.electrombilemanager.project.person.FeedbackActivity;
import com.manager.electrombilemanager.project.person.KeepInfoActivity;
import com.manager.electrombilemanager.project.person.NewsActivity;
import com.manager.electrombilemanager.project.person.OrderCardActivity;
import com.manager.electrombilemanager.project.person.PoliceRecordActivity;
import com.manager.electrombilemanager.project.person.UserInfoActivity;
import com.manager.electrombilemanager.project.service.BindSearchActivity;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class MineFragment extends BaseFragment {

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.rl_status_bar)
    RelativeLayout rlStatusBar;

    @Override
    public void initContentView(View viewContent) {
        // Sets the spacer height to the system status bar height, so the content below starts
        // beneath the bar.
        ViewGroup.LayoutParams layoutParams = rlStatusBar.getLayoutParams();
        layoutParams.height = StatusBarUtil.getStatusBarHeight(mContext);
        rlStatusBar.setLayoutParams(layoutParams);
        // The name is read from stored user data once, when the view is created. Nothing in this
        // class refreshes it later.
        String userName= SPUtils.getInstance("SP_USER").getString("SP_USERNAME");
        tvName.setText(userName);
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_mine;
    }

    @Override
    @OnClick({R.id.ll_info, R.id.tv_keep_info, R.id.tv_order,R.id.tv_device_list,R.id.tv_bind,R.id.tv_call_police,
            R.id.tv_police_record,R.id.tv_notice,R.id.tv_idea_feedback,R.id.tv_user_instructions,R.id.tv_about_us,R.id.tv_my_community})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_info:
                UserInfoActivity.toThis(mContext);
                break;
            case R.id.tv_keep_info:
                KeepInfoActivity.toThis(mContext);
                break;
            case R.id.tv_order:
                OrderCardActivity.toThis(mContext);
                break;
            case R.id.tv_device_list:
                DeviceListActivity.toThis(mContext);
                break;
            case R.id.tv_bind:
                BindSearchActivity.toThis(mContext);
                break;
            case R.id.tv_call_police:
                CallPoliceActivity.toThis(mContext);
                break;
            case R.id.tv_police_record:
                PoliceRecordActivity.toThis(mContext);
                break;
            case R.id.tv_notice:
                NewsActivity.toThis(mContext);
                break;
            case R.id.tv_idea_feedback:
                FeedbackActivity.toThis(mContext);
                break;
            case R.id.tv_user_instructions:
                // Type 1 asks for the instructions page and type 2 for the about page. The same
                // number is passed on to HtmlActivity.
                requestUrl(1);
                break;
            case R.id.tv_about_us:
                requestUrl(2);
                break;
        }
    }


    /**
     * Sends the type to the getPage call and opens the first payload entry's pageUrl. A progress
     * dialog stays up from onStart until onFinish.
     */
    private void requestUrl(int type) {
        ArrayList<RequestUrlEntity> params=new ArrayList<>();
        params.add(new RequestUrlEntity(type));
        HttpEntity entity=new HttpEntity("commonCls","getPage",params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseUrlEntity entity=GsonWrapper.instanceOf().parseJson(result,ResponseUrlEntity.class);
                // Opening requires status 0, at least one payload entry and a non-empty pageUrl in
                // the first entry. Any other reply shows the same toast as a network failure.
                if(entity!=null&&entity.status==0&&entity.payload.size()>0&&!TextUtils.isEmpty(entity.payload.get(0).pageUrl)){
                    // type is captured from requestUrl's parameter, so the page opens with the
                    // selector it was requested with.
                    HtmlActivity.toThis(mContext,entity.payload.get(0).pageUrl,type);
                }else{
                   ToastUtils.ToastShort(mContext,"打开失败");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext,"打开失败");
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }
}
