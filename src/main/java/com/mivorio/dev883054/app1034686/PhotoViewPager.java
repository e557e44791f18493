/*
 * Registers one internal listener at construction. It forwards every page callback to whatever
 * pageChangeListener holds at that moment, and skips the call while it is null.
 */
package com.mivorio.dev883054.app1034686;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * View pager whose page-change callbacks reach the listener held in pageChangeListener, so that
 * setting that field to null detaches the listener.
 */
public class PhotoViewPager extends ViewPager {
    OnPageChangeListener pageChangeListener;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The field is read on each callback, so a change of listener takes effect from
                // the next event.
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Stores the listener instead of adding one, so a second call replaces the first and null
     * detaches it. Listeners added with addOnPageChangeListener are kept separately.
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }
}
