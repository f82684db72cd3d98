package com.norrera.knowledgebase.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose text is drawn with a dark outline: a stroke pass, then the fill pass. */
public class OutlineTextView extends TextView {
	private boolean drawing;

	public OutlineTextView(Context context) {
		super(context);
	}

	public OutlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ColorStateList colors = getTextColors();
		Paint paint = getPaint();
		drawing = true;
		setTextColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		super.onDraw(canvas);
		setTextColor(colors);
		paint.setStyle(Paint.Style.FILL);
		super.onDraw(canvas);
		drawing = false;
	}

	@Override
	public void invalidate() {
		// setTextColor in onDraw would otherwise ask for another draw, without end
		if (!drawing)
			super.invalidate();
	}
}
