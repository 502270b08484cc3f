/*
 * Shows a list of hot goods rows in alternating left and right layouts. The row parity gives two
 * view types, so the list recycles only rows of the same layout. Each row's views are found once,
 * kept in a ViewHolder stored as the row's tag, and refilled on every bind.
 */
package com.pelrira.toomao.square.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.NewHotGoods;

import java.util.List;

public class AdapterNewHotGoods extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<NewHotGoods> infos;
    /**
     * Holds the most recently bound item and is overwritten on each getView call.
     */
    private NewHotGoods info;

    public AdapterNewHotGoods(List<NewHotGoods> infos, Context context) {
        this.context = context;
        this.infos = infos;
        inflater = LayoutInflater.from(context);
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
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Even rows get type 0 and odd rows type 1; for example position 5 gives 1 and uses the
        // right layout.
        return position % 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // The layout is picked only when a new row is inflated. A recycled convertView comes
            // from the same view type, so it already has the matching layout.
            if(position % 2 == 0){
                convertView = inflater.inflate(R.layout.item_hotgoods_left,null);
            } else {
                convertView = inflater.inflate(R.layout.item_hotgoods_right,null);
            }
            vh.id_square_goodstitle = (TextView) convertView.findViewById(R.id.id_square_goodstitle);
            vh.id_square_goodsdes = (TextView) convertView.findViewById(R.id.id_square_goodsdes);
            vh.id_square_goodsprice = (TextView) convertView.findViewById(R.id.id_square_goodsprice);
            vh.id_square_goodsiv = (ImageView) convertView.findViewById(R.id.id_square_goodsiv);

            // The tag keeps the holder so a recycled row skips the view lookups.
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Every field is set again because a recycled row still shows its old item's values.
        info = infos.get(position);

        vh.id_square_goodstitle.setText(info.getName());
        vh.id_square_goodsdes.setText(info.getDes());
        vh.id_square_goodsprice.setText(info.getPrice());

        MyApplication.getApplicationInstance().displayImg(info.getImg(), vh.id_square_goodsiv);

        return convertView;
    }

    class ViewHolder{
        TextView id_square_goodstitle,id_square_goodsdes;
        TextView id_square_goodsprice;
        ImageView id_square_goodsiv;
    }
}
