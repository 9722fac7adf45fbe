/*
 * Hosts the four bottom tabs and swaps their fragments inside fl_content through
 * FragmentNavigator, for which it also serves as the adapter. initView builds the tab array and
 * the navigator and then shows tab 0. Each tab click calls showTab with that tab's index, which
 * switches the fragment and recolours the labels. The tab index, the TAGS entry and the fragment
 * chosen by onCreateFragment must stay aligned, because the navigator finds existing fragments by
 * tag and creates missing ones by index. Activity results are passed on to all attached fragments.
 */
package com.manager.electrombilemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.BikeServiceFragment;
import com.manager.electrombilemanager.project.HomeMapFragment;
import com.manager.electrombilemanager.project.MineFragment;
import com.manager.electrombilemanager.project.MsgFragment;
import com.manager.electrombilemanager.utils.FragmentNavigator;
import com.manager.electrombilemanager.utils.FragmentNavigatorAdapter;

public class MainActivity extends BaseActivity implements FragmentNavigatorAdapter {

    /**
     * Fragment tags by tab index; their count is returned by getCount.
     */
    private static final String[] TAGS = {"home", "service", "msg", "mine"};

    @BindView(R.id.tv_tab_home)
    TextView tvTabHome;
    @BindView(R.id.tv_tab_service)
    TextView tvTabService;
    @BindView(R.id.tv_tab_msg)
    TextView tvTabMsg;
    @BindView(R.id.tv_tab_mine)
    TextView tvTabMine;

    /**
     * Tab labels in the same order as TAGS, so one index selects both.
     */
    TextView[] tabs;
    FragmentNavigator mNavigator;

    @Override
    protected void initView() {
        // The translucent status bar flag exists from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        tabs = new TextView[]{tvTabHome, tvTabService, tvTabMsg, tvTabMine};
        mNavigator = new FragmentNavigator(getSupportFragmentManager(), this, R.id.fl_content);
        // Shows the home tab first; this must come after mNavigator is created.
        showTab(0);
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_main;
    }

    private void showTab(int position) {
        mNavigator.showFragment(position);
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab gets the main colour and the others get Three3.
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.main_color : R.color.Three3));
        }
    }

    @Override
    @OnClick({R.id.tv_tab_home, R.id.tv_tab_service, R.id.tv_tab_msg, R.id.tv_tab_mine})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tab_home:
                showTab(0);
                break;
            case R.id.tv_tab_service:
                showTab(1);
                break;
            case R.id.tv_tab_msg:
                showTab(2);
                break;
            case R.id.tv_tab_mine:
                showTab(3);
                break;
        }
    }

    @Override
    public Fragment onCreateFragment(int position) {
        switch (position) {
            case 1:
                return new BikeServiceFragment();
            case 2:
                return new MsgFragment();
            case 3:
                return new MineFragment();
            // Index 0 and any unknown index give the home map fragment.
            default:
                return new HomeMapFragment();
        }
    }

    @Override
    public String getTag(int position) {
        return TAGS[position];
    }

    @Override
    public int getCount() {
        return TAGS.length;
    }

    /**
     * 选择城市是由fragment通过getActivity()启动的，结果需要转给fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each attached fragment receives every result unchanged, request code included.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void toThis(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void toThis(Context context, int fromWhere) {
        Intent intent = new Intent(context, MainActivity.class);
        // Same as the one-argument overload, plus the caller's origin as an int extra.
        intent.putExtra("INTENT_EXTRA_FROMWHERE", fromWhere);
        context.startActivity(intent);
    }
}
