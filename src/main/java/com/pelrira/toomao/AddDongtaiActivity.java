/*
 * Builds a post made of a cover picture, a title, a body text, a place name and up to nine detail
 * tiles, then uploads it to a shop's activities endpoint. Pictures come in three ways: as camera
 * captures that are cropped in onActivityResult, as gallery paths delivered through onNewIntent,
 * and as goods delivered by an EventBus event. All three feed two lists that the grid adapters
 * read directly. A Common "where" flag set before each picker starts tells onNewIntent how to
 * treat the returning intent. Submit runs UploadData on a worker thread, which reports back
 * through numbered handler messages.
 */
package com.pelrira.toomao;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.classes.DongtaiImgItem;
import com.pelrira.toomao.classes.RetUrl;
import com.pelrira.toomao.classes.ShopBaobei;
import com.pelrira.toomao.classes.UploadUrl;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.CustomGridView;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.AddDongtaiEvent;
import com.pelrira.toomao.eventbus_event.AddDongtaiLocEvent;
import com.pelrira.toomao.eventbus_event.RefreshDongtaiList;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.BitmapCache;
import com.pelrira.toomao.tools.BitmapUtil;
import com.pelrira.toomao.tools.FileUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.SoftKeyboardUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for composing a post, with a form state kept in the fields below and shared by the UI
 * thread and the upload thread.
 */
public class AddDongtaiActivity extends BaseActivity{
	ImageView backBt=null;
	TextView submitBt=null;
	CustomGridView gridV1=null,gridV2=null;
	EditText dongtaiTitle=null,dongtaiDesc=null;
	LinearLayout addrLayout=null;
	TextView addrText=null;
	String tmpPath=null;
	/**
	 * Cover list, read by DongtaiImageAdapter; holds exactly one entry, the "aaa" add tile when no
	 * cover is chosen yet.
	 */
	ArrayList<String> imgsListData=null;
	/**
	 * Detail items, read by DongtaiImageAdapter2; at most nine entries, with the "aaa" add tile
	 * kept as the last entry whenever there is room.
	 */
	ArrayList<DongtaiImgItem> imgsListData2=null;
	DongtaiImageAdapter adapter=null;
	DongtaiImageAdapter2 adapter2=null;
	/**
	 * Which grid the next picked or cropped picture goes to: "1" replaces the cover, "2" appends
	 * to the details; set by the two picker dialogs.
	 */
	String addImgv="";
	/**
	 * Place text shown in addrText; stays null until a location arrives, and submit refuses to run
	 * while it is null.
	 */
	String mPlace=null;
	SharedPreferencesHelper sp=null;
	Gson gson=null;
	Handler handler=null;
	/**
	 * Written by the upload thread after the cover upload and read by the handler when it posts
	 * the refresh event.
	 */
	String coverImgUrl=null;
	ProgressDialog progressDialog=null;
	/**
	 * Set by text changes, picture changes and returning intents; decides whether leaving asks for
	 * confirmation.
	 */
	boolean isEdit=false;
	boolean isOnCreate=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_dongtai_activity);
		initViews();
	}
	
	/**
	 * Registers with EventBus first, so location and goods events can reach this activity;
	 * onDestroy unregisters it.
	 */
	private void initViews(){
		EventBus.getDefault().register(this);
		backBt=(ImageView)findViewById(R.id.back);
		submitBt=(TextView)findViewById(R.id.submit);
		gridV1=(CustomGridView)findViewById(R.id.dongtai_imgs_grid);
		gridV2=(CustomGridView)findViewById(R.id.add_baobei_imgs_grid);
		dongtaiTitle=(EditText)findViewById(R.id.dongtai_edit);
		dongtaiDesc=(EditText)findViewById(R.id.dongtai_desc_detail);
		addrLayout=(LinearLayout)findViewById(R.id.address_layout);
		addrText=(TextView)findViewById(R.id.address_text);
		// Fixed file path the camera writes its capture to.
		tmpPath=new FileUtils().getCameraImgDir()+"/"+System.currentTimeMillis()+".jpg";
		OnButtonClick ocl=new OnButtonClick();
		backBt.setOnClickListener(ocl);
		submitBt.setOnClickListener(ocl);
		addrLayout.setOnClickListener(ocl);
		imgsListData=new ArrayList<String>();
		imgsListData2=new ArrayList<DongtaiImgItem>();
		sp=new SharedPreferencesHelper(this);
		gson=new Gson();
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在上传动态信息，请稍候...");
		// Seeds the cover grid with its add tile so an empty form still shows one tappable cell.
		imgsListData.add("aaa");
		adapter=new DongtaiImageAdapter(this);
		// Any cover cell, filled or not, opens the picker, since a new cover replaces the old one.
		gridV1.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
					long arg3) {
				showCameraPopwindow();	
			}
		});
		gridV1.setAdapter(adapter);
		// Detail grid also starts with only its add tile, typed "" so the upload step never treats
		// it as content.
		DongtaiImgItem tmp1=new DongtaiImgItem();
		tmp1.setUrl("aaa");
		tmp1.setType("");
		imgsListData2.add(tmp1);
		adapter2=new DongtaiImageAdapter2(this);
		gridV2.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Only the add tile opens the picker; tapping an existing detail tile does
				// nothing, and deletion goes through its delete icon.
				if(imgsListData2.get(position).getUrl().equals("aaa")){
					showCameraPopwindow2();	
				}
			}
		});
		gridV2.setAdapter(adapter2);
		// Result codes from UploadData: 0 cover upload failed, 1 detail upload failed, 2 posted
		// with msg.obj holding the new id, 3 post rejected or unreadable, 4 any other exception.
		// Each code ends by dismissing the progress dialog.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0){
					ToastUtils.showToast(AddDongtaiActivity.this, "动态封面图上传失败");
				}else if(msg.what==1){
					ToastUtils.showToast(AddDongtaiActivity.this, "添加图片到动态详情失败");
				}else if(msg.what==2){
					ToastUtils.showToast(AddDongtaiActivity.this, "添加动态成功");
					// Listeners receive title, body, cover URL and new id as one JSON array, so a
					// comma inside the title or body stays in its field.
					EventBus.getDefault().post(new RefreshDongtaiList(gson.toJson(new String[]{dongtaiTitle.getText().toString(),dongtaiDesc.getText().toString(),coverImgUrl,""+msg.obj})));
					AddDongtaiActivity.this.finish();
					AddDongtaiActivity.this.overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
				}else if(msg.what==3){
					ToastUtils.showToast(AddDongtaiActivity.this, "添加动态失败");
				}else if(msg.what==4){
					ToastUtils.showToast(AddDongtaiActivity.this, "您可能选择了一张不存在的图片");
				}
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		};
		// Asks for a fresh location fix under the "add_dongtai" tag; a success shows up as
		// AddDongtaiLocEvent below.
		MyApplication.getApplicationInstance().startLocationNow("add_dongtai");
		
		// Typing counts as an edit only while isOnCreate is false; onResume clears that flag after
		// a short delay.
		dongtaiTitle.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(!isOnCreate){
					isEdit=true;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {	
			}
			@Override
			public void afterTextChanged(Editable arg0) {		
			}
			
		});
		
		dongtaiDesc.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(!isOnCreate){
					isEdit=true;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {	
			}
			@Override
			public void afterTextChanged(Editable arg0) {		
			}
			
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears isOnCreate 500 ms after each resume, so text changes made from then on mark the
		// form as edited.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				isOnCreate=false;
			}
		}, 500);
	}
	
	/**
	 * Turns the located province, city and area into one place name, skipping parts already
	 * contained in another. Example: province "P", city "C", area "A" with no overlaps gives
	 * "PCA"; if the city name contains the area name, it gives "PC". For the four listed
	 * municipalities only province and area are combined, and for the three listed regions the
	 * province name alone is used. Any exception, such as a null name, leaves the address
	 * unchanged.
	 */
	public void onEventMainThread(AddDongtaiLocEvent event){
		try {
			if(event.getMsg().equals("add_dongtai_success")){
				String province=Common.getInstance().getProvince();
				if(province.contains("澳门")||province.contains("香港")||province.contains("台湾")){
					addrText.setText(province);
					mPlace=province;
				}else if(province.contains("上海")||province.contains("重庆")||province.contains("天津")||province.contains("北京")){
					if(province.contains(Common.getInstance().getArea())||Common.getInstance().getArea().contains(province)){
						addrText.setText(province);
						mPlace=province;
					}else{
						addrText.setText(province+Common.getInstance().getArea());
						mPlace=province+Common.getInstance().getArea();
					}
				}else{
					StringBuffer sb=new StringBuffer();
					if(province.contains(Common.getInstance().getCity())||Common.getInstance().getCity().contains(province)){
						sb.append(province);
					}else{
						sb.append(province+Common.getInstance().getCity());
					}
					String city=Common.getInstance().getCity();
					if(!(city.contains(Common.getInstance().getArea())||Common.getInstance().getArea().contains(city))){
						sb.append(Common.getInstance().getArea());
					}
					addrText.setText(sb.toString());
					mPlace=sb.toString();
				}
				addrText.setTextColor(getResources().getColor(R.color.item_deep_gray));
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sets addImgv to "1" before showing the sheet, so whichever picker returns updates the cover.
	 */
	public void showCameraPopwindow() {
		addImgv="1";
		AlertDialog.Builder builder = new Builder(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.item_popupwindows, null);
		final Dialog dialog=builder.create();
		Window dialogWindow=dialog.getWindow();
		// The dialog's content view is set only after show(); the sheet is then widened to the
		// display width and pinned to the bottom.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setContentView(layout);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
		p.width = MyApplication.getApplicationInstance().getDisPlay().widthPixels; 
		dialogWindow.setGravity(Gravity.BOTTOM);
		Button camera = (Button) layout.findViewById(R.id.item_popupwindows_camera);
		Button Photo = (Button) layout.findViewById(R.id.item_popupwindows_Photo);
		Button cancel = (Button) layout.findViewById(R.id.item_popupwindows_cancel);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Common.getInstance().isNotFastClick()){
					// Camera writes to tmpPath; request code 0 routes the result to the crop step
					// in onActivityResult.
					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent1.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(tmpPath)));
					startActivityForResult(intent1, 0);
					dialog.dismiss();
				}
			}
		});
		Photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Common.getInstance().isNotFastClick()){
					Intent intent = new Intent(AddDongtaiActivity.this, ChoosePhotosActivity.class);
					// The "dongtai_add" flag makes onNewIntent read the picked paths from the
					// intent that comes back to this activity.
					Common.getInstance().setWhere("dongtai_add");
					AddDongtaiActivity.this.startActivity(intent);
					AddDongtaiActivity.this.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					dialog.dismiss();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Same sheet as showCameraPopwindow, with results routed to the detail grid and an extra
	 * button that opens the goods list.
	 */
	public void showCameraPopwindow2() {
		addImgv="2";
		AlertDialog.Builder builder = new Builder(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.item_popupwindows2, null);
		final Dialog dialog=builder.create();
		Window dialogWindow=dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setContentView(layout);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
		p.width = MyApplication.getApplicationInstance().getDisPlay().widthPixels; 
		dialogWindow.setGravity(Gravity.BOTTOM);
		Button camera = (Button) layout.findViewById(R.id.item_popupwindows_camera);
		Button Photo = (Button) layout.findViewById(R.id.item_popupwindows_Photo);
		Button cancel = (Button) layout.findViewById(R.id.item_popupwindows_cancel);
		Button addGoodsBt=(Button)layout.findViewById(R.id.add_goods_bt);
		// Shares tmpPath with the cover picker; addImgv, not the file, decides which grid receives
		// the crop.
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Common.getInstance().isNotFastClick()){
					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent1.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(tmpPath)));
					startActivityForResult(intent1, 0);
					dialog.dismiss();
				}
			}
		});
		Photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Common.getInstance().isNotFastClick()){
					Intent intent = new Intent(AddDongtaiActivity.this, ChoosePhotosActivity2.class);
					Common.getInstance().setWhere("dongtai_add");
					AddDongtaiActivity.this.startActivity(intent);
					AddDongtaiActivity.this.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					dialog.dismiss();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		addGoodsBt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(Common.getInstance().isNotFastClick()){
					Intent intent = new Intent(AddDongtaiActivity.this, ShopBaobeiActivity.class);
					AddDongtaiActivity.this.startActivity(intent);
					AddDongtaiActivity.this.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Reports whether a path is already a detail tile, so the same picture is never added twice;
	 * any exception counts as not found.
	 */
	private boolean filterImgs(String url){
		try {
			for (int i = 0; i < imgsListData2.size(); i++) {
				if(url.equals(imgsListData2.get(i).getUrl())){
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// 0: camera capture, 102: cropped image
			if(requestCode==0){
				if(resultCode!=RESULT_OK){
					return;
				}
				// A successful capture is handed to the crop step, reading the same tmpPath that
				// the camera intent wrote to.
				Common.getInstance().startPhotoZoom(Uri.fromFile(new File(tmpPath)),AddDongtaiActivity.this);
			}else if(requestCode==102){
				// A cancelled crop adds nothing and does not mark the form as edited.
				if(resultCode==RESULT_CANCELED){
					return;
				}
				// The cropped bitmap is saved as a new timestamped JPEG at quality 100, so both
				// lists only ever hold file paths or URLs, never bitmaps.
				if(data.getExtras()!=null){
					Bitmap bmp=(Bitmap)data.getExtras().get("data");
					FileUtils fileUtils=new FileUtils();
					File file=new File(fileUtils.getCameraImgDir()+"/"+System.currentTimeMillis()+".jpg");
					FileOutputStream fos=new FileOutputStream(file);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					if(addImgv.equals("1")){
						// The cover list is cleared first so it keeps its single entry; a new
						// adapter is set instead of notifying the old one.
						imgsListData.clear();
						imgsListData.add(file.getAbsolutePath());
						adapter=new DongtaiImageAdapter(AddDongtaiActivity.this);
						gridV1.setAdapter(adapter);
					}else if(addImgv.equals("2")){
						// A single crop goes through initDongtaiImgs, so it gets the same
						// duplicate and capacity checks as gallery picks.
						ArrayList<String> filterImgsList=new ArrayList<String>();
						filterImgsList.add(file.getAbsolutePath());
						initDongtaiImgs(filterImgsList);
					}
				}
			}
			// Any result that passes the early returns marks the form as edited, even when no
			// picture was added.
			isEdit=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Marks the form as edited for every returning intent, before the branch is chosen.
		isEdit=true;
		String where=Common.getInstance().getWhere();
		if(where!=null&&where.equals("add_dongtai")){
			// Clears the flag so a later unrelated intent does not run the address branch again.
			Common.getInstance().setWhere(null);
			String province=Common.getInstance().getProvince();
			// Same place-name rules as the location event handler, applied to the address the user
			// picked.
			if(province.contains("澳门")||province.contains("香港")||province.contains("台湾")){
				addrText.setText(province);
				mPlace=province;
			}else if(province.contains("上海")||province.contains("重庆")||province.contains("天津")||province.contains("北京")){
				if(province.contains(Common.getInstance().getArea())||Common.getInstance().getArea().contains(province)){
					addrText.setText(province);
					mPlace=province;
				}else{
					addrText.setText(province+Common.getInstance().getArea());
					mPlace=province+Common.getInstance().getArea();
				}
			}else{
				StringBuffer sb=new StringBuffer();
				if(province.contains(Common.getInstance().getCity())||Common.getInstance().getCity().contains(province)){
					sb.append(province);
				}else{
					sb.append(province+Common.getInstance().getCity());
				}
				String city=Common.getInstance().getCity();
				if(!(city.contains(Common.getInstance().getArea())||Common.getInstance().getArea().contains(city))){
					sb.append(Common.getInstance().getArea());
				}
				addrText.setText(sb.toString());
				mPlace=sb.toString();
			}
			addrText.setTextColor(getResources().getColor(R.color.item_deep_gray));
		}else if(where!=null&&where.equals("dongtai_add")){
			try{
				if(addImgv.equals("1")){
					Bundle bundle=intent.getExtras();
					if(bundle!=null){
						// Only the first picked path becomes the cover, even if several were
						// returned.
						String coverPath=((ArrayList<String>)bundle.getSerializable("paths")).get(0);
						imgsListData.clear();
						imgsListData.add(coverPath);
						adapter=new DongtaiImageAdapter(this);
						gridV1.setAdapter(adapter);
					}
				}else if(addImgv.equals("2")){
					Bundle bundle=intent.getExtras();
					if(bundle!=null){
						initDongtaiImgs((ArrayList<String>)bundle.getSerializable("paths"));
					}
				}
			}catch(Exception e){}
		}
	}
	
	/**
	 * Appends picked paths while keeping at most nine entries and the add tile at the end. It
	 * drops the last entry, appends new paths that are not already present, and re-adds the tile
	 * if fewer than nine remain. Example: seven pictures plus the tile (eight), three new paths:
	 * the tile is removed (seven), two paths are added (nine), the third is skipped, and no tile
	 * is re-added.
	 */
	private void initDongtaiImgs(ArrayList<String> filterImgsList){
		if(imgsListData2.size()<10){
			imgsListData2.remove(imgsListData2.size()-1);
			DongtaiImgItem tmpItem=null;
			for (int i = 0; i < filterImgsList.size(); i++) {
				if(imgsListData2.size()<9&&!filterImgs(filterImgsList.get(i))){
					tmpItem=new DongtaiImgItem();
					tmpItem.setUrl(filterImgsList.get(i));
					tmpItem.setType("image");
					imgsListData2.add(tmpItem);
				}
			}
			if(imgsListData2.size()<9){
				tmpItem=new DongtaiImgItem();
				tmpItem.setUrl("aaa");
				tmpItem.setType("");
				imgsListData2.add(tmpItem);
			}
			adapter2=new DongtaiImageAdapter2(this);
			gridV2.setAdapter(adapter2);
		}
	}
	
	/**
	 * Same duplicate test as filterImgs, but by goods id, so one product is not added twice;
	 * exceptions count as not found.
	 */
	private boolean filterGoods(ShopBaobei baobei){
		try {
			for (int i = 0; i < imgsListData2.size(); i++) {
				if(baobei.getId().equals(imgsListData2.get(i).getId())){
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Adds chosen goods as "product" tiles showing their image and carrying their id, which is
	 * what the upload later sends. Capacity and add-tile handling follow initDongtaiImgs, with
	 * nine entries at most.
	 */
	public void onEventMainThread(AddDongtaiEvent event){
		try {
			isEdit=true;
			ArrayList<ShopBaobei> goodsList=event.getMsg();
			if(imgsListData2.size()<10){
				imgsListData2.remove(imgsListData2.size()-1);
				DongtaiImgItem tmpItem=null;
				for (int i = 0; i < goodsList.size(); i++) {
					if(imgsListData2.size()<9&&!filterGoods(goodsList.get(i))){
						tmpItem=new DongtaiImgItem();
						tmpItem.setUrl(goodsList.get(i).getImage());
						tmpItem.setId(goodsList.get(i).getId());
						tmpItem.setType("product");
						imgsListData2.add(tmpItem);
					}
				}
				if(imgsListData2.size()<9){
					tmpItem=new DongtaiImgItem();
					tmpItem.setUrl("aaa");
					tmpItem.setType("");
					imgsListData2.add(tmpItem);
				}
				adapter2=new DongtaiImageAdapter2(this);
				gridV2.setAdapter(adapter2);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Draws the cover list straight from the outer imgsListData, so the list must be changed
	 * before the adapter is notified or replaced.
	 */
	public class DongtaiImageAdapter extends BaseAdapter {
		LayoutInflater inflater= null; 
		/**
		 * One shared holder field; getView reloads it from the recycled view's tag on every call.
		 */
		ViewHolder holder=null;
		Context context=null;
		class ViewHolder{
			ImageView imgV=null;
			TextView coverText=null;
			ImageView delImg=null;
		}
		
		MyApplication application=null;
		BitmapCache cache;
		/**
		 * The tag check drops bitmaps that arrive after the view was recycled for another path, so
		 * a cell never shows a stale picture.
		 */
		BitmapCache.ImageCallback callback=new BitmapCache.ImageCallback(){
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap,Object... params) {
				if(imageView!=null&&bitmap!=null){
					String url=(String)params[0];
					if(url!=null&&url.equals((String)imageView.getTag())){
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		};
		
		public DongtaiImageAdapter(Context context){
			inflater = LayoutInflater.from(context);
			this.context=context;
			application=MyApplication.getApplicationInstance();
			cache=new BitmapCache();
		}

		@Override
		public int getCount() {
			return imgsListData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return imgsListData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.baobei_img_item, null);
				holder.imgV = (ImageView) convertView.findViewById(R.id.baobei_img);
				holder.coverText = (TextView)convertView.findViewById(R.id.cover);
				holder.delImg=(ImageView)convertView.findViewById(R.id.img_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(!imgsListData.get(position).equals("aaa")){
				holder.delImg.setVisibility(View.VISIBLE);		
				holder.imgV.setImageResource(R.drawable.default_header);
				if(!imgsListData.get(position).contains("http://")){
					holder.imgV.setTag(imgsListData.get(position));
					cache.displayBmp(holder.imgV, null, imgsListData.get(position), callback);
				}else{
					application.displayImg(imgsListData.get(position), holder.imgV);
				}
			}else{
				holder.delImg.setVisibility(View.GONE);	
				holder.imgV.setImageBitmap(BitmapUtil.getBitmapFromResource(context,R.drawable.add_shop_img_bg_normal));
			}
			// The listener captures this cell's position. Deleting the only cover leaves the list
			// empty, so the add tile is put back to keep one entry.
			holder.delImg.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					imgsListData.remove(position);
					if(imgsListData.size()==0){
						imgsListData.add("aaa");
					}
					notifyDataSetChanged();
					isEdit=true;
				}
			});
			convertView.setBackgroundResource(R.drawable.shop_imgs_item_selector);
			return convertView;
		}
		
		public void refreshImages(ArrayList<String> upPaths){
			notifyDataSetChanged();
		}
		
		public void removeView(int pos){
			imgsListData.remove(pos);
			notifyDataSetChanged();
		}
	}
	
	public class DongtaiImageAdapter2 extends BaseAdapter {
		LayoutInflater inflater= null; 
		ViewHolder holder=null;
		Context context=null;
		class ViewHolder{
			ImageView imgV=null;
			TextView coverText=null;
			ImageView delImg=null;
		}
		
		MyApplication application=null;
		BitmapCache cache;
		BitmapCache.ImageCallback callback=new BitmapCache.ImageCallback(){
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap,Object... params) {
				if(imageView!=null&&bitmap!=null){
					String url=(String)params[0];
					if(url!=null&&url.equals((String)imageView.getTag())){
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		};
		
		public DongtaiImageAdapter2(Context context){
			inflater = LayoutInflater.from(context);
			this.context=context;
			application=MyApplication.getApplicationInstance();
			cache=new BitmapCache();
		}

		@Override
		public int getCount() {
			return imgsListData2.size();
		}

		@Override
		public Object getItem(int arg0) {
			return imgsListData2.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.baobei_img_item, null);
				holder.imgV = (ImageView) convertView.findViewById(R.id.baobei_img);
				holder.coverText = (TextView)convertView.findViewById(R.id.cover);
				holder.delImg=(ImageView)convertView.findViewById(R.id.img_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(!imgsListData2.get(position).getUrl().equals("aaa")){
				holder.delImg.setVisibility(View.VISIBLE);		
				holder.imgV.setImageResource(R.drawable.default_header);
				if(!imgsListData2.get(position).getUrl().contains("http://") && !imgsListData2.get(position).getUrl().contains("https://")){
					holder.imgV.setTag(imgsListData2.get(position).getUrl());
					cache.displayBmp(holder.imgV, null, imgsListData2.get(position).getUrl(), callback);
				}else{
					application.displayImg(imgsListData2.get(position).getUrl(), holder.imgV);
				}
			}else{
				holder.delImg.setVisibility(View.GONE);		
				holder.imgV.setImageBitmap(BitmapUtil.getBitmapFromResource(context,R.drawable.add_shop_img_bg_normal));
			}
			holder.delImg.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// After removing a tile, if fewer than nine remain and no entry contains
					// "aaa", a new add tile is appended. Example: nine pictures with no tile, one
					// deleted, gives eight plus a new tile.
					imgsListData2.remove(position);
					if(imgsListData2.size()<9){
						boolean flag=false;
						for (int i = 0; i < imgsListData2.size(); i++) {
							if(imgsListData2.get(i).getUrl().contains("aaa")){
								flag=true;
							}
						}
						if(!flag){
							DongtaiImgItem tmpItem=new DongtaiImgItem();
							tmpItem.setUrl("aaa");
							tmpItem.setType("");
							imgsListData2.add(tmpItem);
						}
					}
					notifyDataSetChanged();
				}
			});
			convertView.setBackgroundResource(R.drawable.shop_imgs_item_selector);
			return convertView;
		}
	}
	
	/**
	 * Runs on a worker thread in three steps: upload the cover, upload the local detail files,
	 * then post the activity JSON. Each step stops at the first failure and reports its code
	 * through the handler; a 400 status only dismisses the progress dialog.
	 */
	class UploadData implements Runnable{
		@Override
		public void run() {
			try{
				RestResult rr=HttpDownloader.Instance().httpPostUploadFiles(imgsListData, AddDongtaiActivity.this);
				// Any HTTP status whose digits start with "2" counts as success; the body's own
				// code must also be "0".
				if((rr.getCode()+"").startsWith("2")){
					UploadUrl uu=gson.fromJson(rr.getBody(),UploadUrl.class);
					if(uu==null||!"0".equals(uu.getCode())){
						handler.sendEmptyMessage(0);
						return;
					}
					coverImgUrl=((RetUrl) uu.getResults().get(0)).getUrl();
				}else if(rr.getCode()==400){
					handler.post(new Runnable(){
						@Override
						public void run() {
							if(progressDialog!=null){
								progressDialog.dismiss();
							}
						}
					});
					return;
				}else{
					handler.sendEmptyMessage(0);
					return;
				}
				ArrayList<String> tmpUArrayList=new ArrayList<String>();
				ArrayList<String> tArrayList=new ArrayList<String>();
				ArrayList<DongtaiImgItem> dongtaiImgsArrayList=new ArrayList<DongtaiImgItem>();
				for (int i = 0; i < imgsListData2.size(); i++) {
					if(!imgsListData2.get(i).getUrl().equals("aaa")&&!imgsListData2.get(i).getUrl().startsWith("http")){
						tmpUArrayList.add(imgsListData2.get(i).getUrl());
					}
					if(!imgsListData2.get(i).getUrl().equals("aaa")){
						if(imgsListData2.get(i).getUrl().startsWith("http")){
							tArrayList.add(imgsListData2.get(i).getUrl());
						}else{
							tArrayList.add("bbb");
						}
					}
				}
				rr=HttpDownloader.Instance().httpPostUploadFiles(tmpUArrayList, AddDongtaiActivity.this);
				if((rr.getCode()+"").startsWith("2")){
					UploadUrl uploadUrl=gson.fromJson(rr.getBody(),UploadUrl.class);
					if(uploadUrl==null||!"0".equals(uploadUrl.getCode())){
						handler.sendEmptyMessage(1);
						return;
					}
					for (int i = 0; i < uploadUrl.getResults().size(); i++) {
						for (int j = 0; j < tArrayList.size(); j++) {
							if(tArrayList.get(j).equals("bbb")){
								tArrayList.set(j, ((RetUrl) uploadUrl.getResults().get(i)).getUrl());
								break;
							}
						}
					}
					DongtaiImgItem tmp=null;
					// Index i is used for both lists; they line up because the add tile, the only
					// skipped entry, is always last.
					for (int i = 0; i < tArrayList.size(); i++) {
						tmp=new DongtaiImgItem();
						tmp.setUrl(tArrayList.get(i));
						tmp.setType(imgsListData2.get(i).getType());
						tmp.setId(imgsListData2.get(i).getId());
						dongtaiImgsArrayList.add(tmp);
					}
				}else if(rr.getCode()==400){
					handler.post(new Runnable(){
						@Override
						public void run() {
							if(progressDialog!=null){
								progressDialog.dismiss();
							}
						}
					});
					return;
				}else{
					handler.sendEmptyMessage(1);
					return;
				}
				HashMap<String,Object> params=new HashMap<String, Object>();
				params.put("image", coverImgUrl);
				params.put("title", dongtaiTitle.getText().toString());
				params.put("note", dongtaiDesc.getText().toString());
				params.put("location", mPlace);
				// Coordinates are sent only when both are stored; otherwise the post carries just
				// the place name.
				String longitude=sp.getValue("longitude");
				String latitude=sp.getValue("latitude");
				if(longitude!=null&&latitude!=null){
					params.put("longitude", longitude);
					params.put("latitude", latitude);
				}
				ArrayList<Map<String, String>> items=new ArrayList<Map<String, String>>();
				DongtaiImgItem tmp=null;
				Map<String, String> item=null;
				for (int i = 0; i < dongtaiImgsArrayList.size(); i++) {
					item=new HashMap<String, String>();
					tmp=dongtaiImgsArrayList.get(i);
					// Image tiles send their URL and product tiles send their id; a tile of any
					// other type becomes an empty map.
					if(tmp.getType().equals("image")){
						item.put("type", tmp.getType());
						item.put("url", tmp.getUrl());
					}else if(tmp.getType().equals("product")){
						item.put("type", tmp.getType());
						item.put("id", tmp.getId());
					}
					items.add(item);
				}
				params.put("items", items);
				String content=gson.toJson(params);
				// The shop id stored in preferences is placed into the endpoint path.
				String url=MessageFormat.format("https://api.app.example/1.1/shops/{0}/activities", sp.getValue("shop_id"));
				rr=HttpDownloader.Instance().httpClientPost(url, content, AddDongtaiActivity.this);
				if((rr.getCode()+"").startsWith("2")){
					try {
						JSONObject jsonResult=new JSONObject(rr.getBody());
						// A 2xx reply without an "id" field, or with a body that is not valid
						// JSON, is reported as a failed post (code 3).
						if(!jsonResult.isNull("id")){
							String body=jsonResult.getString("id");
							Message msg=new Message();
							msg.what=2;
							msg.obj=body;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(3);
					}
				}else if(rr.getCode()==400){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(progressDialog!=null){
								progressDialog.dismiss();
							}
						}
					});
				}else{
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(4);
			}
		}
	}
	
	/**
	 * Shared click handler for back, submit and the address row, told apart by comparing views.
	 */
	class OnButtonClick implements OnClickListener{
		@Override
		public void onClick(View view) {
			if(view==backBt){
				suggestEdit();
			}else if(view==submitBt){
				// Checks run in a fixed order and stop at the first problem: cover, title, body,
				// details, place. The details are empty when their first entry is the add tile,
				// because the tile is always last.
				if(imgsListData.get(0).equals("aaa")){
					ToastUtils.showToast(AddDongtaiActivity.this, "请添加动态封面图");
				}else if(dongtaiTitle.getText().toString().isEmpty()){
					ToastUtils.showToast(AddDongtaiActivity.this, "请填写动态标题");
				}else if(dongtaiDesc.getText().toString().isEmpty()){
					ToastUtils.showToast(AddDongtaiActivity.this, "请填写动态正文");
				}else if(imgsListData2.get(0).getUrl().equals("aaa")){
					ToastUtils.showToast(AddDongtaiActivity.this, "请添加图片到动态详情页面");
				}else if(mPlace==null){
					ToastUtils.showToast(AddDongtaiActivity.this, "请选择动态地址");
				}else{
					// The dialog shown here is dismissed only by the handler or by the 400
					// branches of UploadData.
					progressDialog.show();
					ThreadUtils.newThread(new UploadData());
				}
			}else if(view==addrLayout){
				// The address picker opens only for a logged-in user; otherwise the tap does
				// nothing.
				if(Common.getInstance().isLogin()){
					if(Common.getInstance().isNotFastClick()){
						Intent intent = new Intent(AddDongtaiActivity.this, AddressActivity1Setting.class);
						// The "add_dongtai" flag makes onNewIntent treat the returning intent as a
						// picked address.
						Common.getInstance().setWhere("add_dongtai");
						AddDongtaiActivity.this.startActivity(intent);
						AddDongtaiActivity.this.overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					}
				}
			}
		}
	}
	
	/**
	 * Hides the keyboard, then leaves at once if nothing was edited; otherwise it asks the user to
	 * confirm discarding the changes.
	 */
	private void suggestEdit(){
		SoftKeyboardUtils.hideSoftKeyBoard(dongtaiDesc, this);
		if(!isEdit){
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}else{
			AlertDialog.Builder builder = new Builder(this);
			builder.setTitle("提示");
			builder.setMessage("确定放弃编辑吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through suggestEdit instead of finishing directly; true is returned for every
		// key code.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			suggestEdit();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in initViews so the bus no longer delivers events to this
		// activity once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
