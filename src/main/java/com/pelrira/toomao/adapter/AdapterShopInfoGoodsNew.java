/*
 * Binds Product records to list rows showing a resized image, name, sales count and price, with a
 * cart button on each row. Clicking the cart button runs a fixed sequence of checks: login, own
 * shop, stock and network. Only when all of them pass does it start an AddToCarRunnable on a new
 * thread. That runnable posts a one-item cart update as JSON and reports the result on the UI
 * thread. On success it also posts a ShoppingCarEvent through EventBus so subscribers can react to
 * the change.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.Product;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ShoppingCarEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 所有商品整合
 */
public class AdapterShopInfoGoodsNew extends BaseAdapter {
    Activity context;
    private LayoutInflater inflater;
    private Product info;
    private List<Product> infos;
    private DisplayMetrics display;
    private Gson gson;
    private long curCarTime = 0;
    private long lastCarTime = 0;

    /**
     * Ids of the user's own shop and of the shop being shown; when they are equal, every cart
     * button refuses the purchase, and a null myShopId never matches.
     */
    String myShopId;
    String shopId;

    /**
     * The list is kept by reference and may be null, in which case getCount reports zero rows.
     */
    public AdapterShopInfoGoodsNew(Activity context, List<Product> data,
                                   String myShopId, String shopId) {
        this.infos = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        gson = new Gson();
        this.display = MyApplication.getApplicationInstance().getDisPlay();
        this.myShopId = myShopId;
        this.shopId = shopId;
    }

    @Override
    public int getCount() {
        return infos != null ? infos.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_shopinfo_allgoods, null);
            holder = new ViewHolder();
            holder.id_allgoods_topimg = (ImageView) convertView.findViewById(R.id.id_allgoods_topimg);
            holder.id_allgoods_price = (TextView) convertView.findViewById(R.id.id_allgoods_price);
            holder.id_allgoods_shopname = (TextView) convertView.findViewById(R.id.id_allgoods_shopname);
            holder.id_allgoods_shopdes = (TextView) convertView.findViewById(R.id.id_allgoods_shopdes);
            holder.id_allgoods_shoppingcar = (ImageView) convertView.findViewById(R.id.id_allgoods_shoppingcar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        info = infos.get(position);
        // The image URL is passed through resizeUrl with a 702 by 390 target before the image is
        // loaded.
        String imgUrl = Common.getInstance().resizeUrl(info.getImage(), 702, 390);
        MyApplication.getApplicationInstance().displayImg(imgUrl, holder.id_allgoods_topimg);

        holder.id_allgoods_shopname.setText(info.getName());
        holder.id_allgoods_shopdes.setText(info.getTotalSale() + "人购买");
        // The price goes through parsePrice and is prefixed with the yuan sign.
        holder.id_allgoods_price.setText("￥" + Common.getInstance().parsePrice(info.getPrice()));

        // The product is stored on the button's tag, so a click on a recycled row acts on the
        // product the row currently shows.
        holder.id_allgoods_shoppingcar.setTag(info);
        holder.id_allgoods_shoppingcar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Product info = (Product) v.getTag();
                // Checks stop at the first failure: a logged-out user goes to LoginActivity, and
                // the own-shop, zero-or-negative-stock and no-connection cases each show a toast.
                if (!Common.getInstance().isLogin()) {
                    Intent mIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(mIntent);
                    context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                } else if (myShopId != null && myShopId.equals(shopId)) {
                    Toast.makeText(context, "请不要购买自己的商品", Toast.LENGTH_SHORT).show();
                } else {
                    if (info.getStock() <= 0) {
                        ToastUtils.showToast(context, "库存不够");
                        return;
                    }

                    if (NetUtils.isHttpConnected(context)) {
                        // The runnable captures this product, so later rebinds of the row do not
                        // change what gets added.
                        ThreadUtils.newThread( new AddToCarRunnable(info));

                    } else {
                        Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Adds one unit of a product's series to the cart on a background thread and reports the
     * outcome on the UI thread.
     */
    class AddToCarRunnable implements Runnable {

        private Product product;

        public AddToCarRunnable(Product product) {
            this.product = product;
        }

        @Override
        public void run() {

            // Builds the body {"add":[{"seriesId":<id>,"amount":"1"}]}, where the amount is sent
            // as the string "1" rather than a number.
            List<Object> addArray = new ArrayList<Object>();
            Map<String, String> addM = new HashMap<String, String>();
            addM.put("seriesId", product.getSeriesId());
            addM.put("amount", "1");
            addArray.add(addM);
            Map<String, List<Object>> m = new HashMap<String, List<Object>>();
            m.put("add", addArray);

            String content = gson.toJson(m);
            LogUtils.showLog(content.toString());
            RestResult result = HttpDownloader.Instance().httpClientPost("https://api.shop.example/1.1/cart/update",
                    content,
                    context);

            Message.obtain();
            // Only an exact 200 counts as success; any other code, including other 2xx values,
            // leads to the failure toast.
            int code = result.getCode();
            if (code == 200) {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The event is posted on the UI thread and only after a confirmed add, so
                        // subscribers refreshing the cart see the new item.
                        EventBus.getDefault().post(new ShoppingCarEvent("sdf"));
                        ToastUtils.showToast(context, "添加购物车成功!");
                    }
                });
            } else {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.showToast(context, "添加购物车失败!");
                    }
                });
            }


        }

    }

    /**
     * Caches the row's image, text and cart button views; an instance is stored as the row view's
     * tag.
     */
    class ViewHolder {
        ImageView id_allgoods_topimg;
        TextView id_allgoods_shopname;
        TextView id_allgoods_shopdes;
        TextView id_allgoods_price;
        ImageView id_allgoods_shoppingcar;
    }
}
