/*
 * Shows a list of ten identical choice entries under a header image whose height comes from the
 * fragment's arguments. onAttach stores the host activity. onActivityCreated reads the "need"
 * height and runs initView, which sizes the image and then calls initData. initData builds the
 * bean list and hands it to ChoiceAdapter, whose getView fills recycled rows from the ChoiceBean
 * getters. Nothing is set up when the fragment has no arguments bundle.
 */
package com.pelrira.toomao.newsquare;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrira.toomao.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentChoice extends Fragment {
    private ImageView id_choice_bgiv;
    private ListView id_choice_lv;
    /**
     * Pixel height for the header image, read from the "need" argument; getInt yields 0 when that
     * key is absent, which collapses the image.
     */
    private int needHeight;//需要的高度
    private View parentView;

    /*需要的参数*/
    private ChoiceAdapter adapter;
    /**
     * initData reuses this field for every bean it creates, so afterwards it only refers to the
     * last one.
     */
    private ChoiceBean choice;
    /**
     * Set in onAttach and used by ChoiceAdapter as the inflater's context, so the adapter must be
     * built after attachment.
     */
    private Activity context;
    private RelativeLayout.LayoutParams params;
    private List<ChoiceBean> choices;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root drops the XML root's layout_ attributes; the view is kept so
        // initView can find its children later.
        parentView = inflater.inflate(R.layout.fragment_diyu_choice, null);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView, and with it the whole list, runs only when arguments were supplied.
        Bundle b = getArguments();
        if (b != null) {
            needHeight = b.getInt("need");
            initView();//初始化布局
        }
    }

    private void initView() {
        this.id_choice_bgiv = (ImageView) this.parentView.findViewById(R.id.id_choice_bgiv);
        this.id_choice_lv = (ListView) this.parentView.findViewById(R.id.id_choice_lv);
        this.id_choice_lv.setFocusable(false);

        //为BigImage设置高度
        this.params = (RelativeLayout.LayoutParams) this.id_choice_bgiv.getLayoutParams();
        // The cast assumes the image sits in a RelativeLayout; assigning the params back makes the
        // view take the new height on its next layout.
        this.params.height = needHeight;
        this.id_choice_bgiv.setLayoutParams(params);

        initData();//初始化数据
    }

    private void initData() {
        this.choices = new ArrayList<ChoiceBean>();
        // Builds ten entries with the same fixed price, title and description strings; the adapter
        // shows them in insertion order.
        for (int i = 0; i < 10; i++) {
            choice = new ChoiceBean("￥33", "房间打开啊沙发上", "啊舒服就好");
            this.choices.add(choice);
        }
        // The adapter keeps this same list reference, so later changes to choices would need
        // notifyDataSetChanged to appear.
        this.adapter = new ChoiceAdapter(choices);
        this.id_choice_lv.setAdapter(adapter);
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

    /**
     * Returns the activity stored in onAttach, or null before attachment.
     */
    public Activity getContext() {
        return this.context;
    }

    /**
     * 精选列表的listview适配器
     */
    public class ChoiceAdapter extends BaseAdapter {
        private ChoiceBean info;
        private List<ChoiceBean> infos;
        private LayoutInflater inflater;

        /**
         * Takes the list by reference; the inflater comes from the enclosing fragment's stored
         * activity.
         */
        public ChoiceAdapter(List<ChoiceBean> infos) {
            this.infos = infos;
            this.inflater = LayoutInflater.from(FragmentChoice.this.getContext());
        }

        @Override
        public int getCount() {
            return this.infos.size();
        }

        @Override
        public Object getItem(int position) {
            return this.infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they do not follow an item if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when the list has no recycled view; its child lookups are
            // cached in a ViewHolder stored as the view's tag, and recycled rows reuse that
            // holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.item_zhutilv, null);
                holder.id_zhutilv_topimg = (ImageView) convertView.findViewById(R.id.id_zhutilv_topimg);
                holder.id_zhutilv_shopimg = (ImageView) convertView.findViewById(R.id.id_zhutilv_shopimg);
                holder.id_zhutilv_shoppingcar = (ImageView) convertView.findViewById(R.id.id_zhutilv_shoppingcar);

                holder.id_zhutilv_price = (TextView) convertView.findViewById(R.id.id_zhutilv_price);
                holder.id_zhutilv_shopname = (TextView) convertView.findViewById(R.id.id_zhutilv_shopname);
                holder.id_zhutilv_shopdes = (TextView) convertView.findViewById(R.id.id_zhutilv_shopdes);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every call rebinds the three text fields, because a recycled row still shows the
            // previous item's text; the image views are not touched here.
            this.info = this.infos.get(position);

            /*初始化TextView*/
            holder.id_zhutilv_price.setText(this.info.getPrice());
            holder.id_zhutilv_shopname.setText(this.info.getTitle());
            holder.id_zhutilv_shopdes.setText(this.info.getDes());

            return convertView;
        }

        class ViewHolder {
            ImageView id_zhutilv_topimg;
            ImageView id_zhutilv_shopimg;
            ImageView id_zhutilv_shoppingcar;

            TextView id_zhutilv_price;
            TextView id_zhutilv_shopname;
            TextView id_zhutilv_shopdes;
        }
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing FragmentChoice; it holds
     * three display strings with getters and setters.
     */
    public class ChoiceBean {
        private String price;
        private String title;
        private String des;

        public ChoiceBean(String price, String title, String des) {
            this.price = price;
            this.title = title;
            this.des = des;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }
    }
}
