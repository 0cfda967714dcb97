/*
 * Draws a centred row of equal dots and sizes itself to fit them. rowWidth is used both when
 * measuring and when drawing. Setters that change the row's size request a new layout, while a new
 * selection only redraws.
 */
package com.quaritec.usqueez;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots, one per item, with the selected one drawn white and the others grey.
 */
public class CountIndicatorView extends View {
	/**
	 * The dot's diameter in pixels.
	 */
	private static final int DOT = 12;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int numberOfItems;
	private int numberSelected;
	private int itemSpacing;

	public CountIndicatorView(Context context) {
		super(context);
	}

	public void setNumberOfItems(int numberOfItems) {
		this.numberOfItems = numberOfItems;
		requestLayout();
		invalidate();
	}

	public void setNumberSelected(int numberSelected) {
		this.numberSelected = numberSelected;
		invalidate();
	}

	public void setItemSpacing(int itemSpacing) {
		this.itemSpacing = itemSpacing;
		requestLayout();
		invalidate();
	}

	private int rowWidth() {
		// Three dots with spacing 8 give 3*12 + 2*8 = 52; zero items give 0 rather than a negative
		// width.
		return numberOfItems * DOT + Math.max(numberOfItems - 1, 0) * itemSpacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
				resolveSize(rowWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(DOT + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres the row and starts at the first dot's centre: on a 100-pixel view with a
		// 52-pixel row, x = 24 + 6 = 30.
		float x = (getWidth() - rowWidth()) / 2f + DOT / 2f;
		float y = getPaddingTop() + DOT / 2f;
		for (int i = 0; i < numberOfItems; i++) {
			// A selection outside 0 to numberOfItems - 1 leaves every dot grey.
			paint.setColor(i == numberSelected ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x, y, DOT / 2f, paint);
			x += DOT + itemSpacing;
		}
	}
}
