/*
 * Shows the current location's x, y and zoom as editable text, checks the edited values when OK is
 * pressed and passes them to a listener. The constructor fills the three fields from the Location
 * and limits the popup width. In deep-zoom mode it also warns about precision, either with a
 * dialog or with a browser message. onOkButtonClick parses and range-checks the fields in the
 * order x, y, zoom. The first failure shows a message, focuses that field and leaves the popup
 * open; only input that passes every check dismisses it.
 */
package pl.y0.mandelbrotbrowser.tools;

import android.graphics.Color;
import android.widget.EditText;

import java.util.Locale;

import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.Browser;
import pl.y0.mandelbrotbrowser.location.Location;

public class PositionPopupWindow extends MbPopupDialog {
	public interface OnValueListener {
		void  onValue(double x, double y, double zoom);
	}

	private EditText mXEditText;
	private EditText mYEditText;
	private EditText mZoomEditText;
	private Location mLocation;
	private OnValueListener mOnValueListener;

	public PositionPopupWindow(Browser browser, Location location, boolean deepZoom, OnValueListener onValueListener) {
		super(browser, R.layout.position_popup);

		setBackgroundColor(Color.TRANSPARENT);
		mLocation = location;
		mOnValueListener = onValueListener;

		mXEditText = (EditText) mContentView.findViewById(R.id.xEditText);
		// Double.toString may produce an upper-case exponent such as 1.0E-5, and lowercasing it
		// shows 1.0e-5; Double.parseDouble reads either form back.
		mXEditText.setText(Double.toString(location.x.getDouble()).toLowerCase());

		mYEditText = (EditText) mContentView.findViewById(R.id.yEditText);
		mYEditText.setText(Double.toString(location.y.getDouble()).toLowerCase());

		mZoomEditText = (EditText) mContentView.findViewById(R.id.zoomEditText);
		// Zoom below 10 is shown with five decimals (2.5 becomes 2.50000), and larger zoom uses
		// scientific form (12345 becomes 1.23450e+04). Locale.US keeps a dot as the separator so
		// the text parses back.
		mZoomEditText.setText(String.format(Locale.US, (location.zoom < 10.0) ? "%.5f" : "%.5e", location.zoom));

		float DIP_width1 = 360;
		float DIP_width2 = mDisplayMetrics.widthPixels / mDisplayMetrics.density;

		// Caps the width at 360 dp. For example, with density 2 and 1080 px, the screen is 540 dp,
		// so the popup gets 360 dp, which is 720 px. The outer min never lets the width exceed the
		// screen.
		setContentWidth(Math.min(mDisplayMetrics.widthPixels, (int)(Math.min(DIP_width1, DIP_width2) * mDisplayMetrics.density)));

		mXEditText.requestFocus();


		// When DialogBuilder reports that the deep-zoom notice still needs showing, a dialog is
		// used; otherwise only a browser message appears.
		if (deepZoom) {
			if (DialogBuilder.needShowWarning(DialogBuilder.Warning.DEEP_ZOOM_SET_POSITION_INFO)) {
			    new DialogBuilder(mContext, DialogBuilder.Warning.DEEP_ZOOM_SET_POSITION_INFO,"Deep zoom mode - possible loss of precision", true)
					    .setPositiveButton(R.string.button_ok, true, null)
					    .setCancelable(true)
					    .setTitle("Warning")
					    .show();
			}
			else {
				browser.forceDisplayMessage("Deep zoom mode - possible lost of precision", false);
			}
		}
	}

	@Override
	protected void onOkButtonClick() {
		// Any parse failure, including an empty field, returns early with the dialog still open.
		double x, y, zoom;
		try {
			x = Double.parseDouble(mXEditText.getText().toString());
		}
		catch (Exception e) {
			UiTools.showDialogMessage(mContext, "Enter a valid number");
			mXEditText.requestFocus();
			return;
		}

		try {
			y = Double.parseDouble(mYEditText.getText().toString());
		}
		catch (Exception e) {
			UiTools.showDialogMessage(mContext, "Enter a valid number");
			mYEditText.requestFocus();
			return;
		}

		try {
			zoom = Double.parseDouble(mZoomEditText.getText().toString());
		}
		catch (Exception e) {
			UiTools.showDialogMessage(mContext, "Enter a valid number");
			mZoomEditText.requestFocus();
			return;
		}

		// Coordinates are accepted in the symmetric, inclusive range [-maxRange, maxRange] taken
		// from the current fractal.
		double maxCoordinate = mLocation.fractal.maxRange.getDouble();
		double minCoordinate = -maxCoordinate;

		if (x < minCoordinate || x > maxCoordinate) {
			UiTools.showDialogMessage(mContext, String.format(Locale.US, "Value out of range [%s, %s]", minCoordinate, maxCoordinate));
			mXEditText.requestFocus();
			return;
		}

		if (y < minCoordinate || y > maxCoordinate) {
			UiTools.showDialogMessage(mContext, String.format(Locale.US, "Value out of range [%s, %s]", minCoordinate, maxCoordinate));
			mYEditText.requestFocus();
			return;
		}

		if (zoom < mLocation.fractal.minZoom || zoom > mLocation.fractal.maxZoom) {
			UiTools.showDialogMessage(mContext, String.format(Locale.US, "Value out of range [%.3e, %.3e]", mLocation.fractal.minZoom, mLocation.fractal.maxZoom));
			mZoomEditText.requestFocus();
			return;
		}

		// The listener runs only if at least one value differs exactly from the current location,
		// and a null listener is skipped. The popup is dismissed in both cases.
		if (x != mLocation.x.getDouble() || y != mLocation.y.getDouble() || zoom != mLocation.zoom) {
			if (mOnValueListener != null)
				mOnValueListener.onValue(x, y, zoom);
		}

		dismiss();
	}
}
