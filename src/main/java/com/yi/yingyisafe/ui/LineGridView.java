/*
 * GridView that draws light gray divider lines between its cells after the children are drawn.
 * Each cell gets a bottom line, and every cell but the last in its row gets a right line.
 */
package com.yi.yingyisafe.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 格子之间画分割线的GridView
 */
public class LineGridView extends GridView {
	private Paint paint = new Paint();

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.LTGRAY);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the children puts the lines on top of the cell contents instead of under
		// them.
		super.dispatchDraw(canvas);
		int columns = getNumColumns();
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			// 右边线(最后一列不画)和下边线
			if ((i + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
			}
			canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
		}
	}
}
