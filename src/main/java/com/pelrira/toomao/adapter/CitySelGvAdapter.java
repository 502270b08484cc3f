/*
 * Builds one styled text cell for each city in a letter's grid and decides what a tap does from
 * the from value. Each cell keeps its city code in the view tag. When from is square, a tap opens
 * ActivityLocal with the code as the code extra and closes the current screen. Any other from
 * value saves the code under areaid in preferences, posts a RefreshActiveEvent unless from is
 * main, and closes the screen with a slide-out.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.CityInfoDiyu;
import com.pelrira.toomao.custom_widget.ZitiTextView;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.RefreshActiveEvent;
import com.pelrira.toomao.square.ActivityLocal;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;

import java.util.List;

/**
 * 根据字母进行筛选适配器
 */
public class CitySelGvAdapter extends BaseAdapter {
    private List<CityInfoDiyu> infos;
    private CityInfoDiyu info;
    Activity context;
    /**
     * Compared with equals inside the click handler, so it must be non-null when a cell is tapped.
     */
    String from="";
    SharedPreferencesHelper sp = null;

    public CitySelGvAdapter(List<CityInfoDiyu> infos, Activity context,String from) {
        super();
        this.infos = infos;
        this.context = context;
        this.from = from;
        sp = MyApplication.getApplicationInstance().sp;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new cell is created on each call, so text, style, padding
        // and listener are all set afresh every bind.
        final ZitiTextView tv = new ZitiTextView(context);
        tv.setText(infos.get(position).getName());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setTextSize(16);
        // The 5dp top and bottom padding is converted to pixels for the screen density.
        tv.setPadding(0, ConvertUtils.dip2px(context, 5), 0,
                ConvertUtils.dip2px(context, 5));
        tv.setBackgroundResource(R.drawable.list_item_blackbg_selector);
        // The tag carries the city code that the click handler reads back.
        tv.setTag(infos.get(position).getCode());
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built on every tap but only started in the square branch.
                Intent intent = new Intent(context, ActivityLocal.class);
                String tag = (String) tv.getTag();
                if (from.equals("square")) {
                    intent.putExtra("code", tag);
                    context.startActivity(intent);
                    context.overridePendingTransition(
                            R.anim.comm_slide_in_from_right,
                            R.anim.comm_scale_out);
                    context.finish();
                } else {
                    // Outside the square flow the choice is handed back through preferences under
                    // areaid, not through an intent extra.
                    sp.putValue("areaid", tag);
                    // When from is main, the screen closes without posting a refresh event.
                    if(!from.equals("main")){
                        EventBus.getDefault().post(
                                new RefreshActiveEvent(""));
                    }
                    context.finish();
                    // The transition is set right after finish, so the closing screen slides out
                    // to the right with no enter animation.
                    context.overridePendingTransition(0,
                            R.anim.comm_slide_out_to_right);
                }
            }
        });
        return tv;
    }
}
