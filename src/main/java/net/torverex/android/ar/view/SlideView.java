/*
 * Pages through child views by dragging, with only the current page and its two neighbours placed,
 * each in a rect offset by one container width or height along slideDirect. The first touch builds
 * those rects from the laid-out size and starts at page 0. Move events shift the three pages by
 * the finger's total displacement. On release the view steps one page forward or back if the
 * displacement beats a threshold, then snaps the pages into place. At either end an optional
 * OnSlideListener decides whether the drag may go further, and it is told before each page change.
 */
package net.torverex.android.ar.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SlideView extends FrameLayout {

    public static final int SLIDE_NO_ACTION = 0;

    /**
     * With H_LEFT the next page waits one width to the right, so dragging left (negative deltaX)
     * advances; H_RIGHT swaps the side and the drag sense.
     */
    public static final int SLIDE_DIRECT_H_LEFT = 1;
    public static final int SLIDE_DIRECT_H_RIGHT = 2;

    /**
     * V_UP keeps the next page below and advances on an upward drag; V_DOWN mirrors it. Any other
     * value, SLIDE_NO_ACTION included, gets the H_RIGHT rects but no drag or page change.
     */
    public static final int SLIDE_DIRECT_V_UP = 16;
    public static final int SLIDE_DIRECT_V_DOWN = 17;

    public static final int SLIDE_LOOP_HEAD = 1;
    public static final int SLIDE_LOOP_TAIL = 2;

    protected int currentPosition = -1;
    protected ArrayList<View> subViews = new ArrayList<View>();
    protected int slideDirect = SLIDE_DIRECT_H_LEFT;
    protected int hMargin = 0;
    protected int canSlideDeltaX = 0;
    protected int vMargin = 0;
    protected int canSlideDeltaY = 0;

    /**
     * Raw coordinates of the ACTION_DOWN point. Each move measures from here, so deltaX and deltaY
     * hold the gesture's total displacement.
     */
    protected float mLastMotionX = 0;
    protected float mLastMotionY = 0;
    protected int deltaX = 0;
    protected int deltaY = 0;

    /**
     * currentRect stays null until the first touch; onTouchEvent and onLayout test that null to
     * know whether the slots exist.
     */
    protected Rect prevRect = null;
    protected Rect currentRect = null;
    protected Rect nextRect = null;
    protected View prevView = null;
    protected View currentView = null;
    protected View nextView = null;
    protected OnSlideListener listener = null;
    protected int maxPosition = -1;
    /**
     * Cleared when checkCanMove refuses a move and set again only on ACTION_UP or ACTION_CANCEL,
     * so one refusal freezes the rest of the gesture.
     */
    protected boolean bCanSlide = true;

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideView(Context context) {
        super(context);
    }

    /**
     * Subviews stay hidden until they become current or adjacent; maxPosition always tracks the
     * last index. A page added after the first touch right behind the current one becomes next.
     */
    public void addSubView(View sub) {
        sub.setVisibility(View.INVISIBLE);
        this.addView(sub, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        subViews.add(sub);
        maxPosition = subViews.size() - 1;
        // If the current page was the last one, nextView was null, so the new page fills that
        // empty slot.
        if (currentRect != null && currentPosition == maxPosition - 1) {
            sub.setVisibility(View.VISIBLE);
            nextView = sub;
        }
    }

    /**
     * Inserting by index leaves the three slots untouched, so the page shows only once
     * initialisation or a scroll fetches its index.
     */
    public void addSubView(int index, View sub) {
        sub.setVisibility(View.INVISIBLE);
        this.addView(sub, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        subViews.add(index, sub);
        maxPosition = subViews.size() - 1;
    }

    public int getSlideDirect() {
        return slideDirect;
    }

    public void setSlideDirect(int slideDirect) {
        this.slideDirect = slideDirect;
    }

    public void setOnSlideListener(OnSlideListener l) {
        this.listener = l;
    }

    public int getSubViewCount() {
        return subViews.size();
    }

    /**
     * Shows page 0 as current without building rects; with no pages it does nothing.
     */
    public void initSubview() {
        if (subViews.size() > 0) {
            View c = subViews.get(0);
            c.setVisibility(View.VISIBLE);
            currentView = c;
            currentPosition = 0;
        }
    }

    /**
     * For a 720x1280 view with H_LEFT, prevRect is (-720,0,0,1280) and nextRect is
     * (720,0,1440,1280). The default branch uses the H_RIGHT arrangement.
     */
    private void initRect() {
        switch (slideDirect) {
            case SLIDE_DIRECT_H_RIGHT:
                hMargin = this.getWidth();
                vMargin = 0;
                nextRect = new Rect(currentRect.left - hMargin, currentRect.top, currentRect.right - hMargin, currentRect.bottom);
                prevRect = new Rect(currentRect.left + hMargin, currentRect.top, currentRect.right + hMargin, currentRect.bottom);
                break;
            case SLIDE_DIRECT_H_LEFT:
                hMargin = this.getWidth();
                vMargin = 0;
                prevRect = new Rect(currentRect.left - hMargin, currentRect.top, currentRect.right - hMargin, currentRect.bottom);
                nextRect = new Rect(currentRect.left + hMargin, currentRect.top, currentRect.right + hMargin, currentRect.bottom);
                break;
            case SLIDE_DIRECT_V_DOWN:
                hMargin = 0;
                vMargin = this.getHeight();
                nextRect = new Rect(currentRect.left, currentRect.top - vMargin, currentRect.right, currentRect.bottom - vMargin);
                prevRect = new Rect(currentRect.left, currentRect.top + vMargin, currentRect.right, currentRect.bottom + vMargin);
                break;
            case SLIDE_DIRECT_V_UP:
                hMargin = 0;
                vMargin = this.getHeight();
                prevRect = new Rect(currentRect.left, currentRect.top - vMargin, currentRect.right, currentRect.bottom - vMargin);
                nextRect = new Rect(currentRect.left, currentRect.top + vMargin, currentRect.right, currentRect.bottom + vMargin);
                break;
            case SLIDE_NO_ACTION:
            default:
                hMargin = this.getWidth();
                vMargin = 0;
                nextRect = new Rect(currentRect.left - hMargin, currentRect.top, currentRect.right - hMargin, currentRect.bottom);
                prevRect = new Rect(currentRect.left + hMargin, currentRect.top, currentRect.right + hMargin, currentRect.bottom);
                break;
        }
    }

    private void initLayoutParam() {
        // This needs the view already laid out; a zero size would stack all three slots on one
        // spot.
        currentRect = new Rect();
        this.getDrawingRect(currentRect);

        this.initRect();

        // a slide must travel this far before the page changes
        canSlideDeltaX = hMargin / 3;
        // For width 720 the horizontal threshold is 240, and for height 1200 the vertical one is
        // 200. Each mode zeroes the other margin, and changeView never reads the threshold for the
        // other axis.
        canSlideDeltaY = vMargin / 6;

        if (subViews.size() > 0) {
            View c = subViews.get(0);
            c.setVisibility(View.VISIBLE);
            currentView = c;
            currentPosition = 0;
        }
        if (subViews.size() > 1) {
            View c = subViews.get(1);
            c.setVisibility(View.VISIBLE);
            nextView = c;
        }

        changeLayout(0, 0);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages the touch is not consumed; otherwise every event returns true, which keeps
        // the gesture here.
        if (subViews.size() == 0) {
            return false;
        }
        if (currentPosition == -1) {
            initSubview();
        }
        if (currentRect == null) {
            initLayoutParam();
        }
        boolean handle = true;
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Commits a page change from the last accepted displacement, then snaps the slots
                // to their rects with no animation and clears the gesture state.
                changeView(deltaX, deltaY);
                invalidate();
                changeLayout(0, 0);
                mLastMotionX = 0;
                mLastMotionY = 0;
                deltaX = 0;
                deltaY = 0;
                bCanSlide = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: H_LEFT on page 0 with a 30-pixel rightward drag asks onHead. A zero
                // result, or no listener, zeroes the deltas so release changes nothing, and the
                // pages stay where the last accepted move left them until ACTION_UP.
                if (bCanSlide) {
                    deltaX = (int) (x - mLastMotionX);
                    deltaY = (int) (y - mLastMotionY);
                    bCanSlide = this.checkCanMove(deltaX, deltaY);
                    if (bCanSlide) {
                        if (slideDirect == SLIDE_DIRECT_H_LEFT || slideDirect == SLIDE_DIRECT_H_RIGHT) {
                            changeLayout(deltaX, 0);
                        } else if (slideDirect == SLIDE_DIRECT_V_UP || slideDirect == SLIDE_DIRECT_V_DOWN) {
                            changeLayout(0, deltaY);
                        }
                    } else {
                        deltaX = 0;
                        deltaY = 0;
                    }
                }
                break;
            default:
                break;
        }
        return handle;
    }

    /**
     * Allows every drag that does not press past the first or last page. At an end, a nonzero
     * listener result allows it, and with no listener it is refused. A zero delta on the paging
     * axis never counts as pressing past.
     */
    private boolean checkCanMove(int _deltaX, int _deltaY) {
        int loop = 0;//-1 正向循环 +1 反向循环 0 不循环
        boolean bMove = false;
        if (slideDirect == SLIDE_DIRECT_H_LEFT) {
            if (currentPosition == 0 && _deltaX > 0) {
                loop = SLIDE_LOOP_HEAD;
            } else if (currentPosition == maxPosition && _deltaX < 0) {
                loop = -1;
            }
        } else if (slideDirect == SLIDE_DIRECT_H_RIGHT) {
            if (currentPosition == 0 && _deltaX < 0) {
                loop = SLIDE_LOOP_HEAD;
            } else if (currentPosition == maxPosition && _deltaX > 0) {
                loop = -1;
            }
        } else if (slideDirect == SLIDE_DIRECT_V_UP) {
            if (currentPosition == 0 && _deltaY > 0) {
                loop = SLIDE_LOOP_HEAD;
            } else if (currentPosition == maxPosition && _deltaY < 0) {
                loop = -1;
            }
        } else if (slideDirect == SLIDE_DIRECT_V_DOWN) {
            if (currentPosition == 0 && _deltaY < 0) {
                loop = SLIDE_LOOP_HEAD;
            } else if (currentPosition == maxPosition && _deltaY > 0) {
                loop = -1;
            }
        }

        if (loop != 0) {//边界时才会触发 回调，如果返回true头部收缩 返回false头部不收缩， 尾部同理
            int result = 0;
            if (listener != null) {
                if (loop == SLIDE_LOOP_HEAD) {
                    result = listener.onHead(currentPosition, currentView);
                } else if (loop == -1) {
                    result = listener.onEnd(currentPosition, currentView);
                }
            }
            if (result != 0) {
                bMove = true;
            }
        } else {
            bMove = true;
        }
        return bMove;
    }

    /**
     * The callbacks fire before any field changes: onPreLeave gets the old position and onPreEnter
     * the new one. For 4 pages at position 1, page 0 is hidden afterwards, and pages 1, 2 and 3
     * become prev, current and next.
     */
    private void scrollToNextView() {
        int mc = subViews.size() - 1;
        // Reached when a drag at the end was allowed and passed the threshold; onEnd runs again,
        // its result is ignored, and nothing moves.
        if (currentPosition == mc) {
            if (listener != null)
                listener.onEnd(currentPosition, currentView);
        } else if (currentPosition < mc) {
            if (listener != null) {
                listener.onPreLeave(currentPosition, currentView);
                listener.onPreEnter(currentPosition + 1, nextView);
            }
            if (prevView != null) {
                prevView.setVisibility(View.INVISIBLE);
                prevView = null;
            }
            prevView = currentView;
            ++currentPosition;
            currentView = nextView;
            if (currentPosition < mc) {
                nextView = subViews.get(currentPosition + 1);
                nextView.setVisibility(View.VISIBLE);
            } else {
                nextView = null;
            }
        }
    }

    /**
     * Mirror of scrollToNextView: the old next is hidden, current becomes next, prev becomes
     * current, and the page before it is shown.
     */
    private void scrollToPrevView() {
        if (currentPosition == 0) {
            if (listener != null)
                listener.onHead(currentPosition, currentView);
        } else if (currentPosition > 0) {
            if (listener != null) {
                listener.onPreLeave(currentPosition, currentView);
                listener.onPreEnter(currentPosition - 1, prevView);
            }
            if (nextView != null) {
                nextView.setVisibility(View.INVISIBLE);
                nextView = null;
            }
            nextView = currentView;
            --currentPosition;
            currentView = prevView;
            if (currentPosition > 0) {
                prevView = subViews.get(currentPosition - 1);
                prevView.setVisibility(View.VISIBLE);
            } else {
                prevView = null;
            }
        }
    }

    /**
     * The threshold comparison is strict. With H_LEFT and a threshold of 240, -250 goes to the
     * next page, +300 goes back, and -240 stays; H_RIGHT and V_DOWN invert the sign rule.
     */
    private void changeView(int _deltaX, int _deltaY) {
        int step = 0;
        if (slideDirect == SLIDE_DIRECT_H_LEFT) {
            if (Math.abs(_deltaX) > canSlideDeltaX) {
                step = _deltaX < 0 ? 1 : -1;
            }
        } else if (slideDirect == SLIDE_DIRECT_H_RIGHT) {
            if (Math.abs(_deltaX) > canSlideDeltaX) {
                step = _deltaX < 0 ? -1 : 1;
            }
        } else if (slideDirect == SLIDE_DIRECT_V_UP) {
            if (Math.abs(_deltaY) > canSlideDeltaY) {
                step = _deltaY < 0 ? 1 : -1;
            }
        } else if (slideDirect == SLIDE_DIRECT_V_DOWN) {
            if (Math.abs(_deltaY) > canSlideDeltaY) {
                step = _deltaY < 0 ? -1 : 1;
            }
        }
        if (step == 1) {
            scrollToNextView();
        } else if (step == -1) {
            scrollToPrevView();
        }
    }

    /**
     * A layout pass puts every page over the whole area; after the first touch the pages go back
     * to their places beside the current one.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rects from the first touch are reused as they stand.
        if (currentRect != null) {
            changeLayout(0, 0);
        }
    }

    /**
     * All three slots shift by the same offset, so the pages move as one strip. With H_LEFT, width
     * 720 and deltaX -100, current spans -100..620 and next spans 620..1340.
     */
    private void changeLayout(int _deltaX, int _deltaY) {
        if (prevView != null) {
            prevView.layout(prevRect.left + _deltaX, prevRect.top + _deltaY, prevRect.right + _deltaX, prevRect.bottom + _deltaY);
        }
        if (currentView != null) {
            currentView.layout(currentRect.left + _deltaX, currentRect.top + _deltaY, currentRect.right + _deltaX, currentRect.bottom + _deltaY);
        }
        if (nextView != null) {
            nextView.layout(nextRect.left + _deltaX, nextRect.top + _deltaY, nextRect.right + _deltaX, nextRect.bottom + _deltaY);
        }
    }

    /**
     * onHead and onEnd run from checkCanMove, where a nonzero return lets the drag go on, and
     * again from the scroll methods on release, where the return is ignored.
     */
    public static interface OnSlideListener {
        /**
         * 显示前一个的时候到达头部
         *
         * @param position
         * @param head
         * @return 如果返回true头部收缩 返回false头部不收缩
         */
        public int onHead(int position, View head);

        /**
         * 显示下一个的时候到达尾部
         *
         * @param position
         * @param end
         * @return 如果返回true尾部收缩 返回false尾部不收缩
         */
        public int onEnd(int position, View end);

        /**
         * 位置改变前调用当前的view who定当前的view，
         * enter 要变到即将要的view
         *
         * @param position
         * @param enter
         */
        public void onPreEnter(int position, View enter);

        /**
         * 位置改变前调用当前的view who定当前的view
         *
         * @param position
         * @param leave
         */
        public void onPreLeave(int position, View leave);
    }

}
