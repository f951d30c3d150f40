/*
 * Shows each FindRT3Activity.Event as an image row. It inflates the layout resource passed to the
 * constructor and fills R.id.find_image with the drawable whose id the event's getRes returns.
 */
package com.velmefen.ypk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.velmefen.ypk.R;
import com.velmefen.ypk.find.FindRT3Activity;
import com.velmefen.ypk.util.ViewHolder;

public class FindRT3Adapter extends ArrayAdapter<FindRT3Activity.Event> {

	private int resouce;
	public FindRT3Adapter(Context context, int resource) {
		super(context, resource);
		this.resouce = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FindRT3Activity.Event mEvent = getItem(position);
		if(convertView == null){
			// A row is inflated only when no recycled view is given; a reused view keeps its
			// layout, and only its image is replaced.
			convertView = LayoutInflater.from(getContext()).inflate(resouce, null);
		}
		Drawable mDrawable = getContext().getResources().getDrawable(mEvent.getRes());
		ImageView imageView = ViewHolder.get(convertView, R.id.find_image);
		imageView.setImageDrawable(mDrawable);
		return convertView;
	}

}
