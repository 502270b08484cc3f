/*
 * Lists bank cards for choosing a withdrawal card, with a logo picked by bank name and a mark on
 * the card whose isCheck is "yes". Tapping a card saves its number, posts an ApplyCashEvent
 * carrying the card over EventBus, and closes the hosting screen. A long press asks for
 * confirmation, sends an HTTP DELETE on a background thread, and reports the outcome through the
 * caller's Handler. The context must be an Activity, of the seller or normal cash-method type
 * according to isSeller, because the click handler casts it that way.
 */
package com.pelrira.toomao.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.classes.BankCard;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ApplyCashEvent;
import com.pelrira.toomao.getcash.GetCashMethodActivity;
import com.pelrira.toomao.getcash.GetCashMethodSellerActivity;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ThreadUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

public class BankListAdapter extends BaseAdapter {

	ArrayList<BankCard> listData = null;
	LayoutInflater inflater = null;
	/**
	 * One holder field is shared by all getView calls and reassigned on every call.
	 */
	ViewHolder holder = null;
	Context context = null;
	/**
	 * Supplied by the caller and shown while a card is being unbound.
	 */
	ProgressDialog progDiag = null;
	Handler handler = null;
	boolean isSeller = false;

	public BankListAdapter(Context context, ArrayList<BankCard> data, ProgressDialog progDiag, Handler handler, boolean isSeller) {
		inflater = LayoutInflater.from(context);
		this.listData = data;
		this.context = context;
		this.progDiag = progDiag;
		this.handler = handler;
		this.isSeller = isSeller;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.get_cash_method_item, null);
			holder.bankImgV = (ImageView) convertView.findViewById(R.id.bank_img);
			holder.bankNameText = (TextView) convertView.findViewById(R.id.bank_name);
			holder.weihaoText = (TextView) convertView.findViewById(R.id.weihao_text);
			holder.checkView = (ImageView) convertView.findViewById(R.id.yinlian_check);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.yinlian_pay_layout);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String name = listData.get(position).getBankName();
		holder.bankNameText.setText(name);
		
		String number = listData.get(position).getCardNumber();
		// The card number must have at least four characters; for 6222021234567890 the label shows
		// the tail 7890.
		holder.weihaoText.setText("尾号"+ number.substring(number.length() - 4)+"储蓄卡");
		
		// Each known bank name picks its own logo. For any other name no branch runs, and the
		// image is left as it was.
		if(name.equals("中国银行")){
			holder.bankImgV.setImageResource(R.drawable.zhongguo);	
		}else if(name.equals("中国农业银行")){
			holder.bankImgV.setImageResource(R.drawable.nonghang);	
		}else if(name.equals("中国建设银行")){
			holder.bankImgV.setImageResource(R.drawable.jianshe);	
		}else if(name.equals("中国工商银行")){
			holder.bankImgV.setImageResource(R.drawable.gongshang);	
		}else if(name.equals("招商银行")){
			holder.bankImgV.setImageResource(R.drawable.zhaoshang);	
		}else if(name.equals("中国光大银行")){
			holder.bankImgV.setImageResource(R.drawable.guangda);	
		}else if(name.equals("广发银行")){
			holder.bankImgV.setImageResource(R.drawable.guangfa);	
		}else if(name.equals("华夏银行")){
			holder.bankImgV.setImageResource(R.drawable.huaxia);	
		}else if(name.equals("交通银行")){
			holder.bankImgV.setImageResource(R.drawable.jiaotong);	
		}else if(name.equals("中国民生银行")){
			holder.bankImgV.setImageResource(R.drawable.minsheng);	
		}else if(name.equals("平安银行")){
			holder.bankImgV.setImageResource(R.drawable.pingan);	
		}else if(name.equals("浦发银行")){
			holder.bankImgV.setImageResource(R.drawable.pufa);	
		}else if(name.equals("兴业银行")){
			holder.bankImgV.setImageResource(R.drawable.xingye);	
		}else if(name.equals("中信银行")){
			holder.bankImgV.setImageResource(R.drawable.zhongxin);	
		}
		
	    String isCheck = listData.get(position).getIsCheck();
	    // A null or any other value hides the mark.
	    if(isCheck != null && isCheck.equals("yes")){
	    	holder.checkView.setVisibility(View.VISIBLE);
	    }else {
			holder.checkView.setVisibility(View.GONE);
		}
	    
	    holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				
				// The number is read again at press time, so the dialog names the card currently
				// at this position.
				String number = listData.get(position).getCardNumber();
				final String numberStr = number.substring(number.length() - 4);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context); // 创建
				builder.setTitle("提示"); // 设置Title
				builder.setMessage("您确实要删除尾号为" + numberStr + "的银行卡吗？");
				// 设置取消按钮
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// 设置确定按钮
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// Runs on the UI thread: it closes the dialog and shows progress before the
					// network call starts on a new thread.
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
						progDiag.setMessage("正在解绑，请稍候...");
						progDiag.show();
						
						ThreadUtils.newThread(new Runnable() {
							
							@Override
							public void run() {
								// MessageFormat fills the path placeholder with the card id.
								String url = MessageFormat.format("https://api.store.example/1.1/bankcards/{0}", listData.get(position).getId());
								RestResult result = HttpDownloader.Instance().httpClientDelete(url, (Activity) context);
								
								// Status 200 sends what = 2 with the card as obj. Status 400 only
								// closes the progress dialog, posted through the handler so it
								// runs on the handler's thread. Any other status sends an empty
								// what = 3.
								if (result.getCode() == 200) {
									Message message = new Message();
									message.what = 2;
									message.obj = listData.get(position);
									handler.sendMessage(message);
								} else if (result.getCode() == 400) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											progDiag.dismiss();
										}
									});
								} else {
									handler.sendEmptyMessage(3);
								}
								
							}
						});
						
					}
				});

				// 显示
				Dialog dialog = builder.create();
				// Touching outside the dialog dismisses it without deleting, the same as the
				// cancel button.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
	    
	    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
                //清除listData中所有银行卡的选中状态
                for(int i=0; i<listData.size(); i++){
                    // Every card's mark is cleared and none is set, because the screen closes
                    // right after the event is posted.
                    listData.get(i).setIsCheck(null);
                }
                
                //保存所选银行卡号
                String bankNumber = listData.get(position).getCardNumber();
                // Stored under the key select_bank_card_number through the application's sp
                // helper.
                MyApplication.getApplicationInstance().sp.putValue("select_bank_card_number", bankNumber);
                
                //创建EventBus事件，并加入银行卡信息
                BankCard card = listData.get(position);
                // After posting, the context is cast by isSeller to close the screen, so a context
                // of the other type throws ClassCastException. The exit animation is then replaced
                // by the scale-in and slide-right pair.
                EventBus.getDefault().post(new ApplyCashEvent(card));
                
                //关闭当前activity
                if(isSeller){
                    ((GetCashMethodSellerActivity)context).finish();
                }else {
                    ((GetCashMethodActivity)context).finish();
                }
                
                //activity关闭动画
                ((Activity)context).overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
			}
		});
		
		return convertView;
	}
	
	
	public void refreshList(final ArrayList<BankCard> list){
		// Keeps the caller's list reference rather than a copy, so later edits by the caller
		// appear on the next redraw.
		this.listData = list;
		notifyDataSetChanged();
	}
	
	
	class ViewHolder{
		TextView bankNameText = null;
		TextView weihaoText = null;
		ImageView bankImgV = null;
		View checkView = null;
		LinearLayout itemLayout = null;
	}

}
