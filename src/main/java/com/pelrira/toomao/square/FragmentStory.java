/*
 * Shows a story page whose background image height comes from the "need" argument, followed by
 * five fixed placeholder images stacked in a vertical list. Views are set up in onActivityCreated
 * only when arguments are present. Page start and end are reported to the analytics agent in
 * onResume and onPause.
 */
package com.pelrira.toomao.square;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrira.toomao.R;
import com.pelrira.toomao.tools.ConvertUtils;
import com.umeng.analytics.MobclickAgent;

public class FragmentStory extends Fragment {

    private Activity activity;
    private View parentView;

    private ImageView id_story_bgiv;
    private LinearLayout id_story_additem;
    private LinearLayout.LayoutParams itemParams = null;
    private RelativeLayout.LayoutParams params;
    private int needHeight;
    private ImageView iv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.fragment_diyu_story, null);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle buddle = this.getArguments();

        if (buddle != null) {
            // Used as the background image's layout height, which is in pixels.
            needHeight = buddle.getInt("need");
            this.initView();
        }
    }

    private void initView() {
        id_story_additem = (LinearLayout) parentView.findViewById(R.id.id_story_additem);
        id_story_bgiv = (ImageView) parentView.findViewById(R.id.id_story_bgiv);
        params =
                (RelativeLayout.LayoutParams) id_story_bgiv.getLayoutParams();
        params.height = needHeight;
        id_story_bgiv.setLayoutParams(params);

        // Adds five images, each 180 dp tall with a 12 dp top margin; at a density of 2 that is
        // 360 px tall with a 24 px margin.
        for (int i = 0; i < 5; i++) {
            iv = new ImageView(getContext());
            itemParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ConvertUtils
                            .dip2px(getContext(), 180));
            itemParams.setMargins(0, ConvertUtils.dip2px(getContext(), 12), 0, 0);
            iv.setLayoutParams(itemParams);
            iv.setImageResource(R.drawable.shopinfo_bg);
            id_story_additem.addView(iv);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public Activity getContext() {
        return activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visit is timed from
        // resume to pause.
        MobclickAgent.onPageStart("FragmentStory");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragmentStory");
    }

}
