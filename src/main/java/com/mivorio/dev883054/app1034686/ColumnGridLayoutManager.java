/*
 * Picks the span count for a GridLayoutManager from the width of its RecyclerView. Attaching
 * stores a weak reference to the view and recomputes the count right away. If the view has no
 * width yet, a one-shot global layout listener recomputes once layout is done. The setSpanCount
 * override keeps the spanCount field in step, so each recompute starts from the current count.
 */
package com.mivorio.dev883054.app1034686;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid layout manager that adapts the span count to the width of the attached RecyclerView.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
	/**
	 * Kept equal to the last count passed to setSpanCount, and used as the base for every
	 * recompute.
	 */
	protected int spanCount;
	/**
	 * Empty until onAttachedToWindow and cleared again on detach. While it is empty,
	 * computeSpanCount returns the base count unchanged.
	 */
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}


	//region Inner Classes
	protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;

		public SpanUpdateListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@SuppressWarnings("deprecation") // removeGlobalOnLayoutListener deprecated in API 16+
		@Override
		public final void onGlobalLayout() {
			// The listener removes itself first, so it fires at most once. If the width is still
			// 0, computeSpanCount registers a new listener.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			// This assumes the view's layout manager is a GridLayoutManager. The count is computed
			// from this manager's reference, not from the listener's own field.
			GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
			int newSpanCount = computeSpanCount(ColumnGridLayoutManager.this.spanCount);
			gridLayoutManager.setSpanCount(newSpanCount);
		}
	}
	//endregion


	protected final int computeSpanCount(final int baseSpanCount) {
		RecyclerView recyclerView = this.recyclerViewRef.get();
		if (recyclerView == null) {
			return baseSpanCount;
		} else if (recyclerView.getWidth() == 0) {
			// Not laid out yet, recompute once the layout is done
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(recyclerView));
			return baseSpanCount;
		} else {
			Context context = recyclerView.getContext();
			// When adaptive columns are off, control falls through to return the base count.
			if (!DisplayUtils.useAdaptiveColumns(context)) {
				recyclerView.getWidth();
			} else {
				int scrollViewWidthPx = recyclerView.getWidth();
				int screenWidthPx = DisplayUtils.getScreenWidthPx(context);

				// Calculate imageMediumWidth to determine span count
				int bestSpanCount = baseSpanCount;
				int bestImageMediumWidth = Integer.MAX_VALUE;
				int lastImageMediumWidth = Integer.MAX_VALUE;
				int spanCountSteps = 9; // Number of span counts tried, starting at the base
				// The target column width is the screen width split into the base count of
				// columns.
				int colWidth = screenWidthPx / baseSpanCount;

				for (int i = 0; i < spanCountSteps; i++) {
					// Scores each candidate count by how far its column width lies from the
					// target. For example, with screen 1080, base 2 and view 2160, the target is
					// 540 and the scores are 540, 180, 0 and 108. The search breaks at 108 and
					// picks 4.
					int imageMediumWidth = Math.abs(scrollViewWidthPx / (baseSpanCount + i) - colWidth);
					if (imageMediumWidth < bestImageMediumWidth) {
						bestImageMediumWidth = imageMediumWidth;
						bestSpanCount = baseSpanCount + i;
					} else if (imageMediumWidth > lastImageMediumWidth) {
						// Small optimization - no need to keep going
						break;
					}
					lastImageMediumWidth = imageMediumWidth; // remember last for comparison in the next step
				}
				return bestSpanCount;
			}
		}
		return baseSpanCount;

	}

	//region GridLayoutManagerOverrides
	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		// The reference must be stored before computeSpanCount runs, because that method reads it.
		this.recyclerViewRef = new WeakReference<>(view);
		setSpanCount(computeSpanCount(this.spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		// Clearing the reference makes later computes return the base count.
		this.recyclerViewRef = new WeakReference<>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		// The field is updated after super, so it always mirrors the count the grid actually uses.
		this.spanCount = spanCount;
	}
	//endregion
}
