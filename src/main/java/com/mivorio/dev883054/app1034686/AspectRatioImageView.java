/*
 * Measures an ImageView so its size follows the drawable's intrinsic aspect ratio, as chosen by
 * bit flags in the aspectRatio attribute. The available content box starts as the measure-spec
 * sizes minus padding. An ancestor whose id equals parentViewId can shrink that box, after its
 * size is scaled by widthRatio and heightRatio. With both flags set, the drawable is scaled
 * uniformly to fit the box. With one flag set, that dimension keeps its incoming spec and the
 * other is computed from the ratio. With no flags, no drawable, or a non-positive intrinsic size,
 * ImageView measures as usual.
 */
package com.mivorio.dev883054.app1034686;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	// Flags of the aspect ratio attribute
	private final static int ASPECT_RATIO_WIDTH = 1;
	/**
	 * The flags are separate bits, so an attribute value of 3 sets both and makes onMeasure take
	 * its fit-inside-the-box branch.
	 */
	private final static int ASPECT_RATIO_HEIGHT = 1 << 1;

	/**
	 * Holds -1 when the attribute is absent, and -1 disables the ancestor search in onMeasure.
	 */
	private final int parentViewId;
	/**
	 * Both ratios default to 1.0. The ancestor search runs only if at least one of them differs
	 * from 1.0, even when parentViewId is set.
	 */
	private final double widthRatio;
	private final double heightRatio;
	private final boolean widthAspect;
	private final boolean heightAspect;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
		// Masks the attribute value with each flag, so width and height are tested independently.
		// A missing attribute reads as 0, which leaves both false.
		this.widthAspect = (a.getInt(R.styleable.AspectRatioImageView_aspectRatio, 0) & ASPECT_RATIO_WIDTH) == ASPECT_RATIO_WIDTH;
		this.heightAspect = (a.getInt(R.styleable.AspectRatioImageView_aspectRatio, 0) & ASPECT_RATIO_HEIGHT) == ASPECT_RATIO_HEIGHT;
		this.parentViewId = a.getResourceId(R.styleable.AspectRatioImageView_parentViewId, -1);
		this.widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
		this.heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
		int verticalPadding = this.getPaddingTop() + this.getPaddingBottom();
		// These start as the content area the parent offers. They can only shrink below, never
		// grow.
		double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
		double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;

		// Walks up the view parents until an id matches. It stops at the first match, even when
		// that view has no layout params.
		if (this.parentViewId != -1 && (this.widthRatio != 1.0 || this.heightRatio != 1.0)) {
			ViewParent parent = this.getParent();
			while (parent != null) {
				View parentView = (View) parent;

				if (parentView.getId() == this.parentViewId) {
					// Parent size scaled by the ratios, minus padding
					ViewGroup.LayoutParams params = parentView.getLayoutParams();
					if (params != null) {
						double pWidth = parentView.getMeasuredWidth();
						// A positive layout width is a fixed size and takes precedence.
						// MATCH_PARENT and WRAP_CONTENT are negative, so for those the ancestor's
						// last measured width is used instead.
						if (params.width > 0) {
							pWidth = params.width;
						}

						pWidth *= this.widthRatio;
						pWidth -= horizontalPadding;

						double pHeight = parentView.getMeasuredHeight();
						if (params.height > 0) {
							pHeight = params.height;
						}

						pHeight *= this.heightRatio;
						pHeight -= verticalPadding;

						// The scaled ancestor size only ever narrows the box. Non-positive
						// results, for example when padding exceeds it, are ignored.
						if (pWidth > 0 && maxWidth > pWidth) {
							maxWidth = pWidth;
						}
						if (pHeight > 0 && maxHeight > pHeight) {
							maxHeight = pHeight;
						}
					}
					break;
				}

				parent = parentView.getParent();
			}
		}

		Drawable drawable = getDrawable();

		if (drawable != null) {
			double w;
			double h;

			// The smaller scale factor lets both sides fit. For example, a 200x100 drawable in a
			// 400x300 box gives factors 2 and 3, so it uses 2 and measures 400x200 plus padding.
			if (this.widthAspect && this.heightAspect) {
				w = drawable.getIntrinsicWidth();
				h = drawable.getIntrinsicHeight();

				if (w > 0 && h > 0) {
					double multipliers[] = {
							Math.abs(maxWidth / w),
							Math.abs(maxHeight / h)
					};

					double multiplier = Math.min(multipliers[0], multipliers[1]);

					// Adding 0.5 before the int cast rounds to the nearest pixel. Padding is then
					// added back, because the box excluded it.
					super.onMeasure(MeasureSpec.makeMeasureSpec((int) ((w * multiplier) + 0.5d) + horizontalPadding, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec((int) ((h * multiplier) + 0.5d) + verticalPadding, MeasureSpec.EXACTLY));
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (this.widthAspect) {
				w = drawable.getIntrinsicWidth();
				h = drawable.getIntrinsicHeight();

				// Height becomes intrinsic height times maxWidth over intrinsic width. For
				// example, a 200x100 drawable with maxWidth 300 gives height 150 plus vertical
				// padding, while the width spec passes through unchanged.
				if (w > 0) {
					h *= maxWidth;
					h /= w;
					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (h + 0.5d) + verticalPadding, MeasureSpec.EXACTLY));
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (this.heightAspect) {
				w = drawable.getIntrinsicWidth();
				h = drawable.getIntrinsicHeight();

				// This mirrors the width-only case. For example, a 200x100 drawable with maxHeight
				// 50 gives width 100 plus horizontal padding.
				if (h > 0) {
					w *= maxHeight;
					w /= h;
					super.onMeasure(MeasureSpec.makeMeasureSpec((int) (w + 0.5d) + horizontalPadding, MeasureSpec.EXACTLY), heightMeasureSpec);
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
