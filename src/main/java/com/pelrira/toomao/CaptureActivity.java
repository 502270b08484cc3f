/*
 * Decodes a bar code or QR code from a still bitmap and returns its text. onCreate reads the frame
 * once from the static picture slot and empties the slot at once. Decoding runs on a worker
 * thread, and its answer comes back to the handler, which either finishes with RESULT_OK or leaves
 * the screen open with a hint. Leaving by the back icon or the back key always gives
 * RESULT_CANCELED.
 */
package com.pelrira.toomao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelrira.toomao.tools.ThreadUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * Bar-code and QR scanner screen. The camera is a device the host does not have, so the frame to
 * scan is the picture handed over by setPicture (a test's own call stands in for the camera). The
 * picture is decoded with ZXing; the text goes back to the caller as result extra "RESULT".
 */
public class CaptureActivity extends SwipeBackActivity {

	/** The next frame to scan; taken (and cleared) by the screen that opens next. */
	private static Bitmap picture = null;

	ImageView backBt = null;
	ImageView previewImg = null;
	TextView statusText = null;
	Handler handler = null;

	/** Hands the scanner the picture it will decode, in place of a camera frame. */
	public static void setPicture(Bitmap bitmap) {
		picture = bitmap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		backBt = (ImageView) findViewById(R.id.back);
		previewImg = (ImageView) findViewById(R.id.preview_view);
		statusText = (TextView) findViewById(R.id.status_text);
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// Created before the worker starts, so the decoded text always has a handler to land on; a
		// null text means no code was found.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					Intent data = new Intent();
					data.putExtra("RESULT", (String) msg.obj);
					setResult(RESULT_OK, data);
					finish();
				} else {
					statusText.setText("未能识别条码，请返回重试");
				}
			}
		};

		final Bitmap frame = picture;
		// Cleared before decoding, so a second opening of the scanner cannot scan the same picture
		// again.
		picture = null;
		// With no picture, the screen only shows the hint and waits for back; no result is set.
		if (frame == null) {
			statusText.setText("没有扫描到条码");
			return;
		}
		previewImg.setImageBitmap(frame);
		statusText.setText("正在识别...");
		ThreadUtils.newThread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.obj = decode(frame);
				handler.sendMessage(msg);
			}
		});
	}

	/** The text of the bar code or QR code in the bitmap, or null when none is found. */
	static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Holds one ARGB int per pixel: a 640 by 480 bitmap needs 307200 entries, read row by row
		// with a stride equal to the width.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes ZXing spend more time searching, since this single frame is the only
		// attempt.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new MultiFormatReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	private void close() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
