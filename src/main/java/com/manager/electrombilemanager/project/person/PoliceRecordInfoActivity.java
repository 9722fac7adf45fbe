/*
 * Shows one alarm record as labelled text lines, and lets the user rate it when its zt is 3. The
 * record arrives as a Serializable extra that toThis puts in the intent. initView builds a fixed
 * line list from it and sets the right-hand title button from zt and pjzt. Tapping that button
 * opens a dialog with a star rating and a comment box of up to 100 characters. A valid submit
 * closes the dialog and sends bid, the whole-star rating and the text. On success the button label
 * changes, and an EventBusCommentEntity with the record's bid is posted so the list screen can
 * mark the same record.
 */
package com.manager.electrombilemanager.project.person;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.eventbus.EventBusCommentEntity;
import com.manager.electrombilemanager.project.entity.request.RequestCommentEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMsgAndStatusEntity;
import com.manager.electrombilemanager.project.entity.response.ResponsePoliceRecordEntity;
import com.manager.electrombilemanager.utils.DevicesUtils;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class PoliceRecordInfoActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    @BindView(R.id.tv_right)
    TextView tvRight;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this,getResources().getColor(R.color.main_color));
        tvTitle.setText("报警详情");
        // Callers are expected to open this screen through toThis, which stores the record under
        // this key. bean is used right after without being checked.
        bean = (ResponsePoliceRecordEntity.PayloadBean) getIntent().getSerializableExtra("INTENT_EXTRA_ENTITY");
        // Only records with zt 3 can be rated. For them, pjzt 1 shows a disabled already-rated
        // label and any other pjzt shows an enabled rate label. Any other zt hides the button.
        if(bean.zt==3){
            if(bean.pjzt==1){
                tvRight.setText("已评价  ");
                tvRight.setEnabled(false);
            }else{
                tvRight.setText("  评价  ");
            }
            tvRight.setVisibility(View.VISIBLE);
        }else{
            tvRight.setVisibility(View.GONE);
        }

        // Nine lines are built in fixed order. String concatenation turns a null field into the
        // text "null".
        mDatas.add("时间："+bean.bjsj);
        mDatas.add("报警地点："+bean.dcdd);
        mDatas.add("丢车时间:"+bean.dcsj);
        mDatas.add("备注:"+bean.bz);
        mDatas.add("接警人员:"+bean.jjry);
        mDatas.add("接警时间:"+bean.jjsj);
        mDatas.add("处理时间:"+bean.clsj);
        // This uses the same zt mapping as the list screen. Any other value leaves the status
        // empty.
        String status="";
        if(bean.zt==0){
            status="未接警";
        }else if(bean.zt==3){
            status="布控中";
        }else if(bean.zt==2){
            status="已结案";
        }
        mDatas.add("处理状态:"+status);
        mDatas.add("结案总结:"+bean.jazj);

        rvContent.setLayoutManager(new LinearLayoutManager(mContext));
        rvContent.setAdapter(new PoliceRecordInfoAdapter());
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_police_record_info;
    }

    ResponsePoliceRecordEntity.PayloadBean bean;
    /**
     * mDatas is filled once in initView and never changed afterwards, so the adapter needs no
     * change notifications.
     */
    ArrayList<String> mDatas=new ArrayList<>();

    class PoliceRecordInfoAdapter extends RecyclerView.Adapter<PoliceRecordInfoAdapter.PoliceRecordInfoViewHolder> {

        @Override
        public PoliceRecordInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PoliceRecordInfoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_police_record_info, parent, false));
        }

        @Override
        public void onBindViewHolder(PoliceRecordInfoViewHolder holder, int position) {
            holder.tvItem.setText(mDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class PoliceRecordInfoViewHolder extends RecyclerView.ViewHolder {
            TextView tvItem;
            public PoliceRecordInfoViewHolder(View itemView) {
                super(itemView);
                // The item layout's root must itself be a TextView, since the whole item view is
                // cast to one.
                tvItem=(TextView) itemView;
            }
        }
    }

    /**
     * The record goes into the intent as a Serializable extra, so PayloadBean must be
     * serializable.
     */
    public static final void toThis(Context context,ResponsePoliceRecordEntity.PayloadBean bean) {
        Intent intent = new Intent(context, PoliceRecordInfoActivity.class);
        intent.putExtra("INTENT_EXTRA_ENTITY",bean);
        context.startActivity(intent);
    }

    @OnClick({R.id.iv_left, R.id.tv_right})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                showLaunchCommentDialog();
                break;
        }
    }

    /**
     * Builds and shows the rating dialog. Only the submit listener leads on to submitComment, and
     * then only after the text and rating checks pass.
     */
    private void showLaunchCommentDialog() {
        final Dialog contentDialog = new Dialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment, null);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        // The dialog opens at a rating of 5, with its label text set directly rather than through
        // the listener.
        ratingBar.setMax(5);
        ratingBar.setProgress(5);
        final TextView tvCommentFlag= (TextView) view.findViewById(R.id.tv_comment_flag);
        tvCommentFlag.setText("优秀");
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ratings fall into five bands: up to 1, up to 2, up to 3, up to 4, and above 4.
                // For example, 3.5 falls in the fourth band and 4.5 in the last.
                if(rating<=1){
                    tvCommentFlag.setText("较差");
                }else if(rating>1&&rating<=2){
                    tvCommentFlag.setText("一般");
                }else if(rating>2&&rating<=3){
                    tvCommentFlag.setText("良好");
                }else if(rating>3&&rating<=4){
                    tvCommentFlag.setText("优秀");
                }else{
                    tvCommentFlag.setText("满分好评");
                }
            }
        });
        final EditText etCommentContent= (EditText) view.findViewById(R.id.et_comment_content);
        final TextView tvCommentContentLength= (TextView) view.findViewById(R.id.tv_content_length);
        etCommentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Input longer than 100 characters is cut to its first 100 and the cursor moves to
                // the end. That setText fires this watcher again with length 100, which takes the
                // else branch and shows a remaining count of 0.
                if (s.length()>100){
                    etCommentContent.setText(s.toString().substring(0,100));
                    CharSequence text = etCommentContent.getText();
                    // A selection can only be set on a Spannable, so the check guards the cast.
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable)text;
                        Selection.setSelection(spanText, text.length());
                    }
                    ToastUtils.ToastShort(mContext,"最多输入100个字");
                }else{
                    if(100-s.length()<0){
                        tvCommentContentLength.setTextColor(Color.RED);
                    }else{
                        tvCommentContentLength.setTextColor(Color.parseColor("#9d9c9b"));
                    }
                    // The remaining count is 100 minus the current length, e.g. 37 characters
                    // typed shows 63.
                    tvCommentContentLength.setText(String.valueOf(100-s.length()));
                }

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the checks, so whitespace-only input counts as empty
                // and surrounding spaces are never sent.
                String content = etCommentContent.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    ToastUtils.ToastShort(mContext,"评论内容不能为空");
                }else if(content.length()>100){
                    ToastUtils.ToastShort(mContext,"评论内容不能超过100字");
                }else{
                    // The float rating is truncated to whole stars. 4.5 is sent as 4, and anything
                    // under 1 becomes 0, which blocks the submit with a toast.
                    int ratingLevel = (int) ratingBar.getRating();
                    if (ratingLevel==0){
                        ToastUtils.ToastShort(mContext,"请为本次课程打星");
                    }else{
                        // The dialog closes before the request starts, so after a failure the user
                        // has to reopen it and type the comment again.
                        contentDialog.dismiss();
                        submitComment(content,ratingLevel);
                    }
                }
            }
        });
        contentDialog.setContentView(view);
        // Layout params are read only after setContentView has attached the view. The dialog is
        // made square with sides of 10/13 of the screen width, e.g. a width of 1080 px gives 10800
        // / 13 = 830 px by integer division.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = lp.width = DevicesUtils.getScreenWidth(mContext) * 10 / 13;
        view.setLayoutParams(lp);
        contentDialog.setCancelable(true);
        contentDialog.setCanceledOnTouchOutside(true);
        contentDialog.getWindow().setGravity(Gravity.CENTER);
        contentDialog.show();
    }

    /**
     * Sends the rating for this record's bid. The result updates the title button and, on success,
     * tells the list screen through EventBus.
     */
    private void submitComment(String content, final int ratingLevel) {
        ArrayList<RequestCommentEntity> params = new ArrayList<>();
        params.add(new RequestCommentEntity(bean.bid,ratingLevel,content));
        HttpEntity entity = new HttpEntity("caseCls", "pingBjByBid", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
                // The button is disabled while the request runs so a second tap cannot open
                // another submit. It is re-enabled only on failure, so after a success it stays
                // disabled.
                tvRight.setEnabled(false);
            }

            @Override
            public void onSucceed(int what, String result) {
                ResponseMsgAndStatusEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseMsgAndStatusEntity.class);
                if (entity!=null&&"1".equals(entity.code)&&entity.status==0){
                    ToastUtils.ToastShort(mContext,"评价成功");
                    tvRight.setText("已评价  ");
                    // This event is posted only on success. PoliceRecordActivity receives it and
                    // sets pjzt on its records with this bid.
                    EventBus.getDefault().post(new EventBusCommentEntity(bean.bid));
                }else{
                    ToastUtils.ToastShort(mContext,"网络连接错误，请稍后重试");
                    tvRight.setEnabled(true);
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext,"网络连接错误，请稍后重试");
                tvRight.setEnabled(true);
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }
}
