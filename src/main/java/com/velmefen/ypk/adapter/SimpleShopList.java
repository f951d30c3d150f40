/*
 * Binds ShopDetail entries to rows showing the name, category, area and a distance computed on the
 * device. Each row keeps a ViewHolder in its tag and reuses it when recycled. The row count comes
 * from the constructor rather than from the list, so the caller decides how many leading entries
 * are shown. Each bind recomputes the distance from the shop's coordinates and the application's
 * current location.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.ShopDetail;
import com.velmefen.ypk.util.Utils;
import com.zhudi.develop.util.ZhudiMathUtil;

import java.util.ArrayList;

public class SimpleShopList extends BaseAdapter {

	class ViewHolder {
		public TextView name;
		public TextView catName;
		public TextView areaName;
		public TextView distance;
		public ImageView ivDistance;
		public ShopDetail shopDetail;
	}

	private ArrayList<ShopDetail> list;
	private Context context;
	/**
	 * Holds only the most recently computed distance; each bind overwrites it.
	 */
	private double distance;
	/**
	 * Returned by getCount; it must not exceed list.size(), because getView calls
	 * list.get(position) for every position below it.
	 */
	private int count;

	public SimpleShopList(Context context, ArrayList<ShopDetail> list, int count) {
		this.context = context;
		this.list = list;
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.simple_shop_list, null);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.catName = (TextView) convertView.findViewById(R.id.tv_catName);
			vh.areaName = (TextView) convertView.findViewById(R.id.tv_areaName);
			vh.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			vh.ivDistance = (ImageView) convertView.findViewById(R.id.ivDistance);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.shopDetail = list.get(position);
		// Spaces are removed from the name and category before display.
		vh.name.setText(vh.shopDetail.getName().replace(" ",""));
		vh.catName.setText(vh.shopDetail.getCatName().replace(" ", ""));
		vh.areaName.setText(vh.shopDetail.getAreaName());

		// 仅当经纬度都未定位时隐藏距离
		if (MainApplication.getInstance().mLatitude == 0 && MainApplication.getInstance().mLongitude == 0) {
			vh.distance.setText("");
			// Both views are set in each branch because a recycled row may arrive with the icon
			// hidden or shown from another shop.
			vh.ivDistance.setVisibility(View.GONE);
		} else {
			double coordY = vh.shopDetail.getCoordY();
			double coordX = vh.shopDetail.getCoordX();
			double mLatitude = MainApplication.getInstance().mLatitude;
			double mLongitude = MainApplication.getInstance().mLongitude;
			// The shop's coordY is paired with the user's latitude and coordX with longitude. The
			// result is treated as metres, so 2500 is shown as 2.5 km after rounding to two
			// places.
			distance = Utils.DistanceOfTwoPoints(coordY, coordX, mLatitude,
					mLongitude);
			vh.distance.setText(ZhudiMathUtil.roundUp(distance / 1000, 2) + " km");
			vh.ivDistance.setVisibility(View.VISIBLE);
		}

		convertView.setTag(vh);
		return convertView;
	}

}
