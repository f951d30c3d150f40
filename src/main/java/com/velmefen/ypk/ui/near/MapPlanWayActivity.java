/*
 * Plans a driving route from the device's last known position to a destination passed in the
 * launching Intent, shows it on a Baidu navigation map, and opens NAVActivity the first time a
 * route is found. onCreate wires the back button and reads the coordinates. Each onResume then
 * builds a fresh map view, centers it on the destination and starts route calculation. Results
 * come back through mRouteResultObserver. onPause detaches that observer and the map view, so
 * every resume starts a new calculation.
 */
package com.velmefen.ypk.ui.near;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.comapi.routeplan.IRouteResultObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;

import java.util.ArrayList;

public class MapPlanWayActivity extends Activity{
    /**
     * Start longitude and latitude (sx, sy) and destination longitude and latitude (eex, eey), in
     * degrees.
     */
    private double sx;
    private double sy;
    private double eex;
    private double eey;
    /**
     * Stays null until the first successful plan, so it also marks whether navigation has already
     * been launched.
     */
    private RoutePlanModel mRoutePlanModel = null;
    private MapGLSurfaceView mMapView = null;
    private int ex;
    private int ey;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapplanway);
        initView();
        // Must run before onResume, because initMapView reads eex and eey.
        initData();
    }


    private void initData() {
        sx = MainApplication.mLongitude;  //GPS信号传过来的出发点
        sy = MainApplication.mLatitude;
        // A missing extra defaults to 0, which gives a destination at 0,0.
        eex = getIntent().getDoubleExtra("ex", 0);     //终点 从Intent传过来
        eey = getIntent().getDoubleExtra("ey", 0);
        Log.i("test", sx + "");
        Log.i("test", sy + "");
        Log.i("test", eex + "");
        Log.i("test", eey + "");
    }

    private void initView() {
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("test", "onClick");
                MapPlanWayActivity.this.finish();
            }
        });
    }

    private void startCalcRoute() {

        // Nodes take latitude first, then longitude, each scaled to an integer by 1e5 and
        // truncated toward zero; for example, 22.543217 becomes 2254321.
        final RoutePlanNode sNode = new RoutePlanNode((int) (sy * 100000), (int) (sx * 100000),
                4, "华侨城","华侨城");
        final RoutePlanNode eNode = new RoutePlanNode((int) (eey * 100000), (int) (eex * 100000),
                4, "滨海苑","滨海苑");

        ArrayList<RoutePlanNode> list = new ArrayList<RoutePlanNode>(2);
        list.add(sNode);
        list.add(eNode);

        // Observers are registered before setPointsToCalcRoute so that the result callbacks reach
        // this activity.
        BNRoutePlaner.getInstance().setObserver(new RoutePlanObserver(MapPlanWayActivity.this, null));
        BNRoutePlaner.getInstance().setCalcMode(1);
        BNRoutePlaner.getInstance().setRouteResultObserver(mRouteResultObserver);
        boolean setres = BNRoutePlaner.getInstance().setPointsToCalcRoute(list, 1);
        // A rejected request only shows a toast; nothing is retried.
        if (!setres) {
            Toast.makeText(this, "规划失败", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("deprecation")
    private void initMapView() {
        Log.i("test", "initMapView");
        // Before Ice Cream Sandwich, the previous map view is destroyed first, since each resume
        // creates a new one.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            BaiduNaviManager.getInstance().destroyNMapView();
        }
        mMapView = BaiduNaviManager.getInstance().createNMapView(MapPlanWayActivity.this);
        BNMapController.getInstance().setLevel(14);
        BNMapController.getInstance().setLayerMode(0);
        // Unlike the route nodes, this call takes longitude first, then latitude.
        BNMapController.getInstance().locateWithAnimation((int) (eex * 1E5), (int) (eey * 1E5));
        startCalcRoute();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("test", "onPause");
        // Clearing the observer keeps route results that arrive after the pause from being handled
        // here.
        BNRoutePlaner.getInstance().setRouteResultObserver(null);
        ViewGroup contentView = (ViewGroup) this.findViewById(R.id.mapview_layout);
        // Removing the map view is required because onResume adds a newly created view to this
        // same container each time.
        contentView.removeAllViews();
        BNMapController.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("test", "onResume");
        initMapView();
        ViewGroup contentView = (ViewGroup) this.findViewById(R.id.mapview_layout);
        // mMapView is only valid here because initMapView has just assigned it.
        contentView.addView(mMapView);
        BNMapController.getInstance().onResume();
    }

    private IRouteResultObserver mRouteResultObserver = new IRouteResultObserver() {

        @Override
        public void onRoutePlanYawingSuccess() {
            Log.i("test", "onRoutePlanYawingSuccess");
        }

        @Override
        public void onRoutePlanYawingFail() {
            Log.i("test", "onRoutePlanYawingFail");
        }

        @Override
        public void onRoutePlanSuccess() {
            Log.i("test", "onRoutePlanSuccess");
            // Switches the map out of layer mode 0, which initMapView set before the route was
            // calculated.
            BNMapController.getInstance().setLayerMode(5);
            // 第一次算路成功时开始导航; 导航结束回到本页会重新算路, 不再开始导航
            boolean first = mRoutePlanModel == null;
            mRoutePlanModel = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
            if (first) {
                startActivity(new Intent(MapPlanWayActivity.this, NAVActivity.class));
            }
        }

        @Override
        public void onRoutePlanFail() {
            // Failures and cancellations are only logged, so the user stays on the map with no
            // route.
            Log.i("test", "onRoutePlanFail");
        }

        @Override
        public void onRoutePlanCanceled() {
            Log.i("test", "onRoutePlanCanceled");
        }

        @Override
        public void onRoutePlanStart() {
            Log.i("test", "onRoutePlanStart");
        }
    };

}
