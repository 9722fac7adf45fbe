/*
 * Home map screen that shows the selected vehicle on an AMap map, lets the user pick a vehicle,
 * arm or disarm it on the server, follow its position every 10 seconds, and load a time-bounded
 * track drawn either as a textured polyline or as one marker per point. The selected device id,
 * name and armed flag live in fields and are mirrored into the "SP_USER" preferences, so they
 * survive restarts and are restored in initData. Server calls go through the inherited request
 * method, and each response listener branches on the integer "what" it was started with: 1 is a
 * one-off position or action with a progress dialog, 2 is the device refresh run on every resume,
 * 3 is a follow poll, and 4 loads the device list for the picker dialog. The fragment is also a
 * TraceListener, and its track-correction callbacks update the TraceOverlay stored under the
 * matching line ID in mOverlayList.
 */
package com.manager.electrombilemanager.project;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.aigestudio.datepicker.YearAndMonthListener;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceOverlay;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseFragment;
import com.manager.electrombilemanager.listener.HMSWheelListener;
import com.manager.electrombilemanager.project.entity.request.RequestCurrentDevicePositionEntity;
import com.manager.electrombilemanager.project.entity.request.RequestDeviceRecordEntity;
import com.manager.electrombilemanager.project.entity.request.RequestSafeEntity;
import com.manager.electrombilemanager.project.entity.request.ReuqestMyDevicesEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseCurrentDevicePostionEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseDeviceRecordEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMsgAndStatusEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMyDevicesEntity;
import com.manager.electrombilemanager.utils.AMapUtil;
import com.manager.electrombilemanager.utils.DateUtils;
import com.manager.electrombilemanager.utils.DevicesUtils;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.NumberUtils;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.TimeUtils;
import com.manager.electrombilemanager.utils.ToastUtils;
import com.manager.electrombilemanager.view.BanSlideViewPager;
import com.manager.electrombilemanager.view.HMSWheelView;
import com.manager.electrombilemanager.view.dialog.HomeDeviceDialog;
import com.yanzhenjie.nohttp.Priority;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

/**
 * 类描述：主页地图模块
 */

public class HomeMapFragment extends BaseFragment implements TraceListener {

    //地图控制
    @BindView(R.id.map)
    TextureMapView map;
    //当前设备名称
    @BindView(R.id.tv_title)
    TextView tvTitle;
    //设防/不设防模式
    @BindView(R.id.iv_save)
    ImageView ivSave;
    @BindView(R.id.tv_save)
    TextView tvSave;
    //轨迹方式：覆盖物/连线
    @BindView(R.id.iv_map_mode)
    ImageView ivMapMode;
    //时间选择布局
    @BindView(R.id.ll_filter_time)
    LinearLayout llFilterTime;
    /////////////时间选择部分
    //开始时间
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    //结束时间
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    /**
     * Confirm button of the time filter panel; its click stops following, hides the panel and
     * requests the track for the chosen range.
     */
    @BindView(R.id.tv_ok)
    TextView tvOk;
    /**
     * Armed state of the current device. It starts from SP_CURRENTDEVICEISSAVE and is replaced by
     * device selection, by the resume refresh (what 2) and by a successful requestSafe;
     * setSaveStatus renders it.
     */
    boolean isSave;
    /**
     * Cached device list, replaced on every successful requestUserDevices. When it is non-empty
     * the list button shows the dialog from it without another request.
     */
    public List<ResponseMyDevicesEntity.PayloadBean> mDeviceDatas = new ArrayList<>();
    private AMap mAMap;
    private UiSettings mUiSettings;
    private LBSTraceClient mTraceClient;
    /**
     * Fixed key for the single track overlay in mOverlayList. addMulMarker2Map removes the overlay
     * stored under it, and the TraceListener callbacks act only on line IDs that are keys of that
     * map.
     */
    private int mSequenceLineID = 1000;
    /**
     * Track points after AMapUtil.GPS2AMap conversion, in server order. addPolyLine2Map joins them
     * and centres the camera on element 0. They are cleared before each successful track load is
     * refilled.
     */
    ArrayList<LatLng> mDeviceRecord = new ArrayList<>();
    /**
     * Track points exactly as received from the server, before conversion to map coordinates.
     */
    ArrayList<LatLng> mDeviceRecordGps = new ArrayList<>();
    /**
     * One TraceLocation per received track point, carrying position, speed, bearing and timestamp.
     */
    List<TraceLocation> traceLocationList = new ArrayList<>();
    /**
     * Marker options for every track point, built once per track load so switching between line
     * and marker mode needs no new request.
     */
    ArrayList<MarkerOptions> mDeviceRecordPositions = new ArrayList<>();
    /**
     * True while the track is shown as a polyline. The map-mode click draws the other mode and
     * then flips this flag.
     */
    boolean isLine = true;
    /**
     * Cancel sign attached to every position request, so starting a new poll, stopping follow,
     * confirming a track query or destroying the fragment can drop a pending one.
     */
    public static final String REQUESTDEVICEPOSITIONCANCELSIGN = "REQUESTDEVICEPOSITIONCANCELSIGN";
    /**
     * Cancel sign of the track request; onDestroy uses it to drop a query still in flight.
     */
    public static final String REQUESTRECORDLINECANCELSIGN = "REQUESTRECORDLINECANCELSIGN";
    /**
     * Message code of the follow poll; it only has to be distinct among the messages this Handler
     * receives.
     */
    public static final int FOLLOWDEVICEMSGWHAT = 0X44C;
    /**
     * Drives the follow loop: each FOLLOWDEVICEMSGWHAT message starts a position request with what
     * 3, and a successful response posts the next message, so polls repeat while responses
     * succeed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOLLOWDEVICEMSGWHAT:
                    requestCurrentDevicePosition(3);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Whether follow mode is on. The ll_follow click toggles it, and the tv_ok click forces it off
     * before loading a track.
     */
    boolean isFollow = false;
    ///////追踪相关
    private ConcurrentMap<Integer, TraceOverlay> mOverlayList = new ConcurrentHashMap<Integer, TraceOverlay>();
    /**
     * Vehicle picker, created in initContentView; its selection callback is attached in
     * initListener.
     */
    HomeDeviceDialog dialog;
    /**
     * Id of the selected device, sent with position, track and arming requests; empty means no
     * vehicle has been chosen yet.
     */
    String currentDeviceId;
    String currentDeviceName;
    /**
     * Marker tapped last, kept so a tap on empty map can hide its info window.
     */
    Marker clickMarker;
    /**
     * Read from SP_PHONE in initData and sent as the only parameter of the device list request.
     */
    String phone;
    /**
     * Start of the track range, built by showDate as year-month-day hour:minute:second; it is
     * emptied as soon as a track request starts.
     */
    String startTime;
    String endTime;
    @BindView(R.id.iv_follow)
    ImageView ivFollow;
    @BindView(R.id.tv_follow)
    TextView tvFollow;
    @BindView(R.id.rl_status_bar)
    RelativeLayout rlStatusBar;

    /**
     * The map view receives the saved state first, and initMap() then reads the AMap from it and
     * configures it.
     */
    @Override
    protected void initMap(Bundle savedInstanceState) {
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        map.onCreate(savedInstanceState);
        initMap();
    }

    @Override
    public void initContentView(View viewContent) {
        // The picker dialog must exist before initListener attaches its device callback.
        dialog = new HomeDeviceDialog(mContext);
    }

    /**
     * Restores the last selection from SP_USER. With a stored id the vehicle position is requested
     * at once with what 1, so a progress dialog shows and a failure falls back to the user's own
     * location.
     */
    @Override
    public void initData() {
        currentDeviceId = SPUtils.getInstance("SP_USER")
                .getString("SP_CURRENTDEVICEID");
        currentDeviceName = SPUtils.getInstance("SP_USER")
                .getString("SP_CURRENTDEVICENAME");
        isSave = SPUtils.getInstance("SP_USER")
                .getBoolean("SP_CURRENTDEVICEISSAVE");
        if (!TextUtils.isEmpty(currentDeviceId)) {
            //有选择的设备，需要进行设备的位置获取及相关操作
            requestCurrentDevicePosition(1);
        }
        if (!TextUtils.isEmpty(currentDeviceName)) {
            tvTitle.setText(currentDeviceName);
        } else {
            // Without a stored vehicle name the title shows the text for the user's current
            // location.
            tvTitle.setText("当前位置");
        }
        setSaveStatus();
        phone = SPUtils.getInstance("SP_USER").getString("SP_PHONE");
    }

    /**
     * Renders isSave as label and icon. It returns early when either bound view is null because it
     * is also called from request callbacks and dialog listeners.
     */
    private void setSaveStatus() {
        if (tvSave == null || ivSave == null) {
            return;
        }
        if (isSave) {
            tvSave.setText("已设防");
            ivSave.setImageResource(R.drawable.icon_home_save);
        } else {
            tvSave.setText("未设防");
            ivSave.setImageResource(R.drawable.icon_home_save_open);
        }
    }

    /**
     * 根据设备获取点位
     * what为3时是追踪设备，成功后每10秒重新请求
     */
    private void requestCurrentDevicePosition(int what) {
        // The map-mode toggle belongs to a loaded track; showing a vehicle position clears the
        // map, so the toggle is hidden first.
        if (ivMapMode != null) {
            ivMapMode.setVisibility(View.GONE);
        }
        // Only follow polls cancel the previous position request, so a new poll does not run
        // alongside an older one still pending.
        if (what == 3) {
            requestQueueWrapper.cancelBySign(REQUESTDEVICEPOSITIONCANCELSIGN);
        }
        ArrayList<RequestCurrentDevicePositionEntity> params = new ArrayList<>();
        params.add(new RequestCurrentDevicePositionEntity(currentDeviceId));
        // The request names a server class and method ("routeCls", "getZbByCid") and carries the
        // device id as its only parameter.
        HttpEntity entity = new HttpEntity("routeCls", "getZbByCid", params);
        request(what, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                // Only the one-off request (what 1) shows the progress dialog; follow polls run
                // without one.
                if (what == 1) {
                    startMyDialog();
                }
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseCurrentDevicePostionEntity entity = GsonWrapper.instanceOf()
                        .parseJson(result, ResponseCurrentDevicePostionEntity.class);
                // A response counts as a success only when it parses, code is "1", status is 0 and
                // the payload is not empty; anything else is passed on to onFailed. Only the first
                // payload entry is drawn.
                if (entity != null && "1".equals(entity.code) && entity.status == 0
                        && entity.payload.size() > 0) {
                    ResponseCurrentDevicePostionEntity.PayloadBean bean = entity.payload.get(0);
                    //先清除地图已有的覆盖物
                    mAMap.clear();
                    //绘制点位
                    LatLng center = new LatLng(Double.valueOf(bean.lat),
                            Double.valueOf(bean.lng));
                    // The server reports GPS coordinates, so the point is converted before the
                    // camera and the marker use it.
                    center = AMapUtil.GPS2AMap(mContext, center);
                    // CameraPosition takes target, zoom, tilt and bearing, here zoom 17 with 30
                    // degrees of tilt and 30 degrees of bearing.
                    mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(center,
                            17, 30, 30)));
                    // The info window shows "时间" as title and the report time as snippet when the
                    // marker is tapped.
                    MarkerOptions markerOption = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car))
                            .title("时间").snippet(bean.time).position(center)
                            .draggable(true);
                    mAMap.addMarker(markerOption);
                    // Only follow mode schedules the next poll, 10 * 1000 = 10000 ms later. A
                    // failed or rejected poll posts nothing, so polling pauses until follow is
                    // pressed again.
                    if (3 == what) {
                        //每10秒刷新一次
                        mHandler.sendEmptyMessageDelayed(FOLLOWDEVICEMSGWHAT, 10 * 1000);
                    }
                } else {
                    // Rejected responses are sent through the same failure path as network errors.
                    onFailed(what, new Exception());
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                // Only a one-off request reacts to failure: it shows a toast and turns on the
                // user's own location layer without its button, fetching the AMap first if it is
                // still null.
                if (what == 1) {
                    ToastUtils.ToastShort(mContext, "请求车辆位置失败，请重新选择车辆");
                    if (map != null) {
                        if (mAMap == null) {
                            mAMap = map.getMap();
                        }
                        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
                        mAMap.setMyLocationEnabled(true);
                    }
                }
            }

            @Override
            public void onFinish(int what) {
                // Closes the progress dialog that onStart opened for what 1.
                if (what == 1) {
                    stopMyDialog();
                }
            }
        }, Priority.HIGHEST, REQUESTDEVICEPOSITIONCANCELSIGN);
    }

    /**
     * Applies the base map settings at once and defers UI settings until the map reports that it
     * has loaded.
     */
    private void initMap() {
        initMapController();

        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                mAMap.showIndoorMap(true);
                initMapSetting();
            }
        });
        // Tapping a marker toggles its info window and remembers the marker. Returning true marks
        // the event as handled, so AMap's own marker click behaviour does not run.
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                clickMarker = marker;
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                } else {
                    marker.showInfoWindow();
                }
                return true;
            }
        });
        // A tap on the map hides the info window of the last tapped marker, if it is still
        // showing.
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (clickMarker != null && clickMarker.isInfoWindowShown()) {
                    clickMarker.hideInfoWindow();
                }
            }
        });
    }

    /**
     * Show and hide through fragment transactions do not trigger onPause or onResume, so the map
     * view is paused and hidden here as well, and resumed when shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //隐藏时暂停地图的绘制，显示时恢复
        if (hidden) {
            map.onPause();
            map.setVisibility(View.INVISIBLE);
        } else {
            map.onResume();
            map.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the AMap once and turns on traffic, the normal map type and 3D buildings.
     * newLatLngZoom then sets both the fixed default centre and zoom 17, overriding the plain
     * zoomTo before it.
     */
    private void initMapController() {
        if (mAMap == null) {
            mAMap = map.getMap();
        }
        mAMap.setTrafficEnabled(true);
        //地图类型为自带普通模式
        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
        //显示3D楼块效果
        mAMap.showBuildings(true);
        //缩放级别
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        //默认中心点
        LatLng latLng = new LatLng(34.663041, 112.434468);
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    /**
     * Shows the scale bar and compass and hides the zoom buttons. The user's location layer is
     * enabled only when no vehicle is selected, with its button hidden.
     */
    private void initMapSetting() {
        mUiSettings = mAMap.getUiSettings();
        // 设置地图的比例尺是否显示
        mUiSettings.setScaleControlsEnabled(true);
        // 设置地图的缩放按钮是否显示
        mUiSettings.setZoomControlsEnabled(false);
        // 设置指南针按钮是否显示
        mUiSettings.setCompassEnabled(true);
        // 设置logo显示的位置
        mUiSettings.setLogoPosition(2);
        if (TextUtils.isEmpty(currentDeviceId)) {
            mUiSettings.setMyLocationButtonEnabled(false);
            mAMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_home_map;
    }

    /**
     * Choosing a vehicle hides the user's location, updates title, id and armed state, saves name,
     * id, cid and armed flag to SP_USER, and then requests the vehicle position with what 1.
     */
    @Override
    public void initListener() {
        //车辆选择
        dialog.setDeviceClickListener(new HomeDeviceDialog.DeviceClickListener() {
            @Override
            public void onclick(ResponseMyDevicesEntity.PayloadBean bean) {
                //隐藏我的位置
                if (mAMap != null) {
                    mAMap.setMyLocationEnabled(false);
                }
                currentDeviceName = bean.cph;
                if (tvTitle != null) {
                    tvTitle.setText(currentDeviceName);
                }
                currentDeviceId = bean.deviceid;
                // The armed flag comes from the bean's sfzt field and drives setSaveStatus.
                isSave = bean.sfzt;
                setSaveStatus();
                SPUtils.getInstance("SP_USER")
                        .put("SP_CURRENTDEVICENAME", currentDeviceName);
                SPUtils.getInstance("SP_USER")
                        .put("SP_CURRENTDEVICEID", currentDeviceId);
                // SP_CURRENTCID is only written here; nothing in this class reads it.
                SPUtils.getInstance("SP_USER").put("SP_CURRENTCID", bean.cid);
                SPUtils.getInstance("SP_USER")
                        .put("SP_CURRENTDEVICEISSAVE", bean.sfzt);
                requestCurrentDevicePosition(1);
            }
        });
    }

    /**
     * ButterKnife routes clicks of all the listed views to this method, which branches on the view
     * id.
     */
    @OnClick({R.id.ll_bike_record, R.id.iv_bike_list, R.id.iv_map_mode,
            R.id.ll_save, R.id.tv_start_time, R.id.tv_end_time, R.id.tv_ok, R.id.ll_follow})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_follow:
                // Following needs a selected vehicle; without one only a toast is shown and
                // isFollow stays unchanged.
                if (TextUtils.isEmpty(currentDeviceId)) {
                    ToastUtils.ToastShort(mContext, "您还未选择车辆进行追踪");
                } else {
                    // Stopping removes the queued poll and cancels the pending request; both are
                    // needed, because a response arriving later would otherwise post a new poll.
                    if (isFollow) {
                        mHandler.removeMessages(FOLLOWDEVICEMSGWHAT);
                        requestQueueWrapper.cancelBySign(REQUESTDEVICEPOSITIONCANCELSIGN);
                        tvFollow.setText("开始追踪");
                        ivFollow.setImageResource(R.drawable.icon_home_start);
                    } else {
                        requestCurrentDevicePosition(3);
                        tvFollow.setText("停止追踪");
                        ivFollow.setImageResource(R.drawable.icon_home_pause);
                    }
                    // The flag is flipped after the branch, so it always holds the new state.
                    isFollow = !isFollow;
                }
                break;
            case R.id.ll_bike_record:
                // Toggles the time filter panel between VISIBLE and GONE.
                llFilterTime
                        .setVisibility(llFilterTime.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.iv_bike_list:
                // A cached list opens the dialog at once; otherwise the list is fetched with what
                // 4, which opens the dialog on success.
                if (mDeviceDatas.size() > 0) {
                    dialog.setDatas(mDeviceDatas);
                    dialog.setUI();
                    dialog.show();
                } else {
                    requestUserDevices(phone, 4);
                }
                break;
            case R.id.iv_map_mode:
                // isLine true means the polyline is showing, so the click draws markers. Each icon
                // shows the mode the next click switches to.
                if (isLine) {
                    ivMapMode.setImageResource(R.drawable.icon_home_polyline);
                    addMulMarker2Map();
                } else {
                    ivMapMode.setImageResource(R.drawable.icon_home_position);
                    addPolyLine2Map();
                }
                isLine = !isLine;
                break;
            case R.id.ll_save:
                // Disarming needs confirmation; onAny dismisses the dialog for every button and
                // calls requestSafe only for the positive one. Arming is sent without asking.
                if (isSave) {
                    new MaterialDialog.Builder(mContext)
                            .title("提示")
                            .content("您确定取消设防，取消设防后您将不会收到您的车辆的信息？")
                            .positiveText("确定")
                            .positiveColorRes(R.color.main_color)
                            .negativeText("取消")
                            .negativeColorRes(R.color.Three3).onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            if (which == DialogAction.POSITIVE) {
                                requestSafe();
                            }
                        }
                    })
                            .show();
                } else {
                    requestSafe();
                }
                break;
            case R.id.tv_start_time:
                // true edits the start time, false the end time.
                showDate(true);
                break;
            case R.id.tv_end_time:
                showDate(false);
                break;
            case R.id.tv_ok:
                // Follow is stopped completely first (queued poll, pending request, flag and
                // label), because a later poll would clear the map and erase the drawn track.
                mHandler.removeMessages(FOLLOWDEVICEMSGWHAT);
                requestQueueWrapper.cancelBySign(REQUESTDEVICEPOSITIONCANCELSIGN);
                isFollow = false;
                tvFollow.setText("开始追踪");
                ivFollow.setImageResource(R.drawable.icon_home_start);
                llFilterTime.setVisibility(View.GONE);
                requestTimesDeviceRecord();
                break;
        }
    }

    /**
     * 请求车辆轨迹
     */
    private void requestTimesDeviceRecord() {
        // Checks run in order: vehicle, start time, end time. The first missing value shows a
        // toast and no request is sent.
        if (TextUtils.isEmpty(currentDeviceId)) {
            ToastUtils.ToastShort(mContext, "请先选择车辆");
        } else if (TextUtils.isEmpty(startTime)) {
            ToastUtils.ToastShort(mContext, "请选择开始时间");
        } else if (TextUtils.isEmpty(endTime)) {
            ToastUtils.ToastShort(mContext, "请选择结束时间");
        } else {
            ArrayList<RequestDeviceRecordEntity> params = new ArrayList<>();
            params.add(new RequestDeviceRecordEntity(currentDeviceId, startTime, endTime));
            HttpEntity entity = new HttpEntity("routeCls", "getRouteByCid", params);
            // Uses what 1 and the track cancel sign; this call passes no priority.
            request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
                @Override
                public void onStart(int what) {
                    startMyDialog();
                    // The pickers are reset as soon as the request starts, so every query needs
                    // both times chosen again, whatever the result.
                    tvStartTime.setText("选择开始时间");
                    tvEndTime.setText("选择结束时间");
                    endTime = "";
                    startTime = "";
                }

                @Override
                public void onSucceed(int what, String result) {
                    L.Li(result);
                    ResponseDeviceRecordEntity entity = GsonWrapper.instanceOf()
                            .parseJson(result, ResponseDeviceRecordEntity.class);
                    // Same success rule as the position request: parsed, code "1", status 0 and a
                    // non-empty payload.
                    if (entity != null && "1".equals(entity.code) && entity.status == 0
                            && entity.payload.size() > 0) {
                        mDeviceRecord.clear();
                        mDeviceRecordPositions.clear();
                        for (int i = 0; i < entity.payload.size(); i++) {
                            ResponseDeviceRecordEntity.PayloadBean bean = entity.payload.get(i);
                            LatLng latLng = new LatLng(Double.valueOf(bean.lat),
                                    Double.valueOf(bean.lng));
                            TraceLocation traceLocation = new TraceLocation();
                            traceLocation.setLatitude(NumberUtils.S2D(bean.lat));
                            traceLocation.setLongitude(NumberUtils.S2D(bean.lng));
                            traceLocation.setSpeed(NumberUtils.S2F(bean.speed));
                            traceLocation.setBearing(NumberUtils.S2F(bean.bear));
                            // The point's time string is turned into a timestamp for the
                            // TraceLocation by TimeUtils.getTimeStamp.
                            traceLocation.setTime(TimeUtils.getTimeStamp(bean.time));
                            traceLocationList.add(traceLocation);
                            mDeviceRecordGps.add(latLng);
                            // The map lists and markers use the converted point, while the raw one
                            // was stored just above.
                            latLng = AMapUtil.GPS2AMap(mContext, latLng);
                            mDeviceRecord.add(latLng);
                            int imgRes = 0;
                            // The first point gets the start icon and the last the end icon, the
                            // rest the plain position icon. With 3 points: start, position, end.
                            // With a single point the i==0 test wins, so it gets only the start
                            // icon.
                            if(i==0){
                                imgRes = R.drawable.icon_map_start;
                            }else if(i==entity.payload.size()-1){
                                imgRes = R.drawable.icon_map_end;
                            }else{
                                imgRes = R.drawable.icon_map_position;
                            }
                            MarkerOptions markerOption = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(imgRes)).title("时间")
                                    .snippet(bean.time).position(latLng).draggable(true);
                            mDeviceRecordPositions.add(markerOption);
                        }
                        // The map-mode toggle becomes visible only after a track loads;
                        // requestCurrentDevicePosition hides it again.
                        ivMapMode.setVisibility(View.VISIBLE);
                        // A new track is always drawn as a line. The icon shows the mode a tap
                        // will switch to.
                        ivMapMode.setImageResource(R.drawable.icon_home_position);
                        isLine = true;
                        addPolyLine2Map();
                    } else {
                        // A rejected or empty response and a network failure show the same "no
                        // track in this period" toast.
                        ToastUtils.ToastShort(mContext, "本时间段，您没有移动轨迹");
                    }
                }

                @Override
                public void onFailed(int what, Exception e) {
                    ToastUtils.ToastShort(mContext, "本时间段，您没有移动轨迹");
                }

                @Override
                public void onFinish(int what) {
                    stopMyDialog();
                }
            }, REQUESTRECORDLINECANCELSIGN);
        }
    }

    private void traceGrasp() {
        if (map == null) {
            return;
        }
        if (mAMap == null) {
            mAMap = map.getMap();
        }
        mAMap.clear();
        TraceOverlay traceOverlay = new TraceOverlay(mAMap);
        mOverlayList.put(mSequenceLineID, traceOverlay);
        traceOverlay.setProperCamera(mDeviceRecordGps);
        mTraceClient = new LBSTraceClient(getActivity().getApplication());
        startMyDialog();
        mTraceClient.queryProcessedTrace(mSequenceLineID, traceLocationList, 2, this);
    }

    /**
     * Marker mode: removes the stored trace overlay if present, clears the map and adds one marker
     * per track point. The camera stays where it is.
     */
    private void addMulMarker2Map() {
        if (map == null) {
            return;
        }
        if (mAMap == null) {
            mAMap = map.getMap();
        }
        if (mOverlayList.containsKey(mSequenceLineID)) {
            mOverlayList.get(mSequenceLineID).remove();
            mOverlayList.clear();
        }
        mAMap.clear();
        for (int i = 0; i < mDeviceRecordPositions.size(); i++) {
            mAMap.addMarker(mDeviceRecordPositions.get(i));
        }

    }

    /**
     * Line mode: clears the map, centres on the first converted point, adds start and end markers
     * and joins all points in one polyline. With one point, index 0 and size()-1 are the same, so
     * that marker is added twice.
     */
    private void addPolyLine2Map() {
        if (map == null) {
            return;
        }
        if (mAMap == null) {
            mAMap = map.getMap();
        }
        mAMap.clear();
        //设置中心点位置
        mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mDeviceRecord.get(0),
                17, 30, 30)));
        //添加起点和终点的覆盖物
        if(mDeviceRecordPositions.size()!=0){
            mAMap.addMarker(mDeviceRecordPositions.get(0));
            mAMap.addMarker(mDeviceRecordPositions.get(mDeviceRecordPositions.size()-1));
        }
        //添加路线
        PolylineOptions options = new PolylineOptions();
        // Line width in pixels; the custom texture below is drawn along it.
        options.width(26);
        for (int i = 0; i < mDeviceRecord.size(); i++) {
            options.add(mDeviceRecord.get(i));
        }
        options.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.custtexture));
        mAMap.addPolyline(options);
    }

    /**
     * 请求我的车辆
     *
     * @param phone
     */
    private void requestUserDevices(String phone, int what) {
        ArrayList<ReuqestMyDevicesEntity> params = new ArrayList<>();
        params.add(new ReuqestMyDevicesEntity(phone));
        HttpEntity entity = new HttpEntity("userCls", "getCarsByPhone", params);
        request(what, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseMyDevicesEntity entity = GsonWrapper.instanceOf()
                        .parseJson(result, ResponseMyDevicesEntity.class);
                if (entity != null && entity.status == 0 && entity.payload.size() > 0) {
                    mDeviceDatas.clear();
                    mDeviceDatas.addAll(entity.payload);
                    // what 4 (list button) only shows the picker. Any other what syncs the current
                    // vehicle and may select a default.
                    if (what == 4) {
                        dialog.setDatas(mDeviceDatas);
                        dialog.setUI();
                        dialog.show();
                    } else {
                        // On the resume refresh (what 2) the armed flag of the current vehicle is
                        // taken from the server list; the first matching deviceid wins and is
                        // saved.
                        if (what == 2) {
                            for (int i = 0; i < mDeviceDatas.size(); i++) {
                                ResponseMyDevicesEntity.PayloadBean deviceBean = mDeviceDatas.get(i);
                                if (!TextUtils.isEmpty(deviceBean.deviceid) && deviceBean.deviceid.equals(currentDeviceId)) {
                                    isSave = deviceBean.sfzt;
                                    setSaveStatus();
                                    SPUtils.getInstance("SP_USER")
                                            .put("SP_CURRENTDEVICEISSAVE", isSave);
                                    break;
                                }
                            }
                        }
                        //初始化后，第一次点中默认的设备
                        if (TextUtils.isEmpty(currentDeviceId)) {
                            //隐藏我的位置，初始化是显示车辆位置
                            if (mAMap != null) {
                                mAMap.getUiSettings().setMyLocationButtonEnabled(false);
                                mAMap.setMyLocationEnabled(false);
                            }
                            currentDeviceName = entity.payload.get(0).cph;
                            if (tvTitle != null) {
                                tvTitle.setText(currentDeviceName);
                            }
                            currentDeviceId = entity.payload.get(0).deviceid;
                            isSave = entity.payload.get(0).sfzt;
                            setSaveStatus();
                            SPUtils.getInstance("SP_USER")
                                    .put("SP_CURRENTDEVICENAME", currentDeviceName);
                            SPUtils.getInstance("SP_USER")
                                    .put("SP_CURRENTDEVICEID", currentDeviceId);
                            SPUtils.getInstance("SP_USER")
                                    .put("SP_CURRENTDEVICEISSAVE", entity.payload.get(0).sfzt);
                            SPUtils.getInstance("SP_USER")
                                    .put("SP_CURRENTCID", entity.payload.get(0).cid);
                            requestCurrentDevicePosition(1);
                        }
                    }
                } else {
                    // Rejected responses go to onFailed, which shows a toast only for what 4.
                    onFailed(what, new Exception());
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                if (what == 4) {
                    ToastUtils.ToastShort(mContext, "请求车辆失败");
                }
            }

            @Override
            public void onFinish(int what) {
                // Every what opens the progress dialog in onStart, the resume refresh included, so
                // every what closes it here.
                stopMyDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The follow poll is removed and this screen's requests are cancelled before teardown, so
        // no callback touches the map after map.onDestroy().
        mHandler.removeMessages(FOLLOWDEVICEMSGWHAT);
        requestQueueWrapper.cancelBySign(REQUESTDEVICEPOSITIONCANCELSIGN);
        requestQueueWrapper.cancelBySign(REQUESTRECORDLINECANCELSIGN);
        super.onDestroy();
        if (map != null) {
            map.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the device list with what 2, which syncs the armed flag and
        // selects a default vehicle if none is chosen.
        requestUserDevices(phone, 2);
        //在activity执行onResume时执行mMapView.onResume (), 重新绘制加载地图
        if (map != null) {
            map.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        if (map != null) {
            map.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        if (map != null) {
            map.onSaveInstanceState(outState);
        }
    }

    /**
     * Opens a bottom sheet, 60% of screen height, with a two-page pager: a month calendar for the
     * date and a wheel for hours, minutes and seconds. Both pages write into small labels, and
     * confirm joins the labels into one time string, validates it and stores it as start or end
     * time.
     */
    private void showDate(final boolean isStart) {
        final Dialog dateDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_home_data, null);
        final BanSlideViewPager vp_content = (BanSlideViewPager) view.findViewById(R.id.vp_content);
        // The date and time header tabs switch the pager page and move the indicator under the
        // active tab.
        view.findViewById(R.id.rl_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.view_date).setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_time).setVisibility(View.INVISIBLE);
                vp_content.setCurrentItem(0);
            }
        });
        view.findViewById(R.id.rl_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.view_date).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.view_time).setVisibility(View.VISIBLE);
                vp_content.setCurrentItem(1);
            }
        });
        final TextView tv_year = (TextView) view.findViewById(R.id.tv_year);
        final TextView tv_month = (TextView) view.findViewById(R.id.tv_month);
        final TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
        final TextView tv_hour = (TextView) view.findViewById(R.id.tv_hour);
        final TextView tv_min = (TextView) view.findViewById(R.id.tv_min);
        final String today;
        // The day is padded to two digits, so day 7 becomes "07" and day 15 stays "15", matching
        // what the date picker writes later.
        if (Calendar.getInstance().get(Calendar.DATE) < 10) {
            today = "0" + Calendar.getInstance().get(Calendar.DATE);
        } else {
            today = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
        }
        tv_day.setText(today);
        final TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String day = tv_day.getText().toString().trim();
                // A day label of "0" counts as no date chosen, and the dialog stays open.
                if ("0".equals(day)) {
                    ToastUtils.ToastShort(mContext, "请选择日期");
                    return;
                } else {
                    // The labels already carry their separators (year and month end in "-", hour
                    // and minute in ":"), so plain concatenation with one space gives
                    // year-month-day hour:minute:second.
                    StringBuffer sb = new StringBuffer();
                    sb.append(tv_year.getText().toString().trim());
                    sb.append(tv_month.getText().toString().trim());
                    sb.append(tv_day.getText().toString().trim());
                    sb.append(" ");
                    sb.append(tv_hour.getText().toString().trim());
                    sb.append(tv_min.getText().toString().trim());
                    sb.append(tv_second.getText().toString().trim());
                    if (isStart) {
                        // A start time later than now is rejected. When an end time is already
                        // set, the start must also pass DateUtils.isThan against it and lie on the
                        // same day.
                        if (DateUtils.isThanToday(sb.toString())) {
                            ToastUtils.ToastShort(mContext, "开始时间不能大于当前时间");
                            return;
                        }
                        // This local shadows the field; the field is assigned only through
                        // HomeMapFragment.this once every check has passed.
                        String startTime = sb.toString();
                        if (!TextUtils.isEmpty(endTime)) {
                            if (!DateUtils.isThan(startTime, endTime)) {
                                ToastUtils.ToastShort(mContext, "开始时间必须小于结束时间");
                                return;
                            }
                            if (!DateUtils.isSameDay(startTime, endTime)) {
                                ToastUtils.ToastShort(mContext, "开始时间与结束时间必须为同一天");
                                return;
                            }
                        }
                        HomeMapFragment.this.startTime = startTime;
                        tvStartTime.setText("开始时间：" + startTime);
                    } else {
                        // The local end time is checked against the field startTime, using the
                        // same future, order and same-day rules as the start branch.
                        String endTime = sb.toString();
                        if (DateUtils.isThanToday(sb.toString())) {
                            ToastUtils.ToastShort(mContext, "结束时间不能大约当前时间");
                            return;
                        }
                        if (!TextUtils.isEmpty(startTime)) {
                            if (!DateUtils.isThan(startTime, endTime)) {
                                ToastUtils.ToastShort(mContext, "结束时间必须大于开始时间");
                                return;
                            }
                            if (!DateUtils.isSameDay(startTime, endTime)) {
                                ToastUtils.ToastShort(mContext, "开始时间与结束时间必须为同一天");
                                return;
                            }
                        }
                        HomeMapFragment.this.endTime = endTime;
                        tvEndTime.setText("结束时间：" + endTime);
                    }
                    // The dialog closes only after a value has been accepted; each rejection above
                    // returns with it still open.
                    dateDialog.dismiss();
                }
            }
        });
        vp_content.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Two pages: 0 is the calendar, 1 the time wheel.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (position == 0) {
                    DatePicker picker = new DatePicker(mContext);
                    picker.setYearAndMonthListener(new YearAndMonthListener() {
                        @Override
                        public void onMonthChange(int month) {
                            // Month labels are padded to two digits and end in "-", e.g. 3 becomes
                            // "03-".
                            if (month < 10) {
                                tv_month.setText("0" + month + "-");
                            } else {
                                tv_month.setText(month + "-");
                            }
                        }

                        @Override
                        public void onYearChange(int year) {
                            tv_year.setText(year + "-");
                        }
                    });
                    // Calendar.MONTH counts from 0, so 1 is added to open the picker on the
                    // current month.
                    picker.setDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1);
                    picker.setTodayDisplay(false);
                    picker.setHolidayDisplay(false);
                    picker.setDeferredDisplay(false);
                    picker.setMode(DPMode.SINGLE);
                    picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
                        @Override
                        public void onDatePicked(String date) {
                            // The day is taken from the last "-" separated part of the picked date
                            // and padded to two digits. If it cannot be parsed, the previous day
                            // label is kept. Either way the pager moves on to the time page.
                            String[] split = date.split("-");
                            try {
                                Integer day = Integer.valueOf(split[split.length - 1]);
                                String dayS = "";
                                if (day < 10) {
                                    dayS = "0" + day;
                                } else {
                                    dayS = String.valueOf(day);
                                }
                                tv_day.setText(dayS);
                            } catch (Exception e) {
                                // 日期格式异常时保留原有的日
                            }
                            vp_content.setCurrentItem(1);
                            view.findViewById(R.id.view_date).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.view_time).setVisibility(View.VISIBLE);
                        }
                    });
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    container.addView(picker, params);
                    return picker;
                } else {
                    HMSWheelView wheelView = new HMSWheelView(mContext);
                    // Hour and minute labels get a trailing ":" and seconds none, matching the
                    // concatenation in the confirm handler.
                    wheelView.setHMSWheelListener(new HMSWheelListener() {
                        @Override
                        public void onHourChange(String hour) {
                            tv_hour.setText(hour + ":");
                        }

                        @Override
                        public void onMinChange(String min) {
                            tv_min.setText(min + ":");
                        }

                        @Override
                        public void onSecondChange(String second) {
                            tv_second.setText(second);
                        }
                    });
                    container.addView(wheelView);
                    return wheelView;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view that instantiateItem added to the container.
                container.removeView((View) object);
            }
        });
        dateDialog.setContentView(view);
        dateDialog.setCancelable(true);
        dateDialog.setCanceledOnTouchOutside(true);
        // Height is six tenths of the screen, e.g. 2000 px gives 1200 px, with the sheet anchored
        // to the bottom.
        dateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DevicesUtils.getScreenHeight(mContext) * 6 / 10);
        dateDialog.getWindow().setGravity(Gravity.BOTTOM);
        dateDialog.show();
    }

    /**
     * Track correction failed; only a log line is written and the progress dialog is closed.
     */
    @Override
    public void onRequestFailed(int lineID, String errorInfo) {
        L.Li("纠偏失败··=========================");
        stopMyDialog();
    }

    /**
     * Partial corrected segments are appended to the overlay for this line ID, with status 1
     * marking it as still in progress.
     */
    @Override
    public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {
        if (mOverlayList.containsKey(lineID)) {
            TraceOverlay overlay = mOverlayList.get(lineID);
            // 纠偏中
            overlay.setTraceStatus(1);
            overlay.add(segments);
        }
    }

    /**
     * Marks the overlay finished with status 2 and stores distance and waiting time. The progress
     * dialog closes even when the line ID is unknown.
     */
    @Override
    public void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingtime) {
        L.Li("纠偏完成=========================");
        if (mOverlayList.containsKey(lineID)) {
            TraceOverlay overlay = mOverlayList.get(lineID);
            // 纠偏完成
            overlay.setTraceStatus(2);
            overlay.setDistance(distance);
            overlay.setWaitTime(waitingtime);
        }
        stopMyDialog();
    }

    private void requestSafe() {
        // Reads a stored token from SP_APP; if it is empty a toast asks the user to reopen the app
        // and no request is sent.
        String deviceToken = SPUtils.getInstance("SP_APP").getString("");
        if (TextUtils.isEmpty(deviceToken)) {
            ToastUtils.ToastShort(mContext, "设防失败，请重新打开应用进行设防");
            return;
        }
        ArrayList<RequestSafeEntity> params = new ArrayList<>();
        // Requests the opposite of the current state, so isSave true asks the server to disarm.
        params.add(new RequestSafeEntity(currentDeviceId, deviceToken, !isSave));
        HttpEntity entity = new HttpEntity("carInfoCls", "setDefence", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                ResponseMsgAndStatusEntity entity = GsonWrapper.instanceOf()
                        .parseJson(result, ResponseMsgAndStatusEntity.class);
                if (entity != null) {
                    // Only code "1" with status 0 flips isSave, then renders and saves it; every
                    // other outcome leaves the state unchanged and shows a toast.
                    if ("1".equals(entity.code) && entity.status == 0) {
                        ToastUtils.ToastShort(mContext, "操作成功");
                        isSave = !isSave;
                        setSaveStatus();
                        SPUtils.getInstance("SP_USER")
                                .put("SP_CURRENTDEVICEISSAVE", isSave);
                    } else {
                        ToastUtils.ToastShort(mContext, "请求失败，请稍后重试");
                    }
                } else {
                    ToastUtils.ToastShort(mContext, "请求失败，请稍后重试");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "网络链接失败，请稍后重试");
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }
}
