/*
 * Shows adapter items in one horizontally scrolling row, creating child views only for the visible
 * width and recycling the rest through a scrap queue. Scrolling uses a current and a target X:
 * touches, flings and ensureVisible move the target, and refillList, run from onLayout or from
 * posted handler messages, drops children that leave the view, adds new ones at either side,
 * shifts the first child's left offset by the difference and lays the children out side by side.
 * The X bounds are learned only when the first or last item is laid out, and crossing them stops a
 * fling and starts an edge glow. Selection is a single index or, in multi-select mode, a sparse
 * set of flags, and item listeners are called from posted runnables.
 */
package com.pelmetix.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.pelmetix.lib.utils.AndVer;
import com.pelmetix.lib.utils.StyledUtils;
import com.pelmetix.lib.widget.EdgeEffectCompat;
import com.pelmetix.lib.widget.ScrollerCompat;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Horizontally scrolling list view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	/**
	 * Sending this message makes eventHandler run refillList later on its looper, not inside the
	 * caller, so repeated requests during a fling each give one pass.
	 */
	private static final int MSG_REFILL = 1; // eventHandler

	/**
	 * Cached adapter item count
	 */
	private int mAdapterItemsCount;
	protected ListAdapter mAdapter;
	/**
	 * Adapter index of the item just left of the first child; -1 means the first child is item 0.
	 */
	private int mLeftViewIndex;
	/**
	 * Adapter index of the next item to append on the right, equal to the item count once the last
	 * item is attached. Children hold items left+1 to right-1: with left 4 and right 9 they are
	 * items 5 to 8.
	 */
	private int mRightViewIndex;
	/**
	 * current and target scroll position
	 */
	protected int mCurrentX, mNextX;
	/**
	 * total distance value allowed to move right
	 */
	private int mMaxX;
	/**
	 * total distance value allowed to move left
	 */
	private int mMinX;
	/**
	 * Views removed from the layout wait here and are handed to the adapter's getView as
	 * convertView by obtainView.
	 */
	private final Queue<View> mRemovedViewQueue = new LinkedList<>();
	private OnItemSelectedListener mOnItemSelected;
	private OnItemClickListener mOnItemClicked;
	private OnItemLongClickListener mOnItemLongClicked;
	private AbsListView.OnScrollListener mScrollListener;
	private boolean mDataChanged = false;
	private boolean mMultiSelect;
	/**
	 * Per-index selection flags, used for selection state when multi-select is on; an index of -1
	 * can be stored here too.
	 */
	private final SparseBooleanArray mSelectedItems;
	/**
	 * Selected adapter index in single-select mode, -1 for none.
	 */
	private int mSelectedItemIndex;
	/**
	 * Index that refillList passes to ensureVisible on its next run, -1 when nothing is pending.
	 */
	private int mEnsureItemVisibleIndex = -1;
	private boolean mDrawEdgeShades = true;
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		// Only flags the change here; the children are rebound in the next refillList, reached
		// through requestLayout and onLayout.
		public @Override void onChanged() {
			synchronized (HorizontalListView.this) {
				mAdapterItemsCount = mAdapter.getCount();
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		public @Override void onInvalidated() {
			mAdapterItemsCount = mAdapter.getCount();
			// reset sets the selection to -1, so it is saved and restored around the call.
			int sel = mSelectedItemIndex;
			reset();
			mSelectedItemIndex = sel;

			invalidate();
			requestLayout();
		}
	};
	protected final ScrollerCompat mScroller;
	protected final EdgeEffectCompat mEdgeEffectLeft, mEdgeEffectRight;
	private final GestureDetector mGesture;
	private final ViewsHelper mOnGesture = new ViewsHelper();
	/**
	 * Edge shade shader.
	 */
	private int glowShaderWidth = 0;
	private final Paint glowPaint = new Paint();
	private Shader glowShader;
	private final int glowWidth = StyledUtils.fromDp(67);
	/**
	 * Posts list refills
	 */
	private final Handler eventHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_REFILL) {
				refillList();
				return true;
			}
			return false;
		}
	});

	/**
	 * Long-press detection follows isLongClickable at construction; setLongClickable keeps the
	 * detector in step afterwards.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setClickable(true);
		setFocusable(true);

		mScroller = new ScrollerCompat(context);
		mEdgeEffectLeft = new EdgeEffectCompat(context);
		mEdgeEffectRight = new EdgeEffectCompat(context);
		mGesture = new GestureDetector(context, mOnGesture);
		mGesture.setIsLongpressEnabled(isLongClickable());
		mSelectedItems = new SparseBooleanArray();

		initView();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
		mScrollListener = scrollListener;
	}

	/**
	 * To draw edge shades.
	 */
	public void setDrawEdgeShades(boolean drawEdges) {
		mDrawEdgeShades = drawEdges;
		invalidate();
	}

	protected void scrollStateChanged(int state) {
		if (mScrollListener != null) mScrollListener.onScrollStateChanged(null, state);
	}

	/**
	 * Min and max X start unbounded and are narrowed only when item 0 or the last item is laid
	 * out; a left index of -1 makes the next fill start at item 0.
	 */
	private synchronized void initView() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mMinX = Integer.MIN_VALUE;
	}

	public void setMultiSelect(boolean enable) {
		if (mMultiSelect == enable) {
			return;
		}
		mMultiSelect = enable;
	}

	@SuppressLint("NewApi")
	@Override
	public void setEnabled(boolean enabled) {
		// Alpha is changed only on a real state change and when AndVer.api11 is set;
		// super.setEnabled runs in every case.
		if (isEnabled() != enabled) {
			if (AndVer.api11) setAlpha(enabled? 1f: 0.5f);
		}
		super.setEnabled(enabled);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		return mOnGesture.handleTouchEvent(event);
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelected = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClicked = listener;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClicked = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		return getItemView(mSelectedItemIndex);
	}

	/**
	 * Maps an adapter index to its child view, or null when the item is out of range or has no
	 * attached view.
	 */
	private View getItemView(int index) {
		if (index < 0 || index >= mAdapterItemsCount) {
			return null;
		}
		if (index < mLeftViewIndex + 1) {
			// view was recycled
			return null;
		}
		if (index > mRightViewIndex) {
			return null;
		}
		// Child positions are shifted by the left index: with mLeftViewIndex 4, item 6 is child 1.
		return getChildAt(index - (mLeftViewIndex + 1));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter == mAdapter) {
			return;
		}
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mAdapterItemsCount = mAdapter == null ? 0 : mAdapter.getCount();
		reset();
	}

	/**
	 * Drops all children, scrap views, selection and scroll position; the layout pass then refills
	 * from item 0.
	 */
	private void reset() {
		initView();
		mSelectedItemIndex = -1;
		mSelectedItems.clear();
		mRemovedViewQueue.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * current offset value that helps in displaying items
	 */
	private int mDisplayOffset;

	public int getDisplayOffset() {
		return mDisplayOffset;
	}

	/**
	 * left-most item index that is currently drawn
	 */
	public int getLeftIndex() {
		return mLeftViewIndex;
	}

	public @Override void setLongClickable(boolean longClickable) {
		mGesture.setIsLongpressEnabled(longClickable);
		super.setLongClickable(longClickable);
	}

	/**
	 * Clamps the index into the item range, then sets both indexes so the next fillListInitial
	 * starts at that item with the given left offset.
	 */
	public void setSelectionLeft(int index, int displayOffset) {
		if (index < 0) {
			index = 0;
		}
		if (index >= mAdapterItemsCount) {
			index = mAdapterItemsCount - 1;
		}
		initView();
		mLeftViewIndex = index - 1;
		mRightViewIndex = mLeftViewIndex + 1;
		mDisplayOffset = displayOffset;
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * With notify false only selection state and view flags change; item indexes past the end
	 * become -1, meaning no selection.
	 */
	private void setSelectionInt(int item, boolean notify, boolean multiToggle) {
		if (item >= mAdapterItemsCount) {
			item = -1;
		}
		boolean changed = mSelectedItemIndex != item;
		boolean selected = true;
		// In multi-select mode every call counts as a change; with multiToggle the item's flag is
		// flipped, otherwise it is set to true.
		if (mMultiSelect) {
			changed = true;
			selected = true;
			if (multiToggle) {
				selected = !mSelectedItems.get(item);
			}
			mSelectedItems.put(item, selected);
		}
		View sel = null;
		if (changed) {
			if (!mMultiSelect) {
				View prevSel = getSelectedView();
				if (prevSel != null) {
					prevSel.setSelected(false);
				}
			}
			mSelectedItemIndex = item;
			sel = getSelectedView();
			if (sel != null) {
				sel.setSelected(selected);
			}
		}
		// Listeners are posted, so they run after the current touch or layout work finishes.
		if (!notify) return;

		long id = 0;
		if (mSelectedItemIndex >= 0) {
			id = mAdapter.getItemId(mSelectedItemIndex);
		}
		final OnItemClickListener ocl = mOnItemClicked;
		final int whichitem = mSelectedItemIndex;
		final View selView = sel;
		final long selid = id;
		if (ocl != null && mSelectedItemIndex >= 0)
			post(new Runnable() { public void run() { ocl.onItemClick(HorizontalListView.this, selView, whichitem, selid); } });
		final OnItemSelectedListener lsl = mOnItemSelected;
		if (changed && lsl != null) {
			post(new Runnable() { public void run() {
				if (whichitem >= 0) lsl.onItemSelected(HorizontalListView.this, selView, whichitem, selid); else lsl.onNothingSelected(HorizontalListView.this);
			} });
		}
	}

	/**
	 * A laid-out item is scrolled just far enough to touch the nearer edge; a missing item makes
	 * the list restart with it as the leftmost child.
	 */
	public void ensureVisible(int index) {
		if (index < 0 || index >= mAdapterItemsCount) {
			return;
		}
		mScroller.forceFinished(true);
		View target = getItemView(index);
		int off = 0;
		if (target == null) {
			// item is not currently laid out
			mEnsureItemVisibleIndex = index;
			setSelectionLeft(index, 0);
			return;
		}
		// Example: width 1000 and item right edge 1100 give off = 100, so the target X grows by
		// 100 and the row moves 100 pixels left.
		if (target.getLeft() < 0) {
			off = target.getLeft();
		} else if (target.getRight() > getWidth()) {
			off = target.getRight() - getWidth();
		} else {
			return;
		}
		mNextX = mCurrentX + off;
		postRefill();
	}

	/**
	 * Changes selection without notifying listeners, then scrolls the new selection into view.
	 */
	public @Override void setSelection(int item) {
		setSelectionInt(item, false, false);
		if (mSelectedItemIndex >= 0) {
			mEnsureItemVisibleIndex = mSelectedItemIndex;
			ensureVisible(mSelectedItemIndex);
		}
	}

	/**
	 * Two passes: first counts the true flags to size the array, then copies their keys in the
	 * sparse array's ascending key order.
	 */
	public int[] getSelectedIndexes() {
		int count = mSelectedItems.size();
		int ccount = 0;
		for (int i = 0; i < count; ++i) {
			if (mSelectedItems.valueAt(i)) {
				++ccount;
			}
		}
		int[] ret = new int[ccount];
		int pos = 0;
		for (int i = 0; i < count; ++i) {
			if (mSelectedItems.valueAt(i)) {
				ret[pos++] = mSelectedItems.keyAt(i);
			}
		}
		return ret;
	}

	/**
	 * The smallest index becomes the current selection and is scrolled into view; an empty array
	 * leaves nothing selected and does not scroll.
	 */
	public void setSelectedIndexes(int[] indexes) {
		mSelectedItems.clear();
		int minSel = Integer.MAX_VALUE;
		for (int index: indexes) {
			if (minSel > index) {
				minSel = index;
			}
			mSelectedItems.put(index, true);
		}
		if (minSel < Integer.MAX_VALUE) {
			setSelection(minSel);
		}
	}

	public boolean isItemSelected(int index) {
		if (mMultiSelect) {
			return mSelectedItems.get(index);
		} else {
			return index == mSelectedItemIndex;
		}
	}

	/**
	 * In single-select mode clearing any index clears the current selection, since it passes -1.
	 */
	public void setItemSelected(int index, boolean selected) {
		if (!mMultiSelect) {
			setSelection(selected? index: -1);
		} else {
			mSelectedItems.put(index, selected);
			View v = getItemView(index);
			if (v != null) {
				v.setSelected(selected);
			}
		}
	}

	public @Override int getSelectedItemPosition() {
		return mSelectedItemIndex;
	}

	public @Override Object getSelectedItem() {
		if (mSelectedItemIndex >= 0 && mSelectedItemIndex < mAdapterItemsCount
				&& mAdapter != null) {
			return mAdapter.getItem(mSelectedItemIndex);
		}
		return null;
	}

	/**
	 * The gradient runs from its colour at x 0 to fully transparent at the given width; it is
	 * rebuilt only when the width changes.
	 */
	private Shader getGlowGradient(int width) {
		if (glowShader == null || glowShaderWidth != width) {
			glowShader = new LinearGradient(0, 0, width, 0, 0xb4000000, 0, Shader.TileMode.CLAMP);
			glowShaderWidth = width;
		}
		return glowShader;
	}

	protected @Override void dispatchDraw(Canvas canvas) {
		int glowWidth = this.glowWidth;
		boolean more = false;
		int w = getWidth();
		int h = getHeight();
		// Children are drawn first so the glows and shades lie on top of them.
		super.dispatchDraw(canvas);

		// Edge glows are drawn after the children, rotated to run vertically along each side.
		if (!mEdgeEffectLeft.isFinished()) {
			canvas.save();
			// Rotating by -90 after moving to 3h/4 makes the glow run upward along the left side;
			// with length h/2 from onLayout it spans h/4 to 3h/4, centred like the right one.
			canvas.translate(0, h - h / 4);
			canvas.rotate(-90);
			more = mEdgeEffectLeft.draw(canvas);
			canvas.restore();
		}

		if (!mEdgeEffectRight.isFinished()) {
			canvas.save();
			canvas.translate(w, h / 4);
			canvas.rotate(90);
			if (mEdgeEffectRight.draw(canvas)) more = true;
			canvas.restore();
		}

		// Edge effects still animating
		if (more) {
			postInvalidate();
		}

		// A shade is full strength when more items lie beyond that side; otherwise it fades with
		// how far the first or last child still overhangs the edge.
		int leftDistance = mLeftViewIndex >= 0 ? glowWidth : -mDisplayOffset;
		int rightDistance = mRightViewIndex < mAdapterItemsCount ? glowWidth : 0;
		if (rightDistance < glowWidth && getChildCount() > 0) {
			rightDistance = getChildAt(getChildCount() - 1).getRight() - w;
		}

		if (!mDrawEdgeShades) {
			return;
		}
		Paint paint = glowPaint;
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(getGlowGradient(glowWidth));
		if (leftDistance > 1) {
			// Example: glowWidth 200 and an overhang of 50 give alpha 255 * 50 / 200 = 63.
			paint.setAlpha((int) (255f * Math.min(glowWidth, leftDistance) / glowWidth));
			canvas.drawRect(0, 0, glowWidth, h, paint);
		}
		if (rightDistance > 1) {
			paint.setAlpha((int) (255f * Math.min(glowWidth, rightDistance) / glowWidth));
			canvas.save();
			canvas.translate(w, 0);
			// Mirroring around the right edge reuses the same left-to-right gradient for the right
			// shade.
			canvas.scale(-1, 1);
			canvas.drawRect(0, 0, glowWidth, h, paint);
			canvas.restore();
		}
	}

	/**
	 * Children may be up to the view's width but always exactly its height.
	 */
	private void measureChild(View child) {
		child.measure(
				MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
	}

	private void addAndMeasureChild(View child, int pos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Views without params get wrap-content width and full height.
			params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		}
		addViewInLayout(child, pos, params, true);
		measureChild(child);
	}

	/**
	 * With a non-exact height the view takes the height of the first item measured with unlimited
	 * width; with an exact height or no items the given sizes are used.
	 */
	protected @Override void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (mAdapterItemsCount <= 0 || heightMode == MeasureSpec.EXACTLY) {
			setMeasuredDimension(widthSize, heightSize);
			return;
		}
		View child = getChildAt(0);
		if (child == null) {
			// Before any child is attached, item 0 is built but not added; this takes a view from
			// the scrap queue if one is waiting.
			child = obtainView(0);
		}
		child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(heightSize, heightMode));

		setMeasuredDimension(widthSize, child.getMeasuredHeight());
	}

	/**
	 * Reuses the oldest scrap view and marks the result selected from the current selection state;
	 * a null adapter is an error here.
	 */
	private View obtainView(int position) {
		View scrapView = mRemovedViewQueue.poll();
		if (mAdapter == null) {
			throw new RuntimeException("HLV.obtainView adapter assert");
		}
		View v = mAdapter.getView(position, scrapView, this);
		v.setSelected(mMultiSelect? mSelectedItems.get(position): position == mSelectedItemIndex);
		return v;
	}

	private void addScrapView(View v) {
		mRemovedViewQueue.offer(v);
	}

	/**
	 * Each pass moves the layout from mCurrentX to mNextX; it keeps rescheduling itself while the
	 * scroller is running.
	 */
	void refillList() { // eventHandler
		if (mAdapter == null) {
			return;
		}

		// Bounds that cross each other are dropped and learned again from the next fill.
		if (mMinX > mMaxX) {
			mMaxX = Integer.MAX_VALUE;
			mMinX = Integer.MIN_VALUE;
		}

		// Rebinding first gives the remove and fill steps fresh child widths.
		if (mDataChanged) {
			rebindItems();
			mDataChanged = false;
		}

		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX < mMinX) {
			// A fling that hits a bound passes its speed to the edge glow once, then stops.
			if (mScroller.isFlingAnim() && !mEdgeEffectLeft.isAbsorbAnim()) {
				mEdgeEffectLeft.onAbsorb((int) mScroller.getCurrVelocity());
			}
			mNextX = mMinX;
			mScroller.forceFinished(true);
		}
		if (mNextX > mMaxX) {
			if (mScroller.isFlingAnim() && !mEdgeEffectRight.isAbsorbAnim()) {
				mEdgeEffectRight.onAbsorb((int) mScroller.getCurrVelocity());
			}
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// dx is how far the children move: going from X 100 to 130 gives dx = -30, shifting every
		// child 30 pixels left.
		int dx = mCurrentX - mNextX;
		boolean fullLayout = false;
		// Removal and filling test positions already shifted by dx, so a child is dropped or added
		// exactly when its move puts it off screen or opens a gap.
		fullLayout |= removeNonVisibleItems(dx);
		fullLayout |= fillList(dx);

		// Items removed on the left already shifted the offset by their widths and items added on
		// the left subtracted theirs, so this keeps the first child's left edge correct.
		mDisplayOffset += dx;
		positionItems(mDisplayOffset);

		mCurrentX = mNextX;

		// Cleared before the call because ensureVisible may set it again.
		if (mEnsureItemVisibleIndex >= 0) {
			int r = mEnsureItemVisibleIndex;
			mEnsureItemVisibleIndex = -1;
			ensureVisible(r);
		}

		if (!fullLayout) {
			invalidate();
		}

		// Idle is reported only when the scroller has stopped and no finger is dragging.
		if (!mScroller.isFinished()) {
			postRefill();
		} else if (!mOnGesture.isDragging) {
			scrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	private void postRefill() {
		eventHandler.sendEmptyMessage(MSG_REFILL);
	}

	protected @Override void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int w = r - l;
		int h = b - t;
		// Each glow spans half the height along its side and reaches an eighth of the width
		// inward.
		mEdgeEffectLeft.setSize(h / 2, w / 8);
		mEdgeEffectRight.setSize(h / 2, w / 8);
		refillList(); // as layout has changed
	}

	/**
	 * The existing views are offered back to the adapter for the same indexes; a different view
	 * returned replaces the old one in place.
	 */
	private void rebindItems() {
		if (mRightViewIndex > mAdapterItemsCount) {
			// Laid-out items no longer exist in the adapter, so the list is rebuilt from scratch.
			int sel = mSelectedItemIndex;
			reset();
			mSelectedItemIndex = sel;
			return;
		}
		if (mRightViewIndex < mAdapterItemsCount) {
			// Items were added past the laid-out end, so fillListRight finds the right bound again.
			mMaxX = Integer.MAX_VALUE;
		}
		int childCount = getChildCount();
		// Rebound children keep the first child's previous left edge, so the row does not jump.
		int addOff = childCount > 0? getChildAt(0).getLeft(): 0;
		View v;
		int i;
		int index;
		for (i = 0, index = mLeftViewIndex + 1; i < childCount; ++i, ++index) {
			final View child = getChildAt(i);
			v = mAdapter == null ? null : mAdapter.getView(index, child, this);
			if (v != child) {
				removeViewInLayout(child);
				if (v != null) {
					addAndMeasureChild(v, i);
				}
			} else {
				measureChild(child);
			}
		}
		positionItems(addOff);
	}

	/**
	 * Fills the gap after the last child first, then before the first child; with no children it
	 * does the initial fill.
	 */
	private boolean fillList(final int dx) {
		if (getChildCount() == 0) {
			return fillListInitial(dx);
		}
		boolean ret = false;
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		ret |= fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		ret |= fillListLeft(edge, dx);
		return ret;
	}

	private boolean fillListInitial(final int offset) {
		// Fills rightward from the stored right index, may drop the last child, fills leftward,
		// then sets the offset and bounds.
		if (mAdapterItemsCount < 1) {
			return false;
		}

		int width = getWidth();
		int edge = 0;
		boolean ret = false;

		// Fill to right
		while (mRightViewIndex < mAdapterItemsCount && edge + offset < width) {
			View child = obtainView(mRightViewIndex);
			addAndMeasureChild(child, -1);
			edge += child.getMeasuredWidth();
			++mRightViewIndex;
			ret = true;
		}

		// Items remain on both sides: drop the last child
		if (mRightViewIndex < mAdapterItemsCount - 1
				&& mLeftViewIndex >= 0) {

			View child = getChildAt(getChildCount() - 1);
			if (child != null) {
				// recycle it
				edge -= child.getMeasuredWidth();
				addScrapView(child);
				removeViewInLayout(child);
				--mRightViewIndex;
				ret = true;
			}
		}

		// fill to left
		while (edge + offset < width && mLeftViewIndex >= 0) {
			View child = obtainView(mLeftViewIndex);
			addAndMeasureChild(child, 0);
			edge += child.getMeasuredWidth();
			--mLeftViewIndex;
			ret = true;
		}

		// If the end was reached, the row is shifted so the last item meets the right edge without
		// leaving a gap on the left: width 1000 and total 1200 give offset -200, and total 600
		// gives 0.
		if (mRightViewIndex >= mAdapterItemsCount) {
			mDisplayOffset = width - (edge + offset);
			if (mDisplayOffset > 0) {
				mDisplayOffset = 0;
			}
		} else {
			mDisplayOffset = 0;
		}
		mCurrentX = mDisplayOffset;
		mNextX = mCurrentX;

		// update x bounds
		final boolean left = mLeftViewIndex == -1;
		final boolean right = mRightViewIndex == mAdapterItemsCount;
		// Known ends fix the X bounds at the current position, so the list cannot scroll past
		// them.
		if (left) {
			mMinX = mCurrentX;
			if (right) {
				mMinX += mDisplayOffset;
			}
		}
		if (right) {
			mMaxX = mCurrentX;
		}
		return ret;
	}

	/**
	 * Appends items while the right edge, after moving by offset, is still inside the view.
	 */
	private boolean fillListRight(int edge, final int offset) {
		boolean ret = false;
		// Fill right
		while (mRightViewIndex < mAdapterItemsCount
				&& edge + offset < getWidth()) {

			View child = obtainView(mRightViewIndex);
			addAndMeasureChild(child, -1);
			edge += child.getMeasuredWidth();

			final boolean right = mRightViewIndex == mAdapterItemsCount - 1;
			if (right) {
				// The bound is the X at which the last item's right edge meets the view's right
				// edge: current 300, edge 1250, width 1000 give 550.
				mMaxX = mCurrentX + edge - getWidth();
			}

			++mRightViewIndex;
			ret = true;
		}
		return ret;
	}

	/**
	 * Prepends items while the left edge, after moving by offset, is still right of 0.
	 */
	private boolean fillListLeft(int edge, final int offset) {
		if (mAdapterItemsCount < 1) {
			return false;
		}

		boolean ret = false;
		// Fill left
		while (mLeftViewIndex >= 0
				&& edge + offset > 0) {

			View child = obtainView(mLeftViewIndex);
			addAndMeasureChild(child, 0);
			edge -= child.getMeasuredWidth();

			final boolean left = mLeftViewIndex == 0;
			if (left) {
				// The bound is the X at which item 0's left edge reaches 0: current 300 and edge
				// -80 give 220.
				mMinX = mCurrentX + edge;
			}

			--mLeftViewIndex;
			// Each prepended child moves the first child's left edge back by its width.
			mDisplayOffset -= child.getMeasuredWidth();
			ret = true;
		}
		return ret;
	}

	/**
	 * Drops children whose edges, moved by dx, lie fully outside the view and recycles them.
	 */
	private boolean removeNonVisibleItems(final int dx) {
		boolean ret = false;

		// out to the left
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			// Removing the first child means the next one becomes first, so its width is added to
			// the offset.
			mDisplayOffset += child.getMeasuredWidth();
			addScrapView(child);
			removeViewInLayout(child);
			++mLeftViewIndex;
			child = getChildAt(0);
			ret = true;
		}

		// out to the right
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			addScrapView(child);
			removeViewInLayout(child);
			--mRightViewIndex;
			child = getChildAt(getChildCount() - 1);
			ret = true;
		}
		return ret;
	}

	/**
	 * Places every child next to the previous one, starting at addOffset, all at top 0 with their
	 * measured sizes.
	 */
	private void positionItems(final int addOffset) {
		int left = addOffset;
		int top = 0;
		for (int i = 0, count = getChildCount(); i < count; ++i) {
			View child = getChildAt(i);
			int right = left + child.getMeasuredWidth();
			child.layout(left, top, right, top + child.getMeasuredHeight());
			left = right;
		}
	}

	/**
	 * Stops the parent from taking the touch stream while this view scrolls.
	 */
	private void attemptClaimDrag() {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Turns gesture callbacks into pressed state, selection, scroll targets and edge pulls.
	 */
	private class ViewsHelper extends GestureDetector.SimpleOnGestureListener {
		public boolean isDragging;
		private View pressedChild;
		private int width;
		/**
		 * Pressed child index in base adapter
		 */
		private int pressedItemIndex;

		public ViewsHelper() {
		}

		/**
		 * Clears the pressed view; when setSelected is true the pressed item is selected with
		 * notification and, in multi-select mode, toggled.
		 */
		public void resetPressedChild(boolean setSelected) {
			if (pressedChild == null) {
				return;
			}
			View v = pressedChild;
			pressedChild = null;
			if (setSelected) {
				setSelectionInt(pressedItemIndex, true, true);
			}
			v.setPressed(false);
		}

		/**
		 * The detector does not report lift or cancel here, so those are handled after it: a lift
		 * selects the pressed item, and a cancel does not.
		 */
		public boolean handleTouchEvent(MotionEvent event) {
			boolean ret = mGesture.onTouchEvent(event);
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				resetPressedChild(action == MotionEvent.ACTION_UP);
				isDragging = false;
				if (mScroller.isFinished()) {
					scrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				}
				// Both glows are released before combining the results, so neither call is
				// skipped.
				boolean r = mEdgeEffectRight.onRelease();
				if (mEdgeEffectLeft.onRelease() | r) {
					postInvalidate();
				}
			}
			return ret;
		}

		/**
		 * Stops any fling and presses the child under the finger; returning true keeps the
		 * detector reporting this gesture.
		 */
		public @Override boolean onDown(MotionEvent e) {
			isDragging = false;
			mScroller.forceFinished(true);
			if (pressedChild != null) {
				pressedChild.setPressed(false);
				pressedItemIndex = -1;
			}
			pressedItemIndex = getItemIndexAtPoint(e);
			width = getWidth();
			View view = getItemView(pressedItemIndex);
			if (view != null) {
				pressedChild = view;
				view.setPressed(true);
			}
			return true;
		}

		public @Override boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			resetPressedChild(false);
			attemptClaimDrag();
			// The velocity is negated because a finger moving right lowers X; the range is
			// unlimited here, and refillList clamps at the learned bounds.
			mScroller.fling(mNextX, 0, (int) (-velocityX), 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
			scrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			postRefill();
			return true;
		}

		public @Override boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			resetPressedChild(false);
			// A scroll is claimed only when its horizontal distance is more than twice the
			// vertical: 10 against 4 is claimed, 10 against 6 returns false and the check runs
			// again on the next scroll.
			if (!isDragging) {
				scrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				// Give predominant horizontal scrolls a chance to register
				if (Math.abs(distanceX) > Math.abs(distanceY) * 2f) {
					isDragging = true;
				} else {
					return false;
				}
			}
			attemptClaimDrag();
			mNextX += (int) distanceX;
			// The distance past a bound, divided by the width cached in onDown, is the pull on
			// that side's glow; inside the bounds -1 is passed.
			float pull = mNextX < mMinX? mMinX - mNextX: -1;
			mEdgeEffectLeft.onPull(pull / width);
			pull = mNextX > mMaxX? mNextX - mMaxX: -1;
			mEdgeEffectRight.onPull(pull / width);
			postRefill();
			return true;
		}

		/**
		 * Selects the item without notification and calls the long-click listener at once rather
		 * than posting it.
		 */
		public @Override void onLongPress(MotionEvent e) {
			resetPressedChild(false);
			int index = getItemIndexAtPoint(e);
			if (index < 0) {
				return;
			}
			View view = getItemView(index);
			setSelectionInt(index, false, false);
			if (mOnItemLongClicked != null) {
				mOnItemLongClicked.onItemLongClick(HorizontalListView.this, view, index, mAdapter.getItemId(index));
			}
		}

		/**
		 * Compares raw screen coordinates with the child's on-screen rectangle.
		 */
		private boolean isEventWithinView(MotionEvent e, View v) {
			Rect r = new Rect();
			int[] loc = new int[2];
			v.getLocationOnScreen(loc);
			int left = loc[0];
			int right = left + v.getWidth();
			int top = loc[1];
			int bottom = top + v.getHeight();
			r.set(left, top, right, bottom);
			return r.contains((int) e.getRawX(), (int) e.getRawY());
		}

		/**
		 * @return Child index
		 */
		public int getChildIndexAtPoint(MotionEvent e) {
			for (int i = 0, count = getChildCount(); i < count; i++) {
				View v = getChildAt(i);
				if (isEventWithinView(e, v)) {
					return i;
				}
			}
			return -1;
		}

		public View getChildAtPoint(MotionEvent e) {
			for (int i = 0, count = getChildCount(); i < count; i++) {
				View v = getChildAt(i);
				if (isEventWithinView(e, v)) {
					return v;
				}
			}
			return null;
		}

		/**
		 * @return Base adapter index
		 */
		public int getItemIndexAtPoint(MotionEvent e) {
			int child = getChildIndexAtPoint(e);
			if (child < 0) {
				return -1;
			}
			// Child position plus the left index plus one gives the adapter index: child 2 with
			// left index 4 is item 7.
			return mLeftViewIndex + 1 + child;
		}
	}
}
