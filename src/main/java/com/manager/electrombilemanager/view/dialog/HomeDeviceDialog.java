/*
 * Title-less dialog that lists the user's vehicles by their cph field in a RecyclerView; tapping
 * one reports it to the listener and closes the dialog. Callers set the data and the listener and
 * then call setUI. On the first call setUI inflates the layout and sizes the window to 80% of the
 * screen width; after that it only refreshes the list. The adapter reads mDatas on each bind, so a
 * list passed to setDatas appears after the next setUI.
 */
package com.manager.electrombilemanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.project.entity.response.ResponseMyDevicesEntity;
import com.manager.electrombilemanager.utils.DevicesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页车辆选择
 */
public class HomeDeviceDialog extends Dialog {

    List<ResponseMyDevicesEntity.PayloadBean> mDatas = new ArrayList<>();
    DeviceClickListener mListener;
    RecyclerView rvContent;

    public HomeDeviceDialog(Context context) {
        super(context);
        // The title feature must be requested before content is set, which setUI does later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setDeviceClickListener(DeviceClickListener listener) {
        mListener = listener;
    }

    public void setDatas(List<ResponseMyDevicesEntity.PayloadBean> datas) {
        // Replaces the list reference without refreshing; call setUI to redisplay.
        mDatas = datas;
    }

    public void setUI() {
        // rvContent doubles as the flag that the view has been built.
        if (rvContent == null) {
            setContentView(R.layout.dialog_home_device);
            // 80% of the screen width, e.g. 864px on a screen 1080px wide.
            getWindow().setLayout(DevicesUtils.getScreenWidth(getContext()) * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
            rvContent = (RecyclerView) findViewById(R.id.rv_content);
            rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
            rvContent.setAdapter(new DeviceAdapter());
        } else {
            rvContent.getAdapter().notifyDataSetChanged();
        }
    }

    public interface DeviceClickListener {
        void onclick(ResponseMyDevicesEntity.PayloadBean bean);
    }

    class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_device, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            final ResponseMyDevicesEntity.PayloadBean bean = mDatas.get(position);
            holder.tvDevice.setText(bean.cph);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onclick(bean);
                    // The listener runs before the dialog closes.
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class DeviceViewHolder extends RecyclerView.ViewHolder {
            TextView tvDevice;

            DeviceViewHolder(View itemView) {
                super(itemView);
                // The item layout's root view is cast directly, so it has to be a TextView.
                tvDevice = (TextView) itemView;
            }
        }
    }
}
