/*
 * Abstract activity base that adds a title view which closes the screen when tapped, caps list
 * height at six rows, and opens and closes analytics and push sessions in onResume and onPause.
 */
package com.velmefen.ypk;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.zhudi.develop.ZhudiActivity;
import com.zhudi.develop.util.ZhudiScreenUtil;

import java.util.List;

/**
 *  封装基础的操作类的父类
 * 
 */
public abstract class BaseWidgetActivity extends ZhudiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void getActivity(View titleView) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes the hosting activity, so the title view works as a back control.
				finish();
			}
		});
	}

	/**
	 * 设置ListView显示的元素数目，设置成6个元素后出现滚动条
	 * 
	 * @param ListView
	 *            listView listview
	 * @param List
	 *            <T> value listview填充的元素
	 * @param BaseAdapter
	 *            adapter listview适配器
	 */
	protected void setListViewHeight(ListView listView, List<Object> value,
			BaseAdapter adapter) {
		// Every row is taken to be as tall as the adapter's first row, and the rows are counted
		// from value, not from the adapter.
		if (value.size() > 0) {
			View listItem = adapter.getView(0, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			int listItemHeight = listItem.getMeasuredHeight(); // 单个子项的高度
			// Six rows or fewer leave the height unchanged. Ten rows of 80 px set it to 480 px.
			if (value.size() > 6) {
				ZhudiScreenUtil.setHeightNumber(listView, 6 * listItemHeight);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each SDK's resume call here is paired with its pause call in onPause.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

}
