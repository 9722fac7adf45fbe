/*
 * Lets the user pick a city and then an area within it, and hands both back to the caller as an
 * activity result. initData asks the server for the city list, and the first city becomes
 * currentCity with its areas fetched at once. Tapping a city empties the area list and fetches
 * that city's areas. Tapping an area puts currentCity and the area into an Intent, sets result
 * code 1002 and finishes. currentCity, mCityDatas and mAreaDatas are shared by both request
 * callbacks and both adapters.
 */
package com.manager.electrombilemanager.project.map;

import android.app.Activity;
import android.content.Context;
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
import com.manager.electrombilemanager.project.entity.request.RequestAreaEntity;
import com.manager.electrombilemanager.project.entity.request.RequestCityEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseAreaEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseCityEntity;
import com.manager.electrombilemanager.utils.L;

import java.util.ArrayList;
import java.util.List;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class SelectCityActivity extends BaseActivity {

    @BindView(R.id.rv_city)
    RecyclerView rvCity;
    @BindView(R.id.rv_area)
    RecyclerView rvArea;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * City names from the last accepted city reply, in server order; CityAdapter reads positions
     * straight from this list.
     */
    ArrayList<String> mCityDatas = new ArrayList<>();
    List<String> mAreaDatas = new ArrayList<>();

    CityAdapter mCityAdapter;
    AreaAdapter mAreaAdapter;
    /**
     * currentCity is the city whose areas are wanted: area replies for any other city are dropped,
     * and an area tap returns it along with the area.
     */
    String currentCity, currentArea;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));

        rvCity.setLayoutManager(new LinearLayoutManager(mContext));
        rvCity.setAdapter(mCityAdapter = new CityAdapter());

        rvArea.setLayoutManager(new LinearLayoutManager(mContext));
        rvArea.setAdapter(mAreaAdapter = new AreaAdapter());
    }

    @Override
    protected void initData() {
        // Only the city list is requested here; the areas follow from its success handler.
        requestCity();
    }


    /**
     * Fetches the city list for one fixed region through commonCls and getDq, showing the progress
     * dialog from onStart until onFinish.
     */
    private void requestCity() {
        ArrayList<RequestCityEntity> params = new ArrayList<>();
        params.add(new RequestCityEntity("河南省"));
        HttpEntity entity = new HttpEntity("commonCls", "getDq", params);
        // The tags 1 and 2 passed to request are not read by either listener here.
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseCityEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseCityEntity.class);
                if (entity != null) {
                    // Only code "1" with status 0 counts as success; any other reply, or an empty
                    // payload, leaves the current lists untouched.
                    if ("1".equals(entity.code) && entity.status == 0) {
                        if (entity.payload.size() > 0) {
                            mCityDatas.clear();
                            mCityDatas.addAll(entity.payload);
                            mCityAdapter.notifyDataSetChanged();
                            // Example: a payload of [A, B] shows both cities, sets currentCity to
                            // A and requests A's areas.
                            currentCity = mCityDatas.get(0);
                            requestArea(mCityDatas.get(0));
                        }
                    }
                }
            }

            // A failed request leaves the lists as they were and shows nothing.
            @Override
            public void onFailed(int what, Exception e) {

            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }

    /**
     * Fetches the area names of city dq through commonCls and getServiceXs; unlike requestCity it
     * overrides no onStart or onFinish, so it opens no progress dialog of its own.
     */
    private void requestArea(final String dq) {
        ArrayList<RequestAreaEntity> params = new ArrayList<>();
        params.add(new RequestAreaEntity(dq));
        HttpEntity entity = new HttpEntity("commonCls", "getServiceXs", params);
        request(2, entity, new RequestQueueWrapper.OnSimpleResponseListener() {

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseAreaEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseAreaEntity.class);
                // A reply for a city that is no longer selected is dropped.
                if (entity != null && dq.equals(currentCity)) {
                    if ("1".equals(entity.code) && entity.status == 0) {
                        // The areas were cleared when the city was tapped, so an empty payload
                        // leaves none to pick under the new city.
                        if (entity.payload.size() > 0) {
                            mAreaDatas.clear();
                            mAreaDatas.addAll(entity.payload);
                            mAreaAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Exception e) {

            }
        });
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_select_city;
    }

    /**
     * Leaving by the back arrow sets no result, so the caller gets Android's cancelled result
     * rather than 1002.
     */
    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }

    /**
     * Result code sent with every area pick, whatever request code the caller used.
     */
    public static final int resultCode = 1002;

    class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {

        @Override
        public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AreaViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_area, parent, false));
        }

        @Override
        public void onBindViewHolder(AreaViewHolder holder, int position) {
            // Each row is a TextView inflated from item_area, so the item view itself takes the
            // text.
            String bean = mAreaDatas.get(position);
            TextView tvArea = (TextView) holder.itemView;
            tvArea.setText(bean);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentCity at tap time belongs with the listed areas, because a city tap
                    // empties the list first and replies for other cities are dropped.
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_EXTRA_CITY", currentCity);
                    intent.putExtra("INTENT_EXTRA_AREA", bean);
                    // The caller reads the pick back under the INTENT_EXTRA_CITY and
                    // INTENT_EXTRA_AREA keys.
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

    class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CityViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false));
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, int position) {
            // Each row is a TextView from item_city; bean is final so the click listener can
            // capture it.
            final String bean = mCityDatas.get(position);
            TextView tvCity = (TextView) holder.itemView;
            tvCity.setText(bean);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the city already selected does nothing once its areas are shown;
                    // with none shown, it asks for them again.
                    if (!bean.equals(currentCity) || mAreaDatas.isEmpty()) {
                        // The old city's areas go at once, so none can be returned with the new
                        // city while its own are loading.
                        mAreaDatas.clear();
                        mAreaAdapter.notifyDataSetChanged();
                        requestArea(bean);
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

    /**
     * Starts the picker without asking for a result, so the Intent set on an area tap is delivered
     * nowhere.
     */
    public static void toThis(Context context) {
        context.startActivity(new Intent(context, SelectCityActivity.class));
    }

    /**
     * Starts the picker for a result; the caller's requestCode comes back with result code 1002
     * and the two extras when an area is picked.
     */
    public static final void toThis4Result(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, SelectCityActivity.class), requestCode);
    }
}
