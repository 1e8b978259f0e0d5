/*
 * Shows an AlertDialog whose body is a ColorPicker view, inflated from a layout and preset to the
 * caller's color. A single click handler serves both buttons. OK reads the picker's current color
 * and its invert color at that moment and passes both to the listener. Cancel only closes the
 * dialog.
 */
package clock.proto.nasc.com.protoclock.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import clock.proto.nasc.com.protoclock.R;

/**
 * Dialog has a colorpicker
 * 
 */
public class ColorPickerDialog extends AlertDialog {
	private ColorPicker colorPickerView;

	/**
	 * Used only in the OK branch, so it must be non-null for OK to work; a null value fails with a
	 * NullPointerException at click time, not at construction.
	 */
	private final OnColorSelectedListener onColorSelectedListener;

	/**
	 * Calls back a selected color
	 */
	public static interface OnColorSelectedListener {
		public void onColorSelected(int color, int invertColor);
	}

	/**
	 * One listener is registered for both buttons, so the switch on the button id picks the
	 * action.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Reads the picker's state when OK is clicked, so the result reflects the user's
				// edits rather than the constructor's color argument.
				final int selectedColor = colorPickerView.getColor();
				final int selectedInvertColor = colorPickerView
						.getInvertColor();
				onColorSelectedListener.onColorSelected(selectedColor,
						selectedInvertColor);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @param context
	 * @param color
	 *            - color representation as int
	 * @param onColorSelectedListener
	 *            callbacks selected color in
	 *            {@link OnColorSelectedListener#onColorSelected(int, int)}
	 */
	public ColorPickerDialog(Context context, int color,
			OnColorSelectedListener onColorSelectedListener) {
		super(context);
		this.onColorSelectedListener = onColorSelectedListener;
		LinearLayout dialogLayout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.color_dialog_layout, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The layout must contain a view with id picker of type ColorPicker, or this cast fails.
		colorPickerView = (ColorPicker) dialogLayout
				.findViewById(R.id.picker);
		colorPickerView.setColor(color);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
				onClickListener);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
				onClickListener);
		setView(dialogLayout);
	}
}
