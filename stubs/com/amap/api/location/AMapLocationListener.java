// Stand-in for the location SDK's listener: an android LocationListener that also takes the SDK's fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
