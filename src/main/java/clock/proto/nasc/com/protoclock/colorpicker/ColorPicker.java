package clock.proto.nasc.com.protoclock.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.nasc.com.nasclib.ColorUtils;

/**
 * Colour field: the hue runs from left to right, and from top to bottom each hue goes from white
 * through its full colour to black. A touch chooses the colour under it; the bar along the bottom
 * shows the chosen colour.
 */
public class ColorPicker extends View {
	private static final int CELL = 8;
	private final Paint paint = new Paint();
	private int color = Color.BLACK;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public int getColor() {
		return color;
	}

	public int getInvertColor() {
		return ColorUtils.getInvertColor(color);
	}

	private int fieldHeight() {
		return getHeight() * 4 / 5;
	}

	/**
	 * The colour at a point of the field. For example the middle of the left edge is pure red.
	 */
	private int colorAt(float x, float y) {
		float fx = Math.max(0f, Math.min(1f, x / getWidth()));
		float fy = Math.max(0f, Math.min(1f, y / fieldHeight()));
		float[] hsv = new float[] { 360f * fx, Math.min(1f, 2f * fy), Math.min(1f, 2f - 2f * fy) };
		return Color.HSVToColor(hsv);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int y = 0; y < fieldHeight(); y += CELL) {
			for (int x = 0; x < getWidth(); x += CELL) {
				paint.setColor(colorAt(x + CELL / 2f, y + CELL / 2f));
				canvas.drawRect(x, y, x + CELL, y + CELL, paint);
			}
		}
		paint.setColor(color);
		canvas.drawRect(0, fieldHeight(), getWidth(), getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getY() < fieldHeight()) {
			setColor(colorAt(event.getX(), event.getY()));
		}
		return true;
	}
}
