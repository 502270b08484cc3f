/*
 * Reuses PhotoActivity's viewer unchanged and differs only in which intent extras feed the two
 * overridden getters.
 */
package com.pelrira.toomao;

import java.util.ArrayList;

/**
 * Preview of the shop settings' local storefront image: the image viewer over the "images" extra,
 * starting at "current_item".
 */
public class ScalePictureActivity extends PhotoActivity {

	@Override
	ArrayList<String> getImages() {
		return getIntent().getStringArrayListExtra("images");
	}

	@Override
	int getStartPosition() {
		return getIntent().getIntExtra("current_item", 0);
	}
}
