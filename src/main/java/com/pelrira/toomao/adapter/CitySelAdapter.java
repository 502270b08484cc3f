/*
 * Lists cities grouped by letter, with each row showing one letter from zimu as an uppercase title
 * above a nested grid of that letter's cities. The number of rows comes only from zimu. Each time
 * a row is bound, its cities are queried from DbUtils.getCitySel by letter. That list goes,
 * together with from, to a new CitySelGvAdapter, which handles the taps.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.CityInfoDiyu;
import com.pelrira.toomao.db.DbUtils;

import java.util.List;

public class CitySelAdapter extends BaseAdapter {
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Overwritten on every getView with the cities of the row being bound, so the list passed to
     * the constructor is never used for display.
     */
    private List<CityInfoDiyu> infos;

    private CitySelGvAdapter gvAdapter;
    private String topFont;
    private CityInfoDiyu info;
    private List<String> zimu;
    /**
     * Passed through to each nested grid adapter, where it decides what tapping a city does.
     */
    private String from="";
    public CitySelAdapter(Activity context, List<CityInfoDiyu> infos,
                          List<String> zimu, String from) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.infos = infos;
        this.zimu = zimu;
        this.from = from;
    }

    @Override
    public int getCount() {
        return zimu.size();
    }

    @Override
    public Object getItem(int position) {
        return zimu.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gv_city, null);
            holder.id_city_title = (TextView) convertView
                    .findViewById(R.id.id_city_title);
            holder.id_city_gv = (GridView) convertView
                    .findViewById(R.id.id_city_gv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // topFont keeps the raw letter for the database query, and only the displayed title is
        // uppercased: a stored b shows as B but is still queried as b.
        topFont = zimu.get(position);
        holder.id_city_title.setText(topFont.toUpperCase());

        infos = DbUtils.getCitySel(context,topFont);
        gvAdapter = new CitySelGvAdapter(infos,context,from);
        // Each bind builds a new grid adapter, so a recycled row always shows the cities of its
        // current letter.
        holder.id_city_gv.setAdapter(gvAdapter);
        return convertView;
    }

    public void refreshData() {

    }

    class ViewHolder {
        TextView id_city_title;
        GridView id_city_gv;
    }
}
