/*
 * Closes the hosting NAVActivity when navigation guidance ends; other navigation actions are
 * received and ignored.
 */
package com.velmefen.ypk.ui.near;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

class NavListener implements BNRouteGuideManager.OnNavigationListener {
    final NAVActivity activity;

    NavListener(NAVActivity activity) {
        this.activity = activity;
    }

    public void onNaviGuideEnd() {
        this.activity.finish();
    }

    public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
    }
}
