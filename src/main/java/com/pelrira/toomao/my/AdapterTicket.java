/*
 * Feeds a list of Coupon.ResultsEntity coupons into an AdapterView, one inflated item_ticket row
 * per coupon. getView reuses rows through a ViewHolder stored in the view tag. It fills in value,
 * title, remark and validity dates. It then picks one of three looks: used, timed out or valid,
 * which sets the stamp image and the background. refreshData replaces the backing list and
 * triggers a redraw.
 */
package com.pelrira.toomao.my;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.Coupon;
import com.pelrira.toomao.common.Common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 票卷列表适配器
 */
public class AdapterTicket extends BaseAdapter {

    private Activity context;
    private List<Coupon.ResultsEntity> infos;
    private LayoutInflater inflater;
    /**
     * Scratch reference to the coupon being bound, overwritten on every getView call.
     */
    private Coupon.ResultsEntity info;
    private SimpleDateFormat mDateFormat = null;

    public AdapterTicket(Activity context, List<Coupon.ResultsEntity> infos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.infos = infos;
        // Year/month/day text with a four-digit year and zero-padded month and day.
        mDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    }

    /**
     * Zero means no date and becomes an empty string, so a zero begin time renders as "有效期:- "
     * followed by the end date.
     */
    private String formatDateTime(long timeStamp) {
        if (0 == timeStamp) {
            return "";
        }

        return mDateFormat.format(new Date(timeStamp));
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
        // Position doubles as the id, so ids are not stable when refreshData swaps the list.
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and the findViewById lookups run only for a new row; recycled rows take their
        // holder from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_ticket, null);
            holder.id_ticket_price = (TextView) view.findViewById(R.id.id_ticket_price);
            holder.id_ticket_title = (TextView) view.findViewById(R.id.id_ticket_title);
            holder.id_ticket_des = (TextView) view.findViewById(R.id.id_ticket_des);
            holder.id_ticket_time = (TextView) view.findViewById(R.id.id_ticket_time);
            holder.id_ticket_used = (ImageView) view.findViewById(R.id.id_ticket_used);
            holder.id_ticket_bg = (RelativeLayout) view.findViewById(R.id.id_ticket_bg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        info = infos.get(position);
        // Concatenating with an empty string turns the value into text, so setText receives a
        // CharSequence whatever type getValue returns.
        holder.id_ticket_price.setText(info.getValue() + "");
        holder.id_ticket_title.setText(info.getTitle());

        // An empty remark sets an empty string explicitly, so a recycled row never shows the
        // previous coupon's remark.
        if (!Common.getInstance().isEmpty(info.getRemark())) {
            holder.id_ticket_des.setText(info.getRemark());
        } else {
            holder.id_ticket_des.setText("");
        }

        // A non-null used time takes precedence: a used coupon shows the used stamp even if it is
        // also past its end time.
        if (info.getUsedTime() != null) {
            holder.id_ticket_used.setVisibility(View.VISIBLE);
            holder.id_ticket_used.setImageResource(R.drawable.ticket_use);
            holder.id_ticket_bg.setBackgroundResource(R.drawable.ticket_left_graybg);
        } else {
            // Expiry compares the coupon's own getSysTime with its end time, not the device clock,
            // and equal times count as valid. Every branch sets the background and the stamp
            // visibility, so recycled rows carry no old styling.
            if (info.getSysTime() > info.getEndTime()) {
                holder.id_ticket_used.setVisibility(View.VISIBLE);
                holder.id_ticket_used.setImageResource(R.drawable.ticket_timeout);
                holder.id_ticket_bg.setBackgroundResource(R.drawable.ticket_left_graybg);
            }else{
                holder.id_ticket_used.setVisibility(View.GONE);
                holder.id_ticket_bg.setBackgroundResource(R.drawable.ticket_left_bg);
            }
        }
        holder.id_ticket_time.setText("有效期:" + formatDateTime(info.getBeginTime()) + "- "
                + formatDateTime(info.getEndTime()));
        return view;
    }

    public void refreshData(List<Coupon.ResultsEntity> list) {
        // The old list object, held by reference since the constructor, is emptied before the
        // field points at the new list.
        infos.clear();
        this.infos = list;
        this.notifyDataSetChanged();
    }


    /**
     * Caches the row's child views so each inflated row runs findViewById only once.
     */
    public class ViewHolder {
        TextView id_ticket_price;
        TextView id_ticket_title;
        TextView id_ticket_des;
        TextView id_ticket_time;
        RelativeLayout id_ticket_bg;

        ImageView id_ticket_used;
    }

}
