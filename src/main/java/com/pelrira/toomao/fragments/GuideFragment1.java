/*
 * Inflates its layout without attaching it, because the fragment manager adds the returned view to
 * the container itself; the fragment keeps no state.
 */
package com.pelrira.toomao.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrira.toomao.R;

/**
 * Page 1 of the first-run guide: one full-screen picture.
 */
public class GuideFragment1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_fragment1, container, false);
	}
}
