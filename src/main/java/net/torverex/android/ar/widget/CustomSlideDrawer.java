/*
 * A LinearLayout that moves its content vertically with a Scroller and reports open, closed and
 * in-between scroll positions to a listener. setSkipToWhichPage and setSkipToSingleContent start a
 * 100 ms linear scroll. computeScroll applies each scroller step with scrollTo until the scroll
 * finishes. Every resulting change reaches onScrollChanged, which toggles the sliding_top view and
 * calls the listener. onLayout must run before any scroll, because that is where sliding_top is
 * looked up. The view consumes no touches itself.
 */
package net.torverex.android.ar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import net.torverex.android.ar.R;
import net.torverex.android.ar.util.Util;

public class CustomSlideDrawer extends LinearLayout {

	private Scroller mScroller;
	private float mLastMotionY;

	/**
	 * This is 0 after initView. The caller must set it before the closed position and
	 * setBrotherLayout give a useful result, since it sets how far the closed position stops short
	 * of a full view height.
	 */
	public int menuWidth = 0;

	/**
	 * A horizontal offset that onLayout adds to every child.
	 */
	int moveWidth = 0;

	// 分割线
	public final int MENU_border_Width = 60;
	private static final String TAG = "CustomSlideDrawer";
	private int mTouchSlop;

	private ScrollerListener slistener;
	private static final int INVALID_POINTER = -1;

	private int mActivePointerId = INVALID_POINTER;

	private View leftLayout;
	private View rightLayout;

	public void setScrollerListener(ScrollerListener listener) {
		slistener = listener;
	}

	public CustomSlideDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomSlideDrawer(Context context) {
		super(context);
		initView(context);
	}

	public Scroller getScroller() {
		return mScroller;
	}

	// 初始化控件
	public void initView(Context context) {
		// setSkipToWhichPage uses this stored context to measure the screen.
		this.context = context;
		// The linear interpolator makes each scroll run at constant speed.
		mScroller = new Scroller(context, AnimationUtils.loadInterpolator(
				context, android.R.anim.linear_interpolator));

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();

		menuWidth = 0;

	}

	public void addChildView(View view) {
		
	}

	/**
	 * 当指定了View的大小后，再设置子view的大小时，需要用到layout()方法。 layout(l, t ,r, b),这个方法的参数确定一个view的
	 * 位置大小 l 的值等于该view的left和其子view的left值，r 等于该view的right和其子view的right值 t 和b同理，只不过换成上和下。
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// LinearLayout first places the children, and this loop then shifts them right by
			// moveWidth; with moveWidth 0 they stay where they are.
			child.layout(child.getLeft() + moveWidth, child.getTop(),
					child.getRight() + moveWidth, child.getBottom());
		}

		sliding_top = this.findViewById(R.id.sliding_top);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while the animation runs. postInvalidate schedules the
		// next draw, which calls back here, so the loop ends when the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e(TAG, "ontouchEvent");
		// Returning false leaves every touch event that reaches this view unconsumed.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.e(TAG, "dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.e(TAG, "onInterceptTouchEvent");
		return super.onInterceptTouchEvent(ev);
	}

	private View sliding_top;
	private Context context;

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Open is scroll 0, and closed is exactly menuWidth minus the view height without the
		// status bar. A scroll that stops even one pixel off either value is reported as
		// scrolling.
		if (t == 0) {
			sliding_top.setVisibility(View.GONE);
			if (slistener != null) {
				slistener.onScrollOpen(this);
			}
		} else if (t == menuWidth - Util.getViewHeightInPixNoStatusH(getContext())) {
			sliding_top.setVisibility(View.VISIBLE);
			if (slistener != null) {
				slistener.onScrollClose(this);
			}
		} else {
			if (slistener != null) {
				slistener.onScrolling(this);
			}
		}
	}

	// whichPage为true，跳到底部
	public void setSkipToWhichPage(boolean whichpg) {
		int targetY = 0;
		if (whichpg) {
			// This target matches the closed value in onScrollChanged. For example, with height
			// 1200 and menuWidth 200 it is -1000.
			targetY = -(Util.getViewHeightInPixNoStatusH(context) - menuWidth);
		} else {
			targetY = 0;
		}

		int time = 100;// 移动所需时间，时间越长，移动速度越慢
		// The distance is measured from the current scroll position, so a call made mid-animation
		// starts from where the view is now.
		int moveDistance = targetY - this.getScrollY();
		Log.i("View", "targetY=" + targetY + ",moveDistance=" + moveDistance
				+ "widthinpix=" + Util.getViewWidthInPix(context) * 8 / 10 
				+ "scroll=" + this.getScrollX() + "viewWith=" + menuWidth);

		mScroller.startScroll(0, this.getScrollY(), 0, moveDistance, time);
		invalidate();
	}

	/**
	 * CustomSlideDrawer中的lisivew中的条目长度变化时，参数height为新的长度
	 * @param height
	 */
	public void setSkipToSingleContent(int height) {
		// This starts from the scroller's final Y rather than the current scroll, so the shift by
		// height is added onto the end of any scroll already in progress. The children are then
		// laid out again at their new size.
		mScroller.startScroll(0, mScroller.getFinalY(), 0, height, 100);
		int lenght = this.getChildCount();
		for (int i = 0; i < lenght; i++) {
			this.getChildAt(i).requestLayout();
			this.getChildAt(i).invalidate();
		}

	}

	public void setBrotherLayout(View babyLayout) {
		leftLayout = babyLayout;
		// The cast requires the given view to carry FrameLayout layout params; its right margin is
		// then set to menuWidth.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) leftLayout
				.getLayoutParams();
		/*
		 * 在把和另外一个View组成比较的关系时，rightMargin 必须与另一个的View的Width相等，这样大小才能同步
		 */
		lp.rightMargin = menuWidth;
		leftLayout.setLayoutParams(lp);

	}

	private void setBrotherVisibility(boolean isVisible) {
		if (isVisible) {
			leftLayout.setVisibility(VISIBLE);
		} else {
			leftLayout.setVisibility(GONE);
		}
	}

	public static interface ScrollerListener {
		/**
		 * 菜单被打开后被调用
		 */
		public void onScrollOpen(CustomSlideDrawer drawer);

		/**
		 * 在菜单被关闭后
		 */
		public void onScrollClose(CustomSlideDrawer drawer);

		/*
		 * 在滚动条滚动整个过程
		 */
		public void onScrolling(CustomSlideDrawer drawer);
	}

}
