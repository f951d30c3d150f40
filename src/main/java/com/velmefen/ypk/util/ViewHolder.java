/*
 * Caches an item view's children in a SparseArray stored as that view's tag, so each id is looked
 * up with findViewById only once per item view.
 */
package com.velmefen.ypk.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子View缓存，保存在convertView的tag中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The tag must be unset or already this cache, since it is cast to SparseArray.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}

}
