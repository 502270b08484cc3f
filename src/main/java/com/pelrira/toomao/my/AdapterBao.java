/*
 * Feeds a list of EnrollBean records into an AdapterView, one inflated item_my_baoming row per
 * entry. getView reuses rows through a ViewHolder kept in the view tag. It fills in the title,
 * validity period, address and serial, then styles the row as expired or current by comparing the
 * entry's end timestamp with a time captured in the constructor. refresh swaps in a new list and
 * asks the view to redraw.
 */
package com.pelrira.toomao.my;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.EnrollBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdapterBao extends BaseAdapter {

    private Context context;
    private List<EnrollBean> infos;
    private LayoutInflater inflater;
    /**
     * Scratch reference to the entry being bound, overwritten on every getView call; it carries
     * nothing from one call to the next.
     */
    private EnrollBean info;
    private SimpleDateFormat mDateFormat = null;
    /**
     * Set only in the constructor, so every row's expiry check uses the time the adapter was
     * built, not the time the row is drawn.
     */
    private long curTime;

    public AdapterBao(Context context, List<EnrollBean> infos) {
        this.context = context;
        this.infos = infos;
        inflater = LayoutInflater.from(context);
        // Produces year/month/day text with a four-digit year and zero-padded month and day.
        mDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        curTime = System.currentTimeMillis();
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
        // The id is just the position, so ids do not follow an entry across refresh.
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row pays for inflation and findViewById; a recycled row reuses the holder
        // saved in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_my_baoming, null);
            holder.id_baoitem_toptv = (TextView) view.findViewById(R.id.id_baoitem_toptv);
            holder.id_baoitem_time = (TextView) view.findViewById(R.id.id_baoitem_time);
            holder.id_baoitem_add = (TextView) view.findViewById(R.id.id_baoitem_add);
            holder.id_baoitem_canyu = (TextView) view.findViewById(R.id.id_baoitem_canyu);
            holder.id_baoitem_guoqi = (ImageView) view.findViewById(R.id.id_baoitem_guoqi);
            // Read right after inflation, before any expired styling can touch this row.
            holder.canyuDefaultColors = holder.id_baoitem_canyu.getTextColors();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        info = infos.get(position);
        holder.id_baoitem_toptv.setText(info.getTicketTitle());
        // Start and end dates are millisecond strings; a value that is not a plain long makes
        // parseLong throw NumberFormatException out of getView.
        holder.id_baoitem_time.setText("有效期:" + formatDateTime(Long.parseLong(info.getStartDate())) + "-"
                + formatDateTime(Long.parseLong(info.getEndDate())));
        holder.id_baoitem_add.setText("地址:" + info.getAddress());
        holder.id_baoitem_canyu.setText("参与码" + info.getSerial());

        // A row counts as expired only when strictly past its end; an equal time counts as
        // current. Both branches set all three styled properties, so a recycled row never keeps
        // the previous entry's look.
        if (curTime > Long.parseLong(info.getEndDate())) {
            holder.id_baoitem_canyu.setTextColor(Color.parseColor("#a6a6a6"));
            holder.id_baoitem_toptv.setBackgroundResource(R.drawable.bao_top_guoqi);
            holder.id_baoitem_guoqi.setVisibility(View.VISIBLE);
        } else {
            holder.id_baoitem_canyu.setTextColor(holder.canyuDefaultColors);
            holder.id_baoitem_toptv.setBackgroundResource(R.drawable.bao_top);
            holder.id_baoitem_guoqi.setVisibility(View.GONE);
        }

        return view;
    }

    public void refresh(List<EnrollBean > classes) {
        // The constructor stored the caller's list without copying it, so clearing here empties
        // that caller-side list before the reference moves to the new one.
        infos.clear();
        this.infos = classes;
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView id_baoitem_toptv;
        TextView id_baoitem_time;
        TextView id_baoitem_add;
        TextView id_baoitem_canyu;
        ImageView id_baoitem_guoqi;
        // text colors from the layout, restored when a recycled row is not expired
        ColorStateList canyuDefaultColors;
    }

    /**
     * A zero timestamp yields an empty string, so a zero start date shows as "有效期:-" followed by
     * the end date.
     */
    private String formatDateTime(long timeStamp) {
        if (0 == timeStamp) {
            return "";
        }

        return mDateFormat.format(new Date(timeStamp));
    }
}
