// Stand-in for the navigation SDK's map surface: a plain View, nothing is drawn.
package com.baidu.nplatform.comapi.map;

import android.content.Context;
import android.view.View;

public class MapGLSurfaceView extends View {

	public MapGLSurfaceView(Context context) {
		super(context);
	}
}
