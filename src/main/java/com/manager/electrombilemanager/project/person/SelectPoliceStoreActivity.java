/*
 * Lets the user pick a city and then one of its areas, and hands both back to the calling screen
 * as an activity result. On start it asks the server for the city list of one fixed province. When
 * that succeeds it fills the left list and loads the areas of the first city at once. Tapping a
 * city reloads the right list for that city. Tapping an area returns the city and area, then
 * closes. The two lists and currentCity are shared between the network callbacks and both
 * adapters, which read them directly.
 */
package com.manager.electrombilemanager.project.person;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.RequestCityEntity;
import com.manager.electrombilemanager.project.entity.request.RequestPoliceEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseCityEntity;
import com.manager.electrombilemanager.project.entity.response.ResposnePoliceStoreEntity;
import com.manager.electrombilemanager.utils.L;

import java.util.ArrayList;
import java.util.List;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class SelectPoliceStoreActivity extends BaseActivity {

    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.rv_city) RecyclerView rvCity;
    @BindView(R.id.rv_content) RecyclerView rvContent;

    AreaAdapter mAreaAdapter;
    CityAdapter mCityAdapter;

    /**
     * Backs the left list, and CityAdapter reads it by position. It is only replaced in place by
     * clear and addAll, so the adapter and this field keep the same list.
     */
    ArrayList<String> mCityDatas = new ArrayList<>();
    List<String> mAreaDatas = new ArrayList<>();

    /**
     * The city whose areas are shown or being loaded. It is null until the city list first
     * arrives, and it is the city returned with the chosen area.
     */
    String currentCity;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        tvTitle.setText("选择分局");

        rvCity.setLayoutManager(new LinearLayoutManager(mContext));
        rvCity.setAdapter(mCityAdapter = new CityAdapter());

        rvContent.setLayoutManager(new LinearLayoutManager(mContext));
        rvContent.setAdapter(mAreaAdapter = new AreaAdapter());
    }

    @Override
    protected void initData() {
        requestCity();
    }

    private void requestCity() {
        ArrayList<RequestCityEntity> params = new ArrayList<>();
        // The city lookup always sends this one province name, so the city list is fixed to that
        // province.
        params.add(new RequestCityEntity("河南省"));

        HttpEntity entity = new HttpEntity("commonCls", "getDq", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseCityEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseCityEntity.class);
                // Both the string code "1" and status 0 must match. A reply with an empty payload
                // changes nothing and starts no area request.
                if (entity != null && "1".equals(entity.code) && entity.status == 0) {
                    if (entity.payload.size() > 0) {
                        mCityDatas.clear();
                        mCityDatas.addAll(entity.payload);
                        mCityAdapter.notifyDataSetChanged();

                        // currentCity is set before the area request, so a later area tap returns
                        // the city whose areas are listed.
                        currentCity = mCityDatas.get(0);
                        requestData(mCityDatas.get(0));
                    }
                }
            }

            @Override
            public void onFailed(int what, Exception e) {

            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }

    private void requestData(String city) {
        ArrayList<RequestPoliceEntity> params = new ArrayList<>();
        params.add(new RequestPoliceEntity(city));

        HttpEntity entity = new HttpEntity("commonCls", "getXs", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                // The error view is cleared on every successful reply, even one that then falls
                // through to the no-data view.
                hideNetError();
                ResposnePoliceStoreEntity entity = GsonWrapper.instanceOf().parseJson(result, ResposnePoliceStoreEntity.class);
                if (entity != null) {
                    L.Li("============================" + entity + "==" + entity.code + "==" + entity.status + "==" + entity.payload.size());
                }
                // On an empty or rejected reply, the area list stays empty and the no-data view is
                // shown.
                if (entity != null && "1".equals(entity.code) && entity.status == 0 && entity.payload.size() > 0) {
                    mAreaDatas.clear();
                    mAreaDatas.addAll(entity.payload);
                    mAreaAdapter.notifyDataSetChanged();
                } else {
                    showNotData();
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                // A failed area request leaves the list as it was. After a city tap that list was
                // already emptied, so only the error view is left.
                showNetError();
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_selectpolicestore;
    }

    @OnClick(R.id.iv_left)
    public void onClick() {
        finish();
    }

    /**
     * Callers get the choice in onActivityResult with resultCode, not RESULT_OK, under the extras
     * INTENT_EXTRA_CITY and INTENT_EXTRA_AREA. Leaving with the back button sets no result, so the
     * caller sees the default cancelled code and no extras.
     */
    public static final void toThis4Result(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, SelectPoliceStoreActivity.class), requestCode);
    }

    /**
     * The result code sent with a chosen area. Callers compare against this value.
     */
    public static final int resultCode = 1002;

    class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CityViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false));
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, int position) {
            // Holders are reused, so a new listener is set on every bind. That ties each tap to
            // the city now at this position, not the one first bound.
            String bean = mCityDatas.get(position);
            ((TextView) holder.itemView).setText(bean);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the city already selected sends no new request once its areas are
                    // shown. The old city's areas go at once, so none is returned with the new city.
                    if (!bean.equals(currentCity) || mAreaDatas.isEmpty()) {
                        mAreaDatas.clear();
                        mAreaAdapter.notifyDataSetChanged();
                        requestData(bean);
                        // The city is recorded once its request is issued. A fast tap on a second
                        // city moves currentCity again, and its own request follows.
                        currentCity = bean;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCityDatas.size();
        }

        class CityViewHolder extends RecyclerView.ViewHolder {
            public CityViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {

        @Override
        public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AreaViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_area, parent, false));
        }

        @Override
        public void onBindViewHolder(AreaViewHolder holder, int position) {
            // Each area row returns its own text together with whatever currentCity holds at the
            // moment of the tap.
            String bean = mAreaDatas.get(position);
            ((TextView) holder.itemView).setText(bean);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_EXTRA_CITY", currentCity);
                    intent.putExtra("INTENT_EXTRA_AREA", bean);
                    // The activity finishes right after setting the result, so the caller receives
                    // it as soon as this screen closes.
                    setResult(resultCode, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAreaDatas.size();
        }

        class AreaViewHolder extends RecyclerView.ViewHolder {
            public AreaViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
