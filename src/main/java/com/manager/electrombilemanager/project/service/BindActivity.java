/*
 * Screen for the second step of binding a terminal: the user picks four photos, which are shown in
 * their ImageViews and kept as Base64 strings, then submits them with the terminal id and the
 * stored phone number. Each photo slot uses its index as the request code, so onActivityResult
 * puts the picked image into the matching view and pics entry. checkData will not submit until
 * every slot is filled, disables the submit button while the request runs, and closes the screen
 * only when the server reports success.
 */
package com.manager.electrombilemanager.project.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.RequestBindEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseBindEntity;
import com.manager.electrombilemanager.utils.Base64Utils;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.io.InputStream;
import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

/**
 * 绑定终端第二步：上传身份证正反面、人车合照和终端照片
 */
public class BindActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_zm)
    ImageView ivZm;
    @BindView(R.id.iv_fm)
    ImageView ivFm;
    @BindView(R.id.iv_rc)
    ImageView ivRc;
    @BindView(R.id.iv_zd)
    ImageView ivZd;

    /**
     * Prompt shown for the first missing photo, indexed like ivPics and pics.
     */
    private static final String[] TIPS = {"请选择身份证正面照片", "请选择身份证反面照片", "请选择人车合照", "请选择终端照片"};
    /**
     * 依次为身份证正面、反面、人车合照、终端照片，请求码即下标
     */
    ImageView[] ivPics;
    /**
     * Base64 encodings of the picked photos, null until each slot is chosen.
     */
    String[] pics = new String[4];
    /**
     * Terminal id passed in by toThis; 0 if the extra is missing.
     */
    int cid;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        tvTitle.setText("绑定终端");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("提交");
        ivPics = new ImageView[]{ivZm, ivFm, ivRc, ivZd};
        cid = getIntent().getIntExtra("INTENT_EXTRA_ID", 0);
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_bind;
    }

    @Override
    @OnClick({R.id.iv_left, R.id.tv_right, R.id.iv_zm, R.id.iv_fm, R.id.iv_rc, R.id.iv_zd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                checkData();
                break;
            case R.id.iv_zm:
                pickImage(0);
                break;
            case R.id.iv_fm:
                pickImage(1);
                break;
            case R.id.iv_rc:
                pickImage(2);
                break;
            case R.id.iv_zd:
                pickImage(3);
                break;
        }
    }

    /**
     * Opens the image gallery; the slot index doubles as the request code so that the result maps
     * back to its slot.
     */
    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, empty results and request codes outside the four photo slots.
        if (resultCode != RESULT_OK || data == null || data.getData() == null || requestCode >= ivPics.length) {
            return;
        }
        // Decoding downscaled keeps the Base64 payload bounded by the 800-pixel cap in
        // decodeBitmap.
        Bitmap bitmap = decodeBitmap(data.getData());
        if (bitmap == null) {
            ToastUtils.ToastShort(mContext, "图片读取失败");
            return;
        }
        // The same downscaled bitmap is shown and encoded, so the preview matches what is
        // uploaded.
        ivPics[requestCode].setImageBitmap(bitmap);
        pics[requestCode] = Base64Utils.bitmapToBase64(bitmap);
    }

    /**
     * 按长边不超过800压缩读取
     */
    private Bitmap decodeBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            // The stream is opened a second time below because the first decode consumes it.
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits within 800: a 3000-pixel side
            // goes through 1, 2 and 4 and stops at 4, decoding to 750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 800) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private void checkData() {
        // Stops at the first empty slot in order, so only one prompt is shown.
        for (int i = 0; i < pics.length; i++) {
            if (TextUtils.isEmpty(pics[i])) {
                ToastUtils.ToastShort(mContext, TIPS[i]);
                return;
            }
        }
        // Blocks repeat submissions until onFinish enables the button again.
        tvRight.setEnabled(false);
        ArrayList<RequestBindEntity> params = new ArrayList<>();
        // The phone number comes from the SP_USER preferences and is empty if it was never stored.
        params.add(new RequestBindEntity(cid, SPUtils.getInstance("SP_USER").getString("SP_PHONE"), pics[0], pics[1], pics[2], pics[3]));
        HttpEntity entity = new HttpEntity("carInfoCls", "zszdTwoStep", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseBindEntity bean = GsonWrapper.instanceOf().parseJson(result, ResponseBindEntity.class);
                // Success needs a non-null parsed body with code "1" and status 0; anything else
                // shows the failure toast.
                if (bean != null && "1".equals(bean.code) && bean.status == 0) {
                    ToastUtils.ToastShort(mContext, "绑定成功");
                    finish();
                } else {
                    ToastUtils.ToastShort(mContext, "绑定失败");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "网络连接失败,请稍后重试");
            }

            @Override
            public void onFinish(int what) {
                // Enables the submit button again and hides the progress dialog started in
                // onStart.
                tvRight.setEnabled(true);
                stopMyDialog();
            }
        });
    }

    public static void toThis(Context context, int cid) {
        Intent intent = new Intent(context, BindActivity.class);
        intent.putExtra("INTENT_EXTRA_ID", cid);
        context.startActivity(intent);
    }
}
