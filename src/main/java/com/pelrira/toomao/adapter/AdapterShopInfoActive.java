/*
 * Binds a list of ShopInfoActive records to list rows showing title, note, image, location, praise
 * and comment counts, praise state and creation date. getView reuses rows through a ViewHolder tag
 * and attaches two click handlers to each row. The comment area opens DongtaiCommentActivity with
 * the record id. The praise area either sends a logged-out user to LoginActivity or calls
 * clickZan. clickZan sends a PUT on a background thread; on success it changes the record's count
 * and flag, then calls notifyDataSetChanged on the UI thread so the next getView pass redraws the
 * row from the changed record.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.toomao.DongtaiCommentActivity;
import com.pelrira.toomao.LoginActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.ShopInfoActive;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.LineView;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Description: 店铺事件
 */
public class AdapterShopInfoActive extends BaseAdapter {
    /**
     * Holds the record bound by the most recent getView call; the click handlers read their record
     * from view tags, not from this field.
     */
    private LayoutInflater inflater;
    private ShopInfoActive info;
    private List<ShopInfoActive> infos;
    /**
     * Formats creation times as year/month/day separated by slashes; it is built once here and
     * reused by formatDateTime for every row.
     */
    private SimpleDateFormat mDateFormat;
    private DisplayMetrics displayMetrics;

    /**
     * Hosting activity, used to start activities, apply transition animations, log analytics
     * events and post results back to the UI thread.
     */
    Activity context;

    /**
     * Keeps a reference to the caller's list rather than a copy, so what clickZan changes in the
     * records, and what refreshData swaps in, is what getView reads next.
     */
    public AdapterShopInfoActive(Activity context, List<ShopInfoActive> t) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.infos = t;
        this.mDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        this.displayMetrics = MyApplication.getApplicationInstance().getDisPlay();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row already
        // carries its ViewHolder as its tag, so the findViewById calls run once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_shopinfo_active, null);
            holder = new ViewHolder();
            holder.id_active_time = (TextView) convertView.findViewById(R.id.id_active_time);
            holder.id_activeitem_title = (TextView) convertView.findViewById(R.id.id_activeitem_title);
            holder.id_acitveitem_des = (TextView) convertView.findViewById(R.id.id_acitveitem_des);
            holder.id_activeitem_add = (TextView) convertView.findViewById(R.id.id_activeitem_add);
            holder.id_activeitem_coll = (TextView) convertView.findViewById(R.id.id_activeitem_coll);
            holder.id_activeitem_pingjia = (TextView) convertView.findViewById(R.id.id_activeitem_pingjia);
            holder.id_activeitem_itemimg = (ImageView) convertView.findViewById(R.id.id_activeitem_itemimg);
            holder.id_activeitem_zan = (ImageView) convertView.findViewById(R.id.id_activeitem_zan);
            holder.id_activeitem_pingjiall = (LinearLayout) convertView.findViewById(R.id.id_activeitem_pingjiall);
            holder.id_active_botline = (LineView) convertView.findViewById(R.id.id_active_botline);
            holder.id_active_dianzan = (LinearLayout) convertView.findViewById(R.id.id_active_dianzan);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Overwritten on every bind, so the field reflects the last row drawn rather than any
        // particular position.
        info = infos.get(position);
        holder.id_active_botline.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        holder.id_activeitem_title.setText(info.getTitle());
        holder.id_acitveitem_des.setText(info.getNote());
        MyApplication.getApplicationInstance().displayImg(info.getImage(), holder.id_activeitem_itemimg);
        holder.id_activeitem_add.setText(info.getLocation());
        holder.id_activeitem_coll.setText(info.getPraiseCount());
        holder.id_activeitem_pingjia.setText(info.getCmtCount());
        // The praise flag is a string: exactly "1" shows the filled icon and any other value shows
        // the empty one; the flag must be non-null for equals to be called.
        if (info.getIsPraised().equals("1")) {
            holder.id_activeitem_zan.setImageResource(R.drawable.dianzanhou);
        } else {
            holder.id_activeitem_zan.setImageResource(R.drawable.dianzan);
        }
        // getDateCreated must be a decimal string of milliseconds since the epoch, or
        // Long.parseLong throws; a value of 0 yields an empty label through formatDateTime.
        holder.id_active_time.setText(formatDateTime(Long.parseLong(info.getDateCreated())));

        // The record is stored on the view and re-set on each bind, so a tap opens comments for
        // the record the row currently shows, even after recycling.
        holder.id_activeitem_pingjiall.setTag(info);
        holder.id_activeitem_pingjiall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is recorded before the comment screen is started.
                MobclickAgent.onEvent(context, "shopinfo_active_pinglun");
                ShopInfoActive tag = (ShopInfoActive) v.getTag();
                Intent mIntent = new Intent(context, DongtaiCommentActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("id", tag.getId());
                mIntent.putExtras(mBundle);
                context.startActivity(mIntent);
                context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
            }
        });

        // Three tags keyed by resource ids pass the list, the holder and the position to the click
        // handler; the position is stored as a string and parsed back with Integer.parseInt on
        // click.
        holder.id_active_dianzan.setTag(R.id.click_zan, infos);
        holder.id_active_dianzan.setTag(R.id.click_zanholder, holder);
        holder.id_active_dianzan.setTag(R.id.click_zanpos, "" + position);
        holder.id_active_dianzan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "shopinfo_active_dianzan");
                // The holder and list are read from tags at click time, so they match whatever row
                // this view was last bound to.
                ViewHolder holder = (ViewHolder) v.getTag(R.id.click_zanholder);
                List<ShopInfoActive> list = (List<ShopInfoActive>) v.getTag(R.id.click_zan);
                // Praising requires login; a logged-out user is sent to LoginActivity with the
                // same slide transition, and no request is made.
                if (Common.getInstance().isLogin()) {
                    int i = Integer.parseInt((String) v.getTag(R.id.click_zanpos));
                    clickZan(list, i, holder);
                } else {
                    Intent mIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(mIntent);
                    context.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            }
        });

        return convertView;
    }

    /**
     * Toggles the praise state of list item i against the server. The current flag picks the
     * action: "0" sends the praise request, "1" sends the unpraise request, and any other value
     * does nothing.
     */
    final void clickZan(final List<ShopInfoActive> list, final int i, final ViewHolder holder) {
        final String isPraised = list.get(i).getIsPraised();

        if (isPraised.equals("0")) {

            // The network call runs on a new thread; the visible update is deferred to
            // runOnUiThread.
            ThreadUtils.newThread(new Runnable() {

                @Override
                public void run() {

                    // MessageFormat substitutes the record id for the {0} slot of the praise path.
                    String url = MessageFormat.format("https://api.shop.example/1.1/activities/{0}/praise", list.get(i).getId());
                    String likeCount = list.get(i).getPraiseCount();
                    RestResult result = HttpDownloader.Instance().httpClientPut(url, null, context);
                    // Any 2xx status counts as success: the code is turned into text and tested
                    // for a leading "2", so 200 or 204 passes and 404 fails.
                    String code = result.getCode() + "";
                    if (code.startsWith("2")) {
                        // The count is incremented locally instead of being re-read from the
                        // server, so "5" becomes "6"; the stored count must parse as an int or
                        // parseInt throws on this thread.
                        int likeC = Integer.parseInt(likeCount) + 1;
                        list.get(i).setPraiseCount(likeC + "");
                        list.get(i).setIsPraised("1");
                        // notifyDataSetChanged has to run on the UI thread; it makes getView
                        // redraw the filled icon and the new count.
                        context.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        // On any non-2xx status the record is left unchanged and only a failure
                        // toast is shown.
                        context.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtils.showToast(context, "点赞失败!");

                            }
                        });
                    }
                }
            });

        } else if (isPraised.equals("1")) {

            ThreadUtils.newThread(new Runnable() {

                @Override
                public void run() {
                    String url = MessageFormat.format("https://api.shop.example/1.1/activities/{0}/unpraise", list.get(i).getId());
                    String likeCount = list.get(i).getPraiseCount();
                    RestResult result = HttpDownloader.Instance().httpClientPut(url, null, context);
                    String code = result.getCode() + "";
                    if (code.startsWith("2")) {
                        // Unpraising decrements the count but clamps it at zero, so "0" stays "0"
                        // rather than becoming "-1".
                        int likeC = Integer.parseInt(likeCount) - 1;
                        if (likeC < 0) {
                            likeC = 0;
                        }
                        list.get(i).setPraiseCount(likeC + "");
                        list.get(i).setIsPraised("0");
                        context.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        context.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtils.showToast(context, "取消点赞失败!");
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Caches a row's child views so rebinding skips findViewById; an instance lives as the row
     * view's tag and also as a tag on the praise area.
     */
    class ViewHolder {
        LineView id_active_botline;
        TextView id_active_time;
        TextView id_activeitem_title;
        TextView id_acitveitem_des;
        TextView id_activeitem_add;
        TextView id_activeitem_coll;
        TextView id_activeitem_pingjia;
        ImageView id_activeitem_zan;

        ImageView id_activeitem_itemimg;
        LinearLayout id_activeitem_pingjiall;
        LinearLayout id_active_dianzan;
    }

    /**
     * Returns an empty string for 0, so a record without a creation time shows no date; any other
     * value is read as milliseconds since the epoch.
     */
    private String formatDateTime(long ms) {
        if (0 == ms)
            return "";
        return mDateFormat.format(new Date(ms));
    }

    /**
     * Null or empty input is ignored and the current rows stay on screen; otherwise the new list
     * replaces the reference and every row is rebound.
     */
    public void refreshData(List<ShopInfoActive> t) {
        if (t != null && t.size() > 0) {
            this.infos = t;
            notifyDataSetChanged();
        }
    }
}
