/*
 * Shows service points for a chosen city and area as markers on an AMap view, and opens a detail
 * sheet for a tapped point. A result from the city picker, or a tap on one of the three type
 * entries, stores city, area and serviceType and then calls requestService. A valid response
 * replaces mBusinessService, and parseData redraws the markers from it. Each marker's title holds
 * its index in mBusinessService, which onMarkerClick turns back into the entry that
 * showDetailDialog shows. The fragment forwards lifecycle calls to the map view, and initMap runs
 * map.onCreate before the map object is first taken.
 */
package com.manager.electrombilemanager.project;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseFragment;
import com.manager.electrombilemanager.project.entity.request.ReuqstDeviceServiceEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseServiceEntity;
import com.manager.electrombilemanager.project.map.SelectCityActivity;
import com.manager.electrombilemanager.project.service.InputServiceActivity;
import com.manager.electrombilemanager.utils.DevicesUtils;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

/**
 * 服务点Fragment
 */

public class BikeServiceFragment extends BaseFragment implements AMap.OnMarkerClickListener {

    @BindView(R.id.rl_status_bar)
    RelativeLayout rlStatusBar;
    @BindView(R.id.ll_select_city)
    LinearLayout llSelectCity;
    @BindView(R.id.map)
    TextureMapView map;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_telecom)
    TextView tvTelecom;
    @BindView(R.id.tv_repair)
    TextView tvRepair;
    @BindView(R.id.ll_service)
    LinearLayout llService;
    @BindView(R.id.ll_input_service)
    LinearLayout llInputService;

    /**
     * Points from the last valid response. Marker titles are indexes into this list, so it is
     * replaced only when a new set of markers is drawn from it. A failed request clears the map
     * but leaves the list as it was.
     */
    ArrayList<ResponseServiceEntity.PayloadBean> mBusinessService=new ArrayList<>();
    private AMap mAMap;
    /**
     * Set only from the city picker result. area is compared on each new result to decide whether
     * to reload, and an empty city keeps the type menu closed.
     */
    private String city,area;
    /**
     * Sent with every request and read by parseData to choose the marker icon. It stays 0 until a
     * type entry is tapped or a new city result resets it to 1.
     */
    int serviceType;//1=运营商网点 2=维修站 3=电动车经销商

    @Override
    public void initContentView(View viewContent) {
        // The entry for adding a service point is shown only when the stored SP_VOTE value equals
        // 1. Any other value, including a missing one read as the default, hides it.
        if(SPUtils.getInstance("SP_USER").getInt("SP_VOTE")==1){
            llInputService.setVisibility(View.VISIBLE);
        }else{
            llInputService.setVisibility(View.GONE);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_bike_service;
    }

    @Override
    protected void initMap(Bundle savedInstanceState) {
        // The TextureMapView must get onCreate with the saved state before getMap is used in
        // initMapController.
        map.onCreate(savedInstanceState);
        initMapController();
        // Indoor display and the UI controls are applied only after the map reports that it has
        // loaded.
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                mAMap.showIndoorMap(true);
                initMapSetting();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            map.onPause();
            map.setVisibility(View.INVISIBLE);
        }else{
            map.onResume();
            map.setVisibility(View.VISIBLE);
        }
    }

    private UiSettings mUiSettings;

    /**
     * The map object is fetched once and cached in mAMap. Later methods reuse it and fetch it
     * again only if it is still null.
     */
    private void initMapController() {
        if (mAMap == null) {
            mAMap = map.getMap();
        }
        mAMap.setTrafficEnabled(true);
        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
        mAMap.showBuildings(true);
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        LatLng latLng=new LatLng(34.663041,112.434468);
        // The fixed coordinate at zoom 17 is the starting view until markers are drawn.
        CameraUpdate cameraUpdate= CameraUpdateFactory.newLatLngZoom(latLng,17);
        mAMap.moveCamera(cameraUpdate);//地图移向定位点
        // Marker taps go to onMarkerClick, which relies on the index titles set in parseData.
        mAMap.setOnMarkerClickListener(this);
    }

    /**
     * 初始化地图参数
     */
    private void initMapSetting() {
        mUiSettings = mAMap.getUiSettings();
        //比例尺
        mUiSettings.setScaleControlsEnabled(true);
        //缩放按钮
        mUiSettings.setZoomControlsEnabled(false);
        //罗盘
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setLogoPosition(2);
        //自带的定位按钮
        mUiSettings.setMyLocationButtonEnabled(false);
        // The my-location layer is on only until parseData draws service markers, which turns it
        // off.
        mAMap.setMyLocationEnabled(true);
    }

    @Override
    @OnClick({R.id.ll_select_city, R.id.tv_title, R.id.tv_telecom, R.id.tv_dealer,R.id.tv_repair,R.id.ll_input_service})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_select_city:
                // The chosen city comes back through onActivityResult under request code 1001.
                SelectCityActivity.toThis4Result(getActivity(),1001);
                break;
            case R.id.tv_title:
                // Requests need a city and area, so the type menu cannot open until the picker has
                // returned one.
                if(TextUtils.isEmpty(city)){
                    ToastUtils.ToastShort(mContext,"请先选择城市");
                    return;
                }
                llService.setVisibility(llService.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
                break;
            case R.id.tv_telecom:
                // Each type entry closes the menu, records the type, shows its name as the title
                // and reloads points for the stored city and area.
                llService.setVisibility(View.GONE);
                serviceType=1;
                tvTitle.setText("运营商网点");
                requestService();
                break;
            case R.id.tv_repair:
                llService.setVisibility(View.GONE);
                serviceType=2;
                tvTitle.setText("维修站");
                requestService();
                break;
            case R.id.tv_dealer:
                llService.setVisibility(View.GONE);
                serviceType=3;
                tvTitle.setText("电动车经销商");
                requestService();
                break;
            case R.id.ll_input_service:
                // This opens the add-service screen without waiting for a result, so the map is
                // not reloaded on return.
                InputServiceActivity.toThis(mContext);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null)
            map.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null)
            map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (map != null)
            map.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map != null)
            map.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's own result code with data attached is handled. Cancelling the picker
        // leaves the current points in place.
        if(requestCode==1001&&resultCode==SelectCityActivity.resultCode&&data!=null){
             String city=data.getStringExtra("INTENT_EXTRA_CITY");
            String area=data.getStringExtra("INTENT_EXTRA_AREA");
            // Points reload only when the area changes. With area "A" stored, picking "A" again
            // does nothing, even in another city. Picking "B" resets the type to 1 and reloads.
            if(!area.equals(this.area)){
                serviceType=1;
                this.city=city;
                this.area=area;
                // The null checks let the city and area still be stored when the result arrives
                // while the views are not bound.
                if(tvCity!=null)
                tvCity.setText(city+" "+area);
                if(tvTitle!=null)
                tvTitle.setText("运营商网点");
                requestService();
            }

        }
    }

    /**
     * Sends one parameter object holding city, area and serviceType to the getService call. A
     * progress dialog stays up from onStart until onFinish.
     */
    private void requestService() {
        ArrayList<ReuqstDeviceServiceEntity> params=new ArrayList<>();
        params.add(new ReuqstDeviceServiceEntity(this.city,this.area,serviceType));
        HttpEntity entity=new HttpEntity("serviceCls","getService",params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseServiceEntity entity=GsonWrapper.instanceOf().parseJson(result,ResponseServiceEntity.class);
                // A response counts as valid only if code is "1", status is 0 and payload has at
                // least one point. An empty or malformed reply goes down the failure path.
                if(entity!=null&&"1".equals(entity.code)&&entity.status==0&&entity.payload.size()>0){
                    mBusinessService.clear();
                    mBusinessService.addAll(entity.payload);
                    parseData();
                }else{
                    // Reusing onFailed gives invalid data the same toast and map clearing as a
                    // network failure.
                    onFailed(what,new Exception("数据错误"));
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext,"该地区没有服务点");
                // Clearing removes the previous type's markers, so no stale points stay on screen
                // when nothing is found.
                if (map != null) {
                    if (mAMap == null) {
                        mAMap = map.getMap();
                    }
                    mAMap.clear();
                }
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }

    private void parseData() {
        if(map!=null){
            if (mAMap == null) {
                mAMap = map.getMap();
            }
            // The my-location layer is turned off so only service markers remain after the map is
            // cleared.
            mAMap.setMyLocationEnabled(false);
            mAMap.clear();
            int resId=0;
            // Picks the icon from serviceType: 1 gives the telecom marker, 2 the repair marker,
            // and any other value, such as 3 or 0, the dealer marker.
            if(serviceType==1){
                resId=R.drawable.icon_dianxin_marker;
            }else if(serviceType==2){
                resId=R.drawable.icon_fix_marker;
            }else{
                resId=R.drawable.icon_dealer_marker;
            }
            ArrayList<MarkerOptions> markerOptions=new ArrayList<>();
            // Each marker's title is the point's list index i. If entry 1 is skipped, entry 2
            // keeps title "2" and still opens its own details.
            for(int i=0;i<mBusinessService.size();i++){
                ResponseServiceEntity.PayloadBean bean=mBusinessService.get(i);
                // Latitude and longitude come back as strings. A point whose value is missing or
                // non-numeric is skipped, so the other markers still draw.
                LatLng center;
                try {
                    center = new LatLng(Double.valueOf(bean.lat), Double.valueOf(bean.lng));
                } catch (NumberFormatException | NullPointerException e) {
                    continue;
                }
                // The string title is what onMarkerClick parses back into a list position.
                MarkerOptions markerOption = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(resId))
                        .title(String.valueOf(i))
                        .position(center)
                        .draggable(true);
                markerOptions.add(markerOption);
            }
            mAMap.addMarkers(markerOptions,true);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Every marker drawn by parseData has a numeric title. Returning true marks the tap as
        // handled by this listener.
        int position=Integer.valueOf(marker.getTitle());
        showDetailDialog(position);
        return true;
    }

    private void showDetailDialog(int position) {
        // Shows the tapped point's name, address, contact and phone in a cancellable sheet at the
        // bottom of the screen.
        final Dialog dialog=new Dialog(getContext(), R.style.MaterialDialogSheet);
        View v =LayoutInflater.from(mContext).inflate(R.layout.dialog_servicedetail, null);
        // position comes from a marker title, so it indexes the same list the markers were built
        // from.
        ResponseServiceEntity.PayloadBean bean=mBusinessService.get(position);
        TextView tvName=(TextView)v.findViewById(R.id.tv_name);
        tvName.setText(bean.name);
        TextView tvAddress=(TextView)v.findViewById(R.id.tv_address);
        tvAddress.setText(bean.dz);
        TextView tvUser=(TextView)v.findViewById(R.id.tv_user);
        tvUser.setText(bean.lxr);
        TextView tvPhone=(TextView)v.findViewById(R.id.tv_phone);
        tvPhone.setText(bean.phone);
        dialog.setContentView(v);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The height is a third of the screen in integer pixels: 1920 gives 640, and 2000 gives
        // 666.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, DevicesUtils.getScreenHeight(mContext) * 1 / 3);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
