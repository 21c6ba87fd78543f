/*
 * List view that watches its own scroll state to pause the renderer of an ExArrayAdapter while the
 * user scrolls or flings, and to repaint once scrolling stops. It registers itself as the scroll
 * listener and forwards every event to a listener set from outside. The renderer's invalidation
 * requests are deferred while scrolling and acted on only for rows near the visible range.
 */
package tiny.lib.misc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.renderers.Renderers;

public class ExListView extends ListView  implements Renderers.OnInvalidateListener, AbsListView.OnScrollListener {
    /**
     * Holds the last scroll state seen; it starts idle, so invalidation requests are honoured
     * before any scrolling happens.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    private android.widget.AbsListView.OnScrollListener mScrollListener;
    private android.widget.ListAdapter mAdapter;
    public ExListView(@NotNull Context context) {
        super(context);
        // super is called because this class's override only stores the listener; the view itself
        // must be the registered listener to see scroll events.
        super.setOnScrollListener(this);
        setDrawingCacheEnabled(true);
    }
    public ExListView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
        setDrawingCacheEnabled(true);
    }
    public ExListView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
        setDrawingCacheEnabled(true);
    }
    
    @Override
    public void setOnScrollListener(android.widget.AbsListView.OnScrollListener l) { mScrollListener = l;
    }
    
    @Override
    public void setAdapter(@NotNull android.widget.ListAdapter adapter) {
        // Stored before the renderer lookup, which reads this field; an adapter that is not an
        // ExArrayAdapter with a GenericRenderer gets no hook.
        mAdapter = adapter;
        super.setAdapter(adapter);
        Renderers.GenericRenderer renderer = getRenderer();
        if(renderer!=null) renderer.setOnNeedInvalidateListener(this);
    }
    
    public boolean isScrollingNow(){ return !(mScrollState == SCROLL_STATE_IDLE); }
    
    // 1: postponed while scrolling, 2: position is near the visible range, 0: nothing to do
    @Override
    public int onNeedToInvalidate(int position) {
        // A row counts as near when it lies within two positions of the visible range: with rows
        // 10 to 15 on screen, positions 8 to 17 qualify.
        if(mScrollState != SCROLL_STATE_IDLE) return NOT_NOW; 
        if(position>= getFirstVisiblePosition()-2 && position <= getLastVisiblePosition()+2 ) 
            return DONE;
        return NOT_NEEDED;
    }

    // 1: postponed while scrolling, 2: views invalidated, 0: nothing to do
    @Override
    public int onInvalidate(int position) {
        if(mScrollState == SCROLL_STATE_IDLE){
            // -1 asks for a full repaint regardless of position.
            if(position==-1) { 
                invalidateViews(); 
                return DONE; 
            }
            if(position>= getFirstVisiblePosition()-2 && position <= getLastVisiblePosition()+2 ) {
                invalidateViews();
                return DONE;
            }
            return NOT_NEEDED;
        }else{
            return NOT_NOW;
        }
    }

    @Override
    public void invalidateViews() {
        super.invalidateViews();
    }

    @Nullable
    protected Renderers.GenericRenderer getRenderer(){
        if(mAdapter ==null || !(mAdapter instanceof ExArrayAdapter)) return null;
        if(((ExArrayAdapter)mAdapter).getRenderer() instanceof Renderers.GenericRenderer)
            return (Renderers.GenericRenderer) ((ExArrayAdapter)mAdapter).getRenderer()
                    ;
        return null;
    }
    
    @Override
    public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
        Renderers.GenericRenderer renderer = getRenderer();
        // On reaching idle, visible rows are redrawn and the drawing cache is rebuilt, so content
        // held back during the scroll appears.
        if(scrollState == SCROLL_STATE_IDLE && renderer!=null){
            invalidateViews();
            buildDrawingCache(true);
        }
        // Suspend and resume fire only on a real change, judged against the previous state still
        // held in mScrollState.
        if(mScrollState != scrollState){
            if(SCROLL_STATE_FLING == scrollState || SCROLL_STATE_TOUCH_SCROLL == scrollState){
                if(renderer!=null) renderer.suspend();
            } else {
                if(renderer!=null) renderer.resume();
            }
        }
        if(mScrollListener!=null) mScrollListener.onScrollStateChanged(view,scrollState);
        // Updated last, after the forwarded callback, so isScrollingNow still reports the previous
        // state inside that callback.
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(@NotNull android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(mScrollListener!=null) mScrollListener.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
    }

    @Override
    protected void layoutChildren() {
        // Any Exception from the base layout pass is discarded, so the pass ends quietly and
        // nothing is rethrown; onMeasure below does the same.
        try {
            super.layoutChildren();
        }catch (Exception ignore){}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }catch (Exception ignore){}
    }
}
