// Stand-in for the pull-to-refresh library's RefreshableView: a vertical LinearLayout whose first child
// is the helper's header; pulling down (while the content is at its top) opens the header, releasing
// past the arrived height starts a refresh, onCompleteRefresh closes it again.
package com.wangjie.refreshableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wangjie.refreshableview.refreshablehelper.RefreshableHelper;

/**
 * Drives the header height from touches: once a downward move exceeds touchSlop while the content
 * is at its top, the gesture is claimed and the header becomes normal height plus half the drag,
 * so normal 0, arrived 100 and a 240-pixel pull give 120 and STATE_REFRESH_ARRIVED. Releasing then
 * holds the refreshing height and blocks drags until onCompleteRefresh; a shorter pull snaps back.
 * When setRefreshableHelper gets a header, it resets all heights before calling
 * onInitRefreshHeight, so height setters called earlier are overwritten. Without a header nothing
 * is intercepted.
 */
public class RefreshableView extends LinearLayout {

	/** 平常（头部收起到 normal 高度） */
	public static final int STATE_REFRESH_NORMAL = 0x21;
	/** 正在下拉，还没到松手刷新的高度 */
	public static final int STATE_REFRESH_NOT_ARRIVED = 0x22;
	/** 已到松手刷新的高度 */
	public static final int STATE_REFRESH_ARRIVED = 0x23;
	/** 正在刷新 */
	public static final int STATE_REFRESHING = 0x24;

	private RefreshableHelper helper;
	private View headerView;
	private int originRefreshHeight;
	private int refreshNormalHeight;
	private int refreshingHeight;
	private int refreshArrivedStateHeight;
	private int state = STATE_REFRESH_NORMAL;

	private final int touchSlop;
	private float downY;
	private boolean dragging;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public RefreshableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置帮助者：取它的头部视图放在最上面，测出本来高度后交给 onInitRefreshHeight 决定各状态高度
	 * （默认 normal 为 0，refreshing 与 arrived 为本来高度）。
	 */
	public void setRefreshableHelper(RefreshableHelper refreshableHelper) {
		helper = refreshableHelper;
		if (headerView != null) {
			removeView(headerView);
			headerView = null;
		}
		state = STATE_REFRESH_NORMAL;
		if (helper == null) {
			return;
		}
		View header = helper.onInitRefreshHeaderView();
		if (header == null) {
			return;
		}
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(unspecified, unspecified);
		originRefreshHeight = header.getMeasuredHeight();
		refreshNormalHeight = 0;
		refreshingHeight = originRefreshHeight;
		refreshArrivedStateHeight = originRefreshHeight;
		helper.onInitRefreshHeight(originRefreshHeight);
		headerView = header;
		addView(header, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshNormalHeight));
	}

	public int getOriginRefreshHeight() {
		return originRefreshHeight;
	}

	public void setRefreshNormalHeight(int height) {
		refreshNormalHeight = Math.max(0, height);
		if (state == STATE_REFRESH_NORMAL) {
			setHeaderHeight(refreshNormalHeight);
		}
	}

	public void setRefreshingHeight(int height) {
		refreshingHeight = Math.max(0, height);
		if (state == STATE_REFRESHING) {
			setHeaderHeight(refreshingHeight);
		}
	}

	public void setRefreshArrivedStateHeight(int height) {
		refreshArrivedStateHeight = Math.max(0, height);
	}

	/** 刷新完成：头部收回 normal 高度 */
	public void onCompleteRefresh() {
		dragging = false;
		setHeaderHeight(refreshNormalHeight);
		changeState(STATE_REFRESH_NORMAL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (headerView == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && state != STATE_REFRESHING && ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
				dragging = true;
				downY = ev.getY();
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				if (state != STATE_REFRESHING && ev.getY() - downY > touchSlop) {
					dragging = true;
					downY = ev.getY();
				}
				return true;
			}
			// 拉动距离的一半作为头部多出的高度
			int height = refreshNormalHeight + (int) Math.max(0, (ev.getY() - downY) / 2);
			setHeaderHeight(height);
			changeState(height >= refreshArrivedStateHeight ? STATE_REFRESH_ARRIVED : STATE_REFRESH_NOT_ARRIVED);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (state == STATE_REFRESH_ARRIVED) {
					setHeaderHeight(refreshingHeight);
					changeState(STATE_REFRESHING);
				} else {
					setHeaderHeight(refreshNormalHeight);
					changeState(STATE_REFRESH_NORMAL);
				}
			}
			return true;
		default:
			return true;
		}
	}

	/** 头部下面的内容还能往上滚（没到顶）时不拦截下拉 */
	private boolean contentCanScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerView && child.getVisibility() == VISIBLE) {
				return child.canScrollVertically(-1);
			}
		}
		return false;
	}

	private void setHeaderHeight(int height) {
		if (headerView == null) {
			return;
		}
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			headerView.setLayoutParams(lp);
		}
	}

	private void changeState(int newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		if (helper != null && headerView != null) {
			helper.onRefreshStateChanged(headerView, newState);
		}
	}
}
