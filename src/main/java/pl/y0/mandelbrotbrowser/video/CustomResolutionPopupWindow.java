/*
 * A dialog for entering a custom video width and height, prefilled with the given picture size.
 * Input is checked against the app's size limits and, when available, against the H.264 encoder's
 * reported capabilities. The constructor reads those capabilities once. The OK handler then
 * checks, in order, that both fields parse, the width range, the height range at the aligned
 * width, and an aspect limit of 1:2 to 2:1. It stops at the first failure with a message, and
 * moves focus to the field at fault where there is one.
 */
package pl.y0.mandelbrotbrowser.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.widget.EditText;

import java.io.IOException;
import java.util.Locale;

import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.tools.MbPopupDialog;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class CustomResolutionPopupWindow extends MbPopupDialog {

	public interface OnValueListener {
		void onValue(int width, int height);
	}

	private EditText mXEditText;
	private EditText mYEditText;
	private int mPictureWidth;
	private int mPictureHeight;
	private OnValueListener mOnValueListener;
	private MediaCodecInfo.VideoCapabilities mVideoCapabilities;


	public CustomResolutionPopupWindow(Context context, int width, int height, OnValueListener onValueListener) {
		super(context, R.layout.resolution_popup);
		mPictureWidth = width;
		mPictureHeight = height;
		mOnValueListener = onValueListener;
		mXEditText = (EditText) mContentView.findViewById(R.id.xEditText);
		mXEditText.setText(Integer.toString(mPictureWidth));
		mYEditText = (EditText) mContentView.findViewById(R.id.yEditText);
		mYEditText.setText(Integer.toString(mPictureHeight));
		// Sets the content to 240 dp, or to the full screen width in dp if that is smaller,
		// converted back to pixels.
		setContentWidth((int) (Math.min(240, mDisplayMetrics.widthPixels / mDisplayMetrics.density) * mDisplayMetrics.density));

		mXEditText.requestFocus();

		// Creates an encoder only to read its capabilities and releases it at once. If creation
		// throws IOException, capabilities stay null and only the VideoManager limits apply later.
		try {
			MediaCodec codec = MediaCodec.createEncoderByType("video/avc");
			mVideoCapabilities = codec.getCodecInfo().getCapabilitiesForType("video/avc").getVideoCapabilities();
			codec.release();
		} catch (IOException e) {
			mVideoCapabilities = null;
		}
	}

	@Override
	protected void onOkButtonClick() {
		int width, height;
		try {
			width = Integer.parseInt(mXEditText.getText().toString());
		} catch (Exception e) {
			UiTools.showDialogMessage(mContext, "Enter a valid number");
			mXEditText.requestFocus();
			return;
		}
		try {
			height = Integer.parseInt(mYEditText.getText().toString());
		} catch (Exception e) {
			UiTools.showDialogMessage(mContext, "Enter a valid number");
			mYEditText.requestFocus();
			return;
		}

		// Get the maximum video size
		int max_width = VideoManager.MAX_VIDEO_SIZE;
		if (mVideoCapabilities != null) {
			// Range.clamp pulls the app maximum into the encoder's supported width range, so a
			// larger encoder limit never raises it.
			max_width = mVideoCapabilities.getSupportedWidths().clamp(max_width);
		}

		if (width < VideoManager.MIN_VIDEO_SIZE || width > max_width) {
			UiTools.showDialogMessage(mContext, String.format(Locale.US, "Width out of range [%d, %d]", VideoManager.MIN_VIDEO_SIZE, max_width));
			mXEditText.requestFocus();
			return;
		}

		// Get the aligned video width
		int aligned_width = width;
		int max_height = VideoManager.MAX_VIDEO_SIZE;
		if (mVideoCapabilities != null) {
			int alignment = mVideoCapabilities.getWidthAlignment();
			// Rounds the width down to a multiple of the alignment, e.g. 1921 with alignment 16
			// gives 1920. Only the height limit uses this value; the listener receives the width
			// as typed.
			aligned_width = width / alignment * alignment;
			// Width alignment influences the maximum height. Re-query for the height range at the aligned width.
			max_height = mVideoCapabilities.getSupportedHeightsFor(aligned_width).clamp(max_height);
		}

		if (height < VideoManager.MIN_VIDEO_SIZE || height > max_height) {
			UiTools.showDialogMessage(mContext, String.format(Locale.US, "Height out of range [%d, %d]", VideoManager.MIN_VIDEO_SIZE, max_height));
			mYEditText.requestFocus();
			return;
		}

		// Rejects sizes where one side is more than twice the other, e.g. 1000x400 fails because
		// 1000 > 800. No field takes focus here.
		if (width > 2 * height || height > 2 * width) {
			UiTools.showDialogMessage(mContext, "Aspect ratio out of range [1:2, 2:1]");
			return;
		}

		// The listener may be null; the dialog closes only after every check has passed.
		if (mOnValueListener != null) {
			mOnValueListener.onValue(width, height);
		}
		dismiss();
	}
}
