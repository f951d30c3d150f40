/*
 * Binds searched shops to rows showing the name, a discount line and a distance. A ViewHolder is
 * stored as the tag of each inflated row and read back when the list hands in a recycled
 * convertView. Every field is rewritten on each bind, so no text from an earlier shop remains. The
 * discount type picks the discount wording, and whether the application has a location decides the
 * distance line.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmefen.ypk.MainApplication;
import com.velmefen.ypk.R;
import com.velmefen.ypk.model.SearchShop;
import com.zhudi.develop.util.ZhudiMathUtil;
import com.zhudi.develop.util.ZhudiStrUtil;

import java.util.List;

/**
 * 搜索的商家列表的适配器
 */
public class SimpleSearchShopListAdapter extends BaseAdapter {

	class ViewHolder {
		public TextView name;
		public TextView catName;
		public TextView areaName;
		public SearchShop searchShop;
	}

	private Context context;
	private List<SearchShop> list;

	public SimpleSearchShopListAdapter(Context context, List<SearchShop> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.simple_search_shop_list,
					null);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.catName = (TextView) convertView.findViewById(R.id.tv_catName);
			vh.areaName = (TextView) convertView.findViewById(R.id.tv_areaName);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.searchShop = list.get(position);
		vh.name.setText(vh.searchShop.getName());
		
		// Type 1 shows a flat discount: a memberDiscount of "85" gives 85 / 10 = 8.5 and the text
		// 全场8.5折. A non-numeric value makes Double.valueOf throw NumberFormatException.
		int zktype = vh.searchShop.getDiscountType();
		if(zktype == 1){
			vh.catName.setText("全场" + (Double.valueOf(vh.searchShop.getMemberDiscount()) / 10) + "折");
		}else if(zktype == 3){
			if(ZhudiStrUtil.isEmpty(vh.searchShop.getCustomDiscount())){
				vh.catName.setText("查看折扣详情");
			}else{
				vh.catName.setText(vh.searchShop.getCustomDiscount());
			}
		}else{
			// Other types show a starting rate, 全场8.5折起 for "85"; "0" and "100" get the details
			// prompt instead of a rate.
			if(vh.searchShop.getMemberDiscount().equals("0") || vh.searchShop.getMemberDiscount().equals("100")){
				vh.catName.setText("查看折扣详情");
			}else{
				vh.catName.setText("全场" + (Double.valueOf(vh.searchShop.getMemberDiscount()) / 10) + "折起");
			}
		}
		
		
		// A zero in either coordinate counts as having no location and clears the line. Otherwise
		// the shop's distance string is read as metres and shown in km, so 1500 becomes 1.5 before
		// ZhudiMathUtil.roundUp to two places.
		if (MainApplication.mLongitude == 0 || MainApplication.mLatitude == 0) {
			vh.areaName.setText("");
		} else {
			double distance = Double.parseDouble(vh.searchShop.getDistance());
			vh.areaName.setText("<" + ZhudiMathUtil.roundUp(distance / 1000, 2) + "km");
		}

		convertView.setTag(vh);
		return convertView;
	}

}
