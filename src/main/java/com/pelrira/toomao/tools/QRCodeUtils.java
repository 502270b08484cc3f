/*
 * Encodes text into square QR bitmaps with ZXing. A plain code uses medium error correction. The
 * icon variant encodes at high correction and then paints the icon over the middle. Both go
 * through encode, which turns ZXing's bit matrix into an opaque black-and-white ARGB bitmap.
 */
package com.pelrira.toomao.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes for shop links (ZXing core). Returns null for empty content or when encoding fails.
 */
public class QRCodeUtils {

	/** Side of the generated code in pixels. */
	public static final int QR_SIZE = 500;

	public static Bitmap createQRCode(String content) {
		return encode(content, ErrorCorrectionLevel.M);
	}

	/**
	 * A QR code with the icon (the shop logo) drawn over its centre at a fifth of its side; the
	 * higher error correction keeps it readable under the icon.
	 */
	public static Bitmap createQRCodeWithIcon(String content, Bitmap icon, Context context) {
		// The bitmap returned by encode is mutable, so the Canvas below can draw the icon straight
		// onto it.
		Bitmap qr = encode(content, ErrorCorrectionLevel.H);
		if (qr == null || icon == null) {
			return qr;
		}
		// With QR_SIZE 500 the icon side is 100 and left is (500 - 100) / 2 = 200, so the icon
		// fills the square from 200 to 300 on both axes.
		int side = QR_SIZE / 5;
		int left = (QR_SIZE - side) / 2;
		Canvas canvas = new Canvas(qr);
		// A null source rect takes the whole icon and scales it into the destination square,
		// whatever the icon's own size.
		canvas.drawBitmap(icon, null, new Rect(left, left, left + side, left + side), null);
		return qr;
	}

	private static Bitmap encode(String content, ErrorCorrectionLevel level) {
		if (content == null || content.length() == 0) {
			return null;
		}
		// The hints set UTF-8 so non-ASCII text encodes correctly, set the requested correction
		// level, and narrow the quiet border to 1 module.
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, level);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			// ZXing scales the modules up to fill the requested 500 x 500, so the matrix is
			// normally that size.
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		} catch (WriterException e) {
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		// The pixels are stored row by row, at y * width + x; with width 500, the module at x 3, y
		// 2 lands at index 1003. Set bits become opaque black and clear bits opaque white.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
