/*
 * Extends ListAdapter so each row also supplies a header view and a header id that groups rows.
 */
package com.velmefen.ypk.stickyListHeaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);
	long getHeaderId(int position);
}
