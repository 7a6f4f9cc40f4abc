package com.prilenia.glasses.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * A Button whose left drawable and text are drawn together in the middle of the button, instead
 * of the drawable at the left edge.
 */
public class DrawableCenterButton extends Button {

	public DrawableCenterButton(Context context) {
		super(context);
		init();
	}

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * onDraw centres the drawable and text itself, so they are laid out from the left.
	 */
	private void init() {
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawableLeft = getCompoundDrawables()[0];
		if (drawableLeft != null) {
			float textWidth = getPaint().measureText(getText().toString());
			int drawablePadding = getCompoundDrawablePadding();
			float bodyWidth = drawableLeft.getIntrinsicWidth() + drawablePadding + textWidth;
			// The text is drawn left aligned after the drawable; shifting the canvas by half the
			// free width centres both.
			canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2, 0);
		}
		super.onDraw(canvas);
	}

}
