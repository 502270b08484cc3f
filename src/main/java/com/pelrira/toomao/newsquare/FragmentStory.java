/*
 * Builds a story page: a header image sized from the "need" argument and a vertical container that
 * gets five identical image rows added in code. The host activity saved in onAttach is the context
 * for the new views and for the dp-to-pixel conversion. onActivityCreated runs initView only when
 * arguments exist.
 */
package com.pelrira.toomao.newsquare;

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

public class FragmentStory extends Fragment {
    private ImageView id_story_bgiv;
    private LinearLayout id_story_additem;
    private int needHeight;//需要的高度
    private View parentView;
    private RelativeLayout.LayoutParams params;
    private ImageView iv;
    /**
     * Set in onAttach; initView reads it through getContext, which runs after attachment.
     */
    private Activity context;
    private LinearLayout.LayoutParams itemParams=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_diyu_story, null);
        return parentView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            needHeight = b.getInt("need");
            initView();//初始化布局
        }
    }

    private void initView() {
        this.id_story_additem = (LinearLayout) this.parentView.findViewById(R.id.id_story_additem);
        this.id_story_bgiv = (ImageView) this.parentView.findViewById(R.id.id_story_bgiv);

        //设置bigImage高度
        this.params = (RelativeLayout.LayoutParams) this.id_story_bgiv.getLayoutParams();
        // The cast requires a RelativeLayout parent; a missing "need" key gives height 0.
        this.params.height = this.needHeight;
        this.id_story_bgiv.setLayoutParams(this.params);

        //动态给布局添加5个ImageView
        for(int i=0;i<5;i++){
            // Each of the five rows spans the container's width, is 180dp tall with a 12dp top
            // gap, and shows the same drawable; iv and itemParams end up holding the last row's
            // objects.
            this.iv = new ImageView(FragmentStory.this.getContext());
            this.itemParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dip2px(FragmentStory.this.getContext(), 180));
            this.itemParams.setMargins(0, ConvertUtils.dip2px(FragmentStory.this.getContext(), 12), 0, 0);
            this.iv.setLayoutParams(itemParams);
            this.iv.setImageResource(R.drawable.shopinfo_bg);

            // Rows are appended after any children the layout XML already declares.
            this.id_story_additem.addView(iv);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    private Activity getContext() {
        return this.context;
    }

}
