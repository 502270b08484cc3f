package com.pelrira.toomao.custom_widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery shown as a cover flow: the centred item faces the viewer, the items beside it turn
 * away about their vertical axis and sink back, the more the farther they are from the centre.
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	/** Turn of an item one item width or more from the centre, in degrees. */
	private static final int MAX_ROTATION = 50;
	/** How far back (camera z, positive is away) an item sinks at the largest turn. */
	private static final int MAX_DEPTH = 120;

	private final Camera camera = new Camera();

	public GalleryFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		float share = childWidth == 0 ? 0 : (center - childCenter) / (float) childWidth;
		share = Math.max(-1f, Math.min(1f, share));
		transformImage(child, t.getMatrix(), (int) (share * MAX_ROTATION));
		return true;
	}

	private void transformImage(View child, Matrix matrix, int rotationAngle) {
		int width = child.getWidth();
		int height = child.getHeight();
		camera.save();
		camera.translate(0f, 0f, Math.abs(rotationAngle) * MAX_DEPTH / (float) MAX_ROTATION);
		camera.rotateY(rotationAngle);
		camera.getMatrix(matrix);
		camera.restore();
		// Turns about the item's own centre rather than its top left corner.
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
	}
}
