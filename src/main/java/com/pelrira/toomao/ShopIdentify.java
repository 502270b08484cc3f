/*
 * Shows a shop's certificate applications in five slots and lets the user fill and submit them: a
 * required slot backed by getAuth(), plus optional youji, lvse, wuhai and geo slots backed by
 * getOrganic(), getGreen(), getHarmless() and getGeoind(). Worker threads fetch the current
 * application, upload each picked image and post the final JSON, and every result comes back to
 * the main thread as a numbered message for the handler. A picture taken with the camera arrives
 * in onActivityResult, and a picture from the chooser is read in onNewIntent; both upload it at
 * once so the slot's URL field holds a server URL. The witchAdd key set on each add tap decides
 * which slot every later step writes to. The five URL fields are what submit sends.
 */
package com.pelrira.toomao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.classes.IdentifyData;
import com.pelrira.toomao.classes.RetUrl;
import com.pelrira.toomao.classes.UploadUrl;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.FileUtils;
import com.pelrira.toomao.tools.LogUtils;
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

public class ShopIdentify extends BaseActivity{
	ImageView backBt = null;
	//加载显示按钮
	ProgressDialog progressDialog = null;
	
	/**
	 * Created in initViews on the main thread, so handleMessage runs there. Message codes: 0
	 * loaded, 1 load failed, 2 submit accepted, 3 submit failed, 4 image upload failed, 5 image
	 * upload succeeded.
	 */
	Handler handler = null;
	//添加图片情况
	String witchAdd = "";
	/**
	 * Slot keys, compared with equals against witchAdd; each add icon sets exactly one of them.
	 */
	String IDENTIFY = "identify";
	String YOUJI = "youji";
	String LVSE = "lvse";
	String WUHAI = "wugonghai";
	String DILIBIAOZHI = "dilibiaozhi";
	
	/**
	 * Taken from the application; its "shop_id" value is the path segment of both the load and the
	 * submit URL.
	 */
	SharedPreferencesHelper sp = null;
	Gson gson = null;
	//认证三角形图片
	View identifyArray = null; 
	View youjiArray = null; 
	View lvseArray = null;
	View wuhaiArray = null;
	View geoArray = null;
	//认证条
	RelativeLayout identifyLayout = null;
	RelativeLayout youjiIdentifyLayout = null;
	RelativeLayout lvseIdentifyLayout = null;
	RelativeLayout wuhaiIdentifyLayout = null;
	RelativeLayout geoIdentifyLayout = null;
	//图片条
	RelativeLayout identifyImgLayout = null;
	RelativeLayout youjiIdentifyImgLayout = null;
	RelativeLayout lvseIdentifyImgLayout = null;
	RelativeLayout wuhaiIdentifyImgLayout = null;
	RelativeLayout geoIdentifyImgLayout = null;
	
	//新层底层
	LinearLayout identifyDetailLayout = null;
	LinearLayout youjiIdentifyDetailLayout = null;
	LinearLayout lvseIdentifyDetailLayout = null;
	LinearLayout wuhaiIdentifyDetailLayout = null;
	LinearLayout geoIdentifyDetailLayout = null;
	
	//认证标题下方显示文字，可能是认证结果 可能是 未认证
	TextView identifyStatusText = null;
	TextView youjiIdentifyStatusText = null;
	TextView lvseIdentifyStatusText = null;
	TextView wuhaiIdentifyStatusText = null;
	TextView geoIdentifyStatusText = null;
	
	//认证失败原因
	TextView identifyCauseText = null;
	TextView youjiIdentifyCauseText = null;
	TextView lvseIdentifyCauseText = null;
	TextView wuhaiIdentifyCauseText = null;
	TextView geoIdentifyCauseText = null;
	
	/**
	 * One URL per slot: null means the slot has no image and is left out of the submit body. Set
	 * from loaded data or an upload result, and cleared by the delete icon or message 4.
	 * identifyUrl must be non-null before submit proceeds.
	 */
	String identifyUrl = null;
	String youjiIdentifyUrl = null;
	String lvseIdentifyUrl = null;
	String wuhaiIdentifyUrl = null;
	String geoIdentifyUrl = null;
	
	EditText realName = null;
	//门店地址显示
	TextView shopAddrText = null;
	//提交按钮
	Button submitBt = null;
	//无网络界面
	RelativeLayout noNetLayout = null;
	//加载中
	RelativeLayout loaddingLayout = null;
	//认证图片ImageView
	ImageView addIdentifyImgV = null;
	ImageView addYoujiImgV = null;
	ImageView addLvseImgV = null;
	ImageView addWuhaiImgV = null;
	ImageView addGeoImgV = null;
	ImageView identifyImgV = null;
	ImageView youjiImgV = null;
	ImageView lvseImgV = null;
	ImageView wuhaiImgV = null;
	ImageView geoImgV = null;
	//图片删除按钮
	ImageView delIdentifyImgV = null;
	ImageView delYoujiImgV = null;
	ImageView delLvseImgV = null;
	ImageView delWuhaiImgV = null;
	ImageView delGeoImgV = null;
	
	/**
	 * Status values compared as strings with getStatus(). A value matching none of the four leaves
	 * the status text as it was.
	 */
	String NONE = "0";
	String APPLYING = "1";
	String PASSED = "2";
	String FAILD = "3";
	
	
	/**
	 * Written by LoadDataRunnable on a worker thread before message 0 is sent, then read by the
	 * handler and by the image-sizing threads that message 0 starts.
	 */
	IdentifyData identifyData = null;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must come before setContentView; the platform rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_identity);
		// initViews creates the handler, sp and gson that LoadDataRunnable uses, so it has to run
		// before the thread starts.
		initViews();
		loaddingLayout.setVisibility(View.VISIBLE);
		
		ThreadUtils.newThread(new LoadDataRunnable());
	}
	
	
	private void initViews(){
		// sp and gson are set before anything else because every runnable in this class reads
		// them.
		sp = MyApplication.getApplicationInstance().sp;
		gson = new Gson();
		
		
		backBt = (ImageView)findViewById(R.id.back);
		
		identifyLayout = (RelativeLayout)findViewById(R.id.shop_identify_layout);
		youjiIdentifyLayout = (RelativeLayout)findViewById(R.id.shop_identify_youji_layout);
		lvseIdentifyLayout = (RelativeLayout)findViewById(R.id.shop_identify_lvse_layout);
		wuhaiIdentifyLayout = (RelativeLayout)findViewById(R.id.shop_identify_wuhai_layout);
		geoIdentifyLayout = (RelativeLayout)findViewById(R.id.shop_identify_geo_layout);
		
		identifyDetailLayout = (LinearLayout)findViewById(R.id.shop_identify_layout_detail);
		youjiIdentifyDetailLayout = (LinearLayout)findViewById(R.id.shop_identify_youji_layout_detail);
		lvseIdentifyDetailLayout = (LinearLayout)findViewById(R.id.shop_identify_layout_lvse_detail);
		wuhaiIdentifyDetailLayout = (LinearLayout)findViewById(R.id.shop_identify_layout_wuhai_detail);
		geoIdentifyDetailLayout = (LinearLayout)findViewById(R.id.shop_identify_layout_geo_detail);
		
		identifyStatusText = (TextView)findViewById(R.id.identify_result);
		youjiIdentifyStatusText = (TextView)findViewById(R.id.identify_youji_result);
		lvseIdentifyStatusText = (TextView)findViewById(R.id.identify_lvse_result);
		wuhaiIdentifyStatusText = (TextView)findViewById(R.id.identify_wuhai_result);
		geoIdentifyStatusText = (TextView)findViewById(R.id.identify_geo_result);
		
		realName = (EditText)findViewById(R.id.shop_real_name_edit);
		shopAddrText = (TextView)findViewById(R.id.shop_addr_text);
		
		noNetLayout = (RelativeLayout)findViewById(R.id.no_net_layout);
		loaddingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
		
		addIdentifyImgV = (ImageView)findViewById(R.id.yingyezhizhao_add_img);
		addYoujiImgV = (ImageView)findViewById(R.id.youji_add_img);
		addLvseImgV = (ImageView)findViewById(R.id.lvse_add_img);
		submitBt = (Button)findViewById(R.id.submitBt);
		
		addWuhaiImgV = (ImageView)findViewById(R.id.wuhai_add_img);
		addGeoImgV = (ImageView)findViewById(R.id.geo_add_img);
		identifyImgV = (ImageView)findViewById(R.id.yingyezhizhao_img);
		youjiImgV = (ImageView)findViewById(R.id.youji_img);
		lvseImgV = (ImageView)findViewById(R.id.lvse_img);
		
		wuhaiImgV = (ImageView)findViewById(R.id.wuhai_img);
		geoImgV = (ImageView)findViewById(R.id.geo_img);
		
		delIdentifyImgV = (ImageView)findViewById(R.id.yingyezhizhao_xx_img);
		delYoujiImgV = (ImageView)findViewById(R.id.youji_xx_img);
		delLvseImgV = (ImageView)findViewById(R.id.lvse_xx_img);
		delWuhaiImgV = (ImageView)findViewById(R.id.wuhai_xx_img);
		delGeoImgV = (ImageView)findViewById(R.id.geo_xx_img);

		identifyImgLayout = (RelativeLayout)findViewById(R.id.yingyezhizhao_img_layout);
		youjiIdentifyImgLayout = (RelativeLayout)findViewById(R.id.youji_add_img_layout);
		lvseIdentifyImgLayout = (RelativeLayout)findViewById(R.id.lvse_add_img_layout);
		wuhaiIdentifyImgLayout = (RelativeLayout)findViewById(R.id.wuhai_add_img_layout);
		geoIdentifyImgLayout = (RelativeLayout)findViewById(R.id.geo_add_img_layout);
		
		identifyArray =  findViewById(R.id.shop_identify_array); 
		youjiArray =  findViewById(R.id.shop_identify_youji_array); 
		lvseArray = findViewById(R.id.shop_identify_lvse_array);
		wuhaiArray = findViewById(R.id.shop_identify_wuhai_array);
		geoArray = findViewById(R.id.shop_identify_geo_array);
		
		identifyCauseText =  (TextView)findViewById(R.id.identify_cause); 
		youjiIdentifyCauseText =  (TextView)findViewById(R.id.youji_cause); 
		lvseIdentifyCauseText = (TextView)findViewById(R.id.lvse_cause);
		wuhaiIdentifyCauseText = (TextView)findViewById(R.id.wuhai_cause);
		geoIdentifyCauseText = (TextView)findViewById(R.id.geo_cause);
		
		
		// One dialog shared by image uploads and submit. Messages 2 to 5 dismiss it, and so do the
		// 400 branches in both upload runnables.
		progressDialog = new ProgressDialog(this);
		
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				MyApplication myApplication = MyApplication.getApplicationInstance();
				// Message 0: fill the form from identifyData. Each slot is independent, so a
				// missing group leaves only that slot at its layout defaults.
				if(what == 0){
					
					// The name field is only overwritten when the server supplies a name, so an
					// absent name keeps the field's current text.
					if(identifyData.getAuth()!=null && identifyData.getAuth().getApplicantName()!=null){
						realName.setText(identifyData.getAuth().getApplicantName());
					}
					shopAddrText.setText(identifyData.getAddress());
					
					// Only the first image of a group is used. Its preview replaces the add icon,
					// and its URL seeds the slot so a later submit resends it without a new
					// upload.
					if(identifyData.getAuth()!=null && identifyData.getAuth().getImages()!=null 
							&& identifyData.getAuth().getImages().size()>0 ){
						myApplication.displayImg((String)identifyData.getAuth().getImages().get(0), identifyImgV);
						identifyImgLayout.setVisibility(View.VISIBLE);
						addIdentifyImgV.setVisibility(View.GONE);
						identifyUrl = (String)identifyData.getAuth().getImages().get(0);
						
						// Downloads the image on a worker thread to size the preview: half the
						// screen wide, with the height scaled to keep the aspect ratio. For a 1080
						// px screen and an 800x600 image, width = 540 and height = 600*540/800 =
						// 405; integer division drops fractions. New sizes go through handler.post
						// because views may only change on the main thread. Any exception is only
						// logged, and the view keeps its earlier size.
						ThreadUtils.newThread(new Runnable() {
							
							@Override
							public void run() {
								try{
									Map<String, Object> map = HttpDownloader.Instance().getResizeBitmapSize((String)identifyData.getAuth().getImages().get(0));
									
									Bitmap bitmap = (Bitmap)map.get("bitmap");
									int w = bitmap.getWidth(); 
									int h = bitmap.getHeight(); 
									int width = MyApplication.getApplicationInstance().getDisPlay().widthPixels/2;
									int height = h*width/w;
									final LayoutParams layoutParams = (LayoutParams) identifyImgV.getLayoutParams();
									layoutParams.width = width;
									layoutParams.height = height;
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											identifyImgV.setLayoutParams(layoutParams);
											identifyImgLayout.setLayoutParams(layoutParams);
										}
									});
								}catch(Exception e){
									LogUtils.showLog("aaa");
								}
								
							
							
							}
						});
						
					}
					
					// The lvse slot follows the same steps as the required slot, using getGreen()
					// data and the lvse views.
					if(identifyData.getGreen()!=null && identifyData.getGreen().getImages()!=null 
							&& identifyData.getGreen().getImages().size()>0){

						myApplication.displayImg((String)identifyData.getGreen().getImages().get(0), lvseImgV);
						lvseIdentifyImgLayout.setVisibility(View.VISIBLE);
						addLvseImgV.setVisibility(View.GONE);
						lvseIdentifyUrl = (String)identifyData.getGreen().getImages().get(0);
						
						ThreadUtils.newThread(new Runnable() {
							
							@Override
							public void run() { 
								try{
									Map<String, Object> map = HttpDownloader.Instance().getResizeBitmapSize((String)identifyData.getGreen().getImages().get(0));
									Bitmap bitmap = (Bitmap)map.get("bitmap");
									int w = bitmap.getWidth(); 
									int h = bitmap.getHeight(); 
									int width = MyApplication.getApplicationInstance().getDisPlay().widthPixels/2;
									int height = h*width/w;
									final LayoutParams layoutParams = (LayoutParams) identifyImgV.getLayoutParams();
									layoutParams.width = width;
									layoutParams.height = height;
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											lvseImgV.setLayoutParams(layoutParams);
											lvseIdentifyImgLayout.setLayoutParams(layoutParams);
										}
									});
								}catch(Exception e){
									LogUtils.showLog("aaa");
								}
								
							
							
							}
						});
						
					}
					
					
					// The youji slot follows the same steps, using getOrganic() data; an exception
					// while sizing is ignored without a log line.
					if(identifyData.getOrganic()!=null && identifyData.getOrganic().getImages()!=null 
							&& identifyData.getOrganic().getImages().size()>0){

						myApplication.displayImg((String)identifyData.getOrganic().getImages().get(0), youjiImgV);
						youjiIdentifyImgLayout.setVisibility(View.VISIBLE);
						addYoujiImgV.setVisibility(View.GONE);
						youjiIdentifyUrl = (String)identifyData.getOrganic().getImages().get(0);
						
						ThreadUtils.newThread(new Runnable() {
							
							@Override
							public void run() {
								try{
									Map<String, Object> map = HttpDownloader.Instance().getResizeBitmapSize((String)identifyData.getOrganic().getImages().get(0));
									Bitmap bitmap = (Bitmap)map.get("bitmap");
									int w = bitmap.getWidth(); 
									int h = bitmap.getHeight(); 
									int width = MyApplication.getApplicationInstance().getDisPlay().widthPixels/2;
									int height = h*width/w;
									final LayoutParams layoutParams = (LayoutParams) identifyImgV.getLayoutParams();
									layoutParams.width = width;
									layoutParams.height = height;
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											youjiImgV.setLayoutParams(layoutParams);
											youjiIdentifyImgLayout.setLayoutParams(layoutParams);
										}
									});
								}catch(Exception e){
									}
							
							
							}
						});
						
					}
					
					
					// The wuhai slot follows the same steps, using getHarmless() data and the
					// wuhai views.
					if(identifyData.getHarmless()!=null && identifyData.getHarmless().getImages()!=null 
							&& identifyData.getHarmless().getImages().size()>0){

						myApplication.displayImg((String)identifyData.getHarmless().getImages().get(0), wuhaiImgV);
						wuhaiIdentifyImgLayout.setVisibility(View.VISIBLE);
						addWuhaiImgV.setVisibility(View.GONE);
						wuhaiIdentifyUrl = (String)identifyData.getHarmless().getImages().get(0);
						
						ThreadUtils.newThread(new Runnable() {
							
							@Override
							public void run() {
								try{
									Map<String, Object> map = HttpDownloader.Instance().getResizeBitmapSize((String)identifyData.getHarmless().getImages().get(0));
									Bitmap bitmap = (Bitmap)map.get("bitmap");
									int w = bitmap.getWidth(); 
									int h = bitmap.getHeight(); 
									int width = MyApplication.getApplicationInstance().getDisPlay().widthPixels/2;
									int height = h*width/w;
									final LayoutParams layoutParams = (LayoutParams) identifyImgV.getLayoutParams();
									layoutParams.width = width;
									layoutParams.height = height;
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											wuhaiImgV.setLayoutParams(layoutParams);
											wuhaiIdentifyImgLayout.setLayoutParams(layoutParams);
										}
									});
								}catch(Exception e){
									LogUtils.showLog("aaa");
								}
								
							
							
							}
						});
						
					}
					
					// The geo slot follows the same steps, using getGeoind() data and the geo
					// views.
					if(identifyData.getGeoind()!=null && identifyData.getGeoind().getImages()!=null 
							&& identifyData.getGeoind().getImages().size()>0){

						myApplication.displayImg((String)identifyData.getGeoind().getImages().get(0), geoImgV);
						geoIdentifyImgLayout.setVisibility(View.VISIBLE);
						addGeoImgV.setVisibility(View.GONE);
						geoIdentifyUrl = (String)identifyData.getGeoind().getImages().get(0);
						
						ThreadUtils.newThread(new Runnable() {
							
							@Override
							public void run() {
								try{
									Map<String, Object> map = HttpDownloader.Instance().getResizeBitmapSize((String)identifyData.getGeoind().getImages().get(0));
									Bitmap bitmap = (Bitmap)map.get("bitmap");
									int w = bitmap.getWidth(); 
									int h = bitmap.getHeight(); 
									int width = MyApplication.getApplicationInstance().getDisPlay().widthPixels/2;
									int height = h*width/w;
									final LayoutParams layoutParams = (LayoutParams) identifyImgV.getLayoutParams();
									layoutParams.width = width;
									layoutParams.height = height;
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											geoImgV.setLayoutParams(layoutParams);
											geoIdentifyImgLayout.setLayoutParams(layoutParams);
										}
									});
								}catch(Exception e){
									LogUtils.showLog("aaa");
								}
								
							
							
							}
						});
						
					}
					//绿色认证状态判断
					String lvseStatus = identifyData.getGreen()!=null ? identifyData.getGreen().getStatus() : null;
					// Maps the status code to its label. Only FAILD also shows the server's audit
					// note in the cause text, which otherwise stays at its layout visibility. For
					// this slot, a missing group or a null status shows the same text as NONE.
					if(lvseStatus!=null){
						if(lvseStatus.equals(NONE)){
							lvseIdentifyStatusText.setText("未认证");
						}else if(lvseStatus.equals(APPLYING)){
							lvseIdentifyStatusText.setText("认证中");
						}else if(lvseStatus.equals(PASSED)){
							lvseIdentifyStatusText.setText("认证通过");
						}else if(lvseStatus.equals(FAILD)){
							lvseIdentifyStatusText.setText("认证失败");
							lvseIdentifyCauseText.setText(identifyData.getGreen().getAuditNote());
							lvseIdentifyCauseText.setVisibility(View.VISIBLE);
						}
					}else{
						lvseIdentifyStatusText.setText("未认证");			
					}
					
					//有机认证状态判断
					String youJiStatus = identifyData.getOrganic()!=null ? identifyData.getOrganic().getStatus() : null;
					// Same mapping for the youji slot, including the NONE text when the group or
					// its status is null.
					if(youJiStatus!=null){
						if(youJiStatus.equals(NONE)){
							youjiIdentifyStatusText.setText("未认证");
						}else if(youJiStatus.equals(APPLYING)){
							youjiIdentifyStatusText.setText("认证中");
						}else if(youJiStatus.equals(PASSED)){
							youjiIdentifyStatusText.setText("认证通过");
						}else if(youJiStatus.equals(FAILD)){
							youjiIdentifyStatusText.setText("认证失败");
							youjiIdentifyCauseText.setText(identifyData.getOrganic().getAuditNote());
							youjiIdentifyCauseText.setVisibility(View.VISIBLE);
							
						}
					}else{
						youjiIdentifyStatusText.setText("未认证");			
					}
					//无公害认证状态判断
					String wuHaiStatus = identifyData.getHarmless()!=null ? identifyData.getHarmless().getStatus() : null;
					// Same mapping for the wuhai slot, including the NONE text when the group or
					// its status is null.
					if(wuHaiStatus!=null){
						if(wuHaiStatus.equals(NONE)){
							wuhaiIdentifyStatusText.setText("未认证");
						}else if(wuHaiStatus.equals(APPLYING)){
							wuhaiIdentifyStatusText.setText("认证中");
						}else if(wuHaiStatus.equals(PASSED)){
							wuhaiIdentifyStatusText.setText("认证通过");
						}else if(wuHaiStatus.equals(FAILD)){
							wuhaiIdentifyStatusText.setText("认证失败");
							wuhaiIdentifyCauseText.setText(identifyData.getHarmless().getAuditNote());
							wuhaiIdentifyCauseText.setVisibility(View.VISIBLE);
						}
					}else{
						wuhaiIdentifyStatusText.setText("未认证");			
					}
					//地理标志认证状态判断
					String geoStatus = identifyData.getGeoind()!=null ? identifyData.getGeoind().getStatus() : null;
					// Same mapping for the geo slot, except that a null group or status has no
					// else branch, so the status text keeps whatever the layout defines.
					if(geoStatus!=null){
						if(geoStatus.equals(NONE)){
							geoIdentifyStatusText.setText("未认证");
						}else if(geoStatus.equals(APPLYING)){
							geoIdentifyStatusText.setText("认证中");
						}else if(geoStatus.equals(PASSED)){
							geoIdentifyStatusText.setText("认证通过");
						}else if(geoStatus.equals(FAILD)){
							geoIdentifyStatusText.setText("认证失败");
							geoIdentifyCauseText.setText(identifyData.getGeoind().getAuditNote());
							geoIdentifyCauseText.setVisibility(View.VISIBLE);
						}
					}
					
					//营业执照认证状态判断
					String identifyStatus = identifyData.getAuth()!=null ? identifyData.getAuth().getStatus() : null;
					// The required slot follows the geo pattern: a null status leaves the text
					// unchanged.
					if(identifyStatus!=null){
						if(identifyStatus.equals(NONE)){
							identifyStatusText.setText("未认证");
						}else if(identifyStatus.equals(APPLYING)){
							identifyStatusText.setText("认证中");
						}else if(identifyStatus.equals(PASSED)){
							identifyStatusText.setText("认证通过");
						}else if(identifyStatus.equals(FAILD)){
							identifyStatusText.setText("认证失败");
							identifyCauseText.setText(identifyData.getAuth().getAuditNote());
							identifyCauseText.setVisibility(View.VISIBLE);
							
						}
					}
					// The loading and no-net layouts are hidden only after every field is filled.
					// This also clears a no-net layout left from an earlier failed attempt.
					loaddingLayout.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.GONE);
					
				}else if(what == 1){
					// Message 1: the retry layout goes up and loading is hidden; showSuggestLayout
					// arms the tap that reloads.
					showSuggestLayout();
					loaddingLayout.setVisibility(View.GONE);
				}else if(what == 2){
					// Message 2: the server accepted the application, so the screen closes after
					// the toast.
					progressDialog.dismiss();
					ToastUtils.showToast(ShopIdentify.this, "提交成功");
					ShopIdentify.this.finish();
					
				}else if(what == 3){
					progressDialog.dismiss();
					ToastUtils.showToast(ShopIdentify.this, "提交失败");
				}else if(what == 4){
					progressDialog.dismiss();
					ToastUtils.showToast(ShopIdentify.this, "图片上传失败");
					if(witchAdd.equals(IDENTIFY)){
						identifyImgLayout.setVisibility(View.GONE);
						addIdentifyImgV.setVisibility(View.VISIBLE);
						identifyUrl = null;
						
					}else if(witchAdd.equals(YOUJI)){
						youjiIdentifyImgLayout.setVisibility(View.GONE);
						addYoujiImgV.setVisibility(View.VISIBLE);
						youjiIdentifyUrl = null;
						
					}else if(witchAdd.equals(LVSE)){
						lvseIdentifyImgLayout.setVisibility(View.GONE);
						addLvseImgV.setVisibility(View.VISIBLE);
						lvseIdentifyUrl = null;
						
					}else if(witchAdd.equals(WUHAI)){
						wuhaiIdentifyImgLayout.setVisibility(View.GONE);
						addWuhaiImgV.setVisibility(View.VISIBLE);
						wuhaiIdentifyUrl = null;
						
					}else if(witchAdd.equals(DILIBIAOZHI)){
						geoIdentifyImgLayout.setVisibility(View.GONE);
						addGeoImgV.setVisibility(View.VISIBLE);
						geoIdentifyUrl = null;
					}
				}else if(what == 5){
					progressDialog.dismiss();
					
				}
			}
			
		};
		// One listener serves all 22 views; OnButtonClick tells them apart by reference.
		OnButtonClick ochl = new OnButtonClick();
		backBt.setOnClickListener(ochl);
		identifyLayout.setOnClickListener(ochl);
		youjiIdentifyLayout.setOnClickListener(ochl);
		lvseIdentifyLayout.setOnClickListener(ochl);
		wuhaiIdentifyLayout.setOnClickListener(ochl);
		geoIdentifyLayout.setOnClickListener(ochl);
		addIdentifyImgV.setOnClickListener(ochl);
		addYoujiImgV.setOnClickListener(ochl);
		addLvseImgV.setOnClickListener(ochl);
		addWuhaiImgV.setOnClickListener(ochl);
		addGeoImgV.setOnClickListener(ochl);
		identifyImgV.setOnClickListener(ochl);
		youjiImgV.setOnClickListener(ochl);
		lvseImgV.setOnClickListener(ochl);
		wuhaiImgV.setOnClickListener(ochl);
		geoImgV.setOnClickListener(ochl);
		delIdentifyImgV.setOnClickListener(ochl);
		delYoujiImgV.setOnClickListener(ochl);
		delLvseImgV.setOnClickListener(ochl);
		delWuhaiImgV.setOnClickListener(ochl);
		delGeoImgV.setOnClickListener(ochl);
		submitBt.setOnClickListener(ochl);
	}
	
	/**
	 * Dispatches on identity comparison with the view fields. Each field is a distinct view, so at
	 * most one branch runs per click.
	 */
	class OnButtonClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(v == backBt){
				ShopIdentify.this.finish();
				ShopIdentify.this.overridePendingTransition(R.anim.comm_scale_in,R.anim.comm_slide_out_to_right);
			}else if(v == identifyLayout){
				// Header rows toggle their detail panel. Only GONE counts as collapsed, so a panel
				// that is INVISIBLE is treated as open and set to GONE. The arrow drawable is
				// swapped to match.
				if(identifyDetailLayout.getVisibility() == View.GONE){
					identifyDetailLayout.setVisibility(View.VISIBLE);
					identifyArray.setBackgroundResource(R.drawable.shop_identify_down_array);
				}else{
					identifyDetailLayout.setVisibility(View.GONE);
					identifyArray.setBackgroundResource(R.drawable.shop_identify_right_array);
				}
			}else if(v == youjiIdentifyLayout){
				if(youjiIdentifyDetailLayout.getVisibility() == View.GONE){
					youjiIdentifyDetailLayout.setVisibility(View.VISIBLE);
					youjiArray.setBackgroundResource(R.drawable.shop_identify_down_array);
				}else{
					youjiIdentifyDetailLayout.setVisibility(View.GONE);
					youjiArray.setBackgroundResource(R.drawable.shop_identify_right_array);
				}
			}else if(v == lvseIdentifyLayout){
				if(lvseIdentifyDetailLayout.getVisibility() == View.GONE){
					lvseIdentifyDetailLayout.setVisibility(View.VISIBLE);
					lvseArray.setBackgroundResource(R.drawable.shop_identify_down_array);
				}else{
					lvseIdentifyDetailLayout.setVisibility(View.GONE);
					lvseArray.setBackgroundResource(R.drawable.shop_identify_right_array);
				}
			}else if(v == wuhaiIdentifyLayout){
				if(wuhaiIdentifyDetailLayout.getVisibility() == View.GONE){
					wuhaiIdentifyDetailLayout.setVisibility(View.VISIBLE);
					wuhaiArray.setBackgroundResource(R.drawable.shop_identify_down_array);
				}else{
					wuhaiIdentifyDetailLayout.setVisibility(View.GONE);
					wuhaiArray.setBackgroundResource(R.drawable.shop_identify_right_array);
				}
			}else if(v == geoIdentifyLayout){
				if(geoIdentifyDetailLayout.getVisibility() == View.GONE){
					geoIdentifyDetailLayout.setVisibility(View.VISIBLE);
					geoArray.setBackgroundResource(R.drawable.shop_identify_down_array);
				}else{
					geoIdentifyDetailLayout.setVisibility(View.GONE);
					geoArray.setBackgroundResource(R.drawable.shop_identify_right_array);
				}
			}else if(v == addIdentifyImgV){
				// The slot is recorded before the chooser opens, so the picture that comes back
				// later is routed to this slot.
				witchAdd = IDENTIFY;
				showCameraPopwindow();
			}else if(v == addYoujiImgV){
				witchAdd = YOUJI;
				showCameraPopwindow();
			}else if(v == addLvseImgV){
				witchAdd = LVSE;
				showCameraPopwindow();
			}else if(v == addWuhaiImgV){
				witchAdd = WUHAI;
				showCameraPopwindow();
			}else if(v == addGeoImgV){
				witchAdd = DILIBIAOZHI;
				showCameraPopwindow();
			}else if(v == identifyImgV){
				// isNotFastClick guards against double launches. The viewer receives a one-element
				// list holding the slot's current URL field, whatever it holds at tap time.
				if(Common.getInstance().isNotFastClick()){
					Intent intent = new Intent(ShopIdentify.this,PhotoActivity.class);
					ArrayList<String> list = new ArrayList<String>();
					list.add(identifyUrl);
					intent.putStringArrayListExtra("imgList", list);
					ShopIdentify.this.startActivity(intent);
					ShopIdentify.this.overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
				}
			}else if(v == youjiImgV){
				if(Common.getInstance().isNotFastClick()){
					Intent intent = new Intent(ShopIdentify.this,PhotoActivity.class);
					ArrayList<String> list = new ArrayList<String>();
					list.add(youjiIdentifyUrl);
					intent.putStringArrayListExtra("imgList", list);
					ShopIdentify.this.startActivity(intent);
					ShopIdentify.this.overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
				}
			}else if(v == lvseImgV){
				if(Common.getInstance().isNotFastClick()){
					Intent intent = new Intent(ShopIdentify.this,PhotoActivity.class);
					ArrayList<String> list = new ArrayList<String>();
					list.add(lvseIdentifyUrl);
					intent.putStringArrayListExtra("imgList", list);
					ShopIdentify.this.startActivity(intent);
					ShopIdentify.this.overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
				}
			}else if(v == wuhaiImgV){
				if(Common.getInstance().isNotFastClick()){
					Intent intent = new Intent(ShopIdentify.this,PhotoActivity.class);
					ArrayList<String> list = new ArrayList<String>();
					list.add(wuhaiIdentifyUrl);
					intent.putStringArrayListExtra("imgList", list);
					ShopIdentify.this.startActivity(intent);
					ShopIdentify.this.overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
				}
			}else if(v == geoImgV){
				if(Common.getInstance().isNotFastClick()){
					Intent intent = new Intent(ShopIdentify.this,PhotoActivity.class);
					ArrayList<String> list = new ArrayList<String>();
					list.add(geoIdentifyUrl);
					intent.putStringArrayListExtra("imgList", list);
					ShopIdentify.this.startActivity(intent);
					ShopIdentify.this.overridePendingTransition(R.anim.comm_slide_in_from_right,R.anim.comm_scale_out);
				}
			}else if(v == delIdentifyImgV){
				// Deleting is local only: the server is not told, but the next submit leaves the
				// slot out because its URL is null.
				identifyImgLayout.setVisibility(View.GONE);
				addIdentifyImgV.setVisibility(View.VISIBLE);
				identifyUrl = null;
			}else if(v == delYoujiImgV){
				youjiIdentifyImgLayout.setVisibility(View.GONE);
				addYoujiImgV.setVisibility(View.VISIBLE);
				youjiIdentifyUrl = null;
			}else if(v == delLvseImgV){
				lvseIdentifyImgLayout.setVisibility(View.GONE);
				addLvseImgV.setVisibility(View.VISIBLE);
				lvseIdentifyUrl = null;
			}else if(v == delWuhaiImgV){
				wuhaiIdentifyImgLayout.setVisibility(View.GONE);
				addWuhaiImgV.setVisibility(View.VISIBLE);
				wuhaiIdentifyUrl = null;
			}else if(v == delGeoImgV){
				geoIdentifyImgLayout.setVisibility(View.GONE);
				addGeoImgV.setVisibility(View.VISIBLE);
				geoIdentifyUrl = null;
			}else if(v == submitBt){
				// Submit needs a non-empty name (spaces count as text) and a required-slot URL.
				// Only then does the dialog show and the POST start on a worker thread.
				if(realName.getText().toString().isEmpty()){
					ToastUtils.showToast(ShopIdentify.this, "请填写真实姓名");
				}else if(identifyUrl == null){
					ToastUtils.showToast(ShopIdentify.this, "请选择营业执照图片");
				}else{
					progressDialog.setMessage("正在提交认证，请稍候...");
					progressDialog.show() ;
					ThreadUtils.newThread(new UploadRunnable());
				}
			}
		
		}
		
	}
	
	/**
	 * 显示拍照或者本地图片框
	 */
	public void showCameraPopwindow(){
		// Builds a bottom sheet from an AlertDialog. The custom view is set after show() so it
		// replaces the content the dialog installs when first shown. The width is then forced to
		// the full screen width and the window is pinned to the bottom.
		AlertDialog.Builder builder = new AlertDialog.Builder(ShopIdentify.this);
		 LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.item_popupwindows, null);
		final Dialog dialog = builder.create();
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setContentView(view);
		window.getAttributes().width = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
		window.setGravity(Gravity.BOTTOM);
				
		Button camaraBt = (Button)view.findViewById(R.id.item_popupwindows_camera);
		Button photoBt = (Button)view.findViewById(R.id.item_popupwindows_Photo);
		Button cancel = (Button)view.findViewById(R.id.item_popupwindows_cancel);

		
		// The capture intent carries no output location, so the camera returns only a small bitmap
		// in the "data" extra. onActivityResult handles it under request code 0.
		camaraBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		        startActivityForResult(intent, 0);
				dialog.dismiss();
			}
		});
		// No result is requested here. The "shop_identify" marker is set on the shared Common
		// instance before the chooser starts, and onNewIntent is the method that reads a "paths"
		// extra into the slot.
		photoBt.setOnClickListener(new  OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopIdentify.this,ChoosePhotosActivity.class);
				Common.getInstance().setWhere("shop_identify");
				ShopIdentify.this.startActivity(intent);
				dialog.dismiss();
				
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Hides the keyboard from the name field so it does not cover the sheet.
		SoftKeyboardUtils.hideSoftKeyBoard(realName, this);
		
	}
	
	
	/**
	 * Runs on a worker thread and builds a body such as {"name":"A","images":[u1],"geoind":[u2]}
	 * when only the required and geo slots hold URLs. Optional slots with a null URL are left out
	 * entirely. The map is a HashMap, so the key order in the JSON is not fixed.
	 */
	class UploadRunnable implements Runnable{

		@Override
		public void run() {
			// The same URL is used for the GET in LoadDataRunnable and for this POST.
			String url = MessageFormat.format("https://api.shop.example/1.1/shops/{0}/apply", sp.getValue("shop_id"));
			
			String content = "";
			Map<String, Object> postData = new HashMap<String, Object>();
			postData.put("name", realName.getText().toString());
			
			ArrayList<String> images = new ArrayList<String>();
			images.add(identifyUrl);
			postData.put("images", images);
			
			if(lvseIdentifyUrl!=null){
				ArrayList<String> lviImg = new ArrayList<String>();
				lviImg.add(lvseIdentifyUrl);
				postData.put("green", lviImg);
				
			}
			if(youjiIdentifyUrl!=null){
				ArrayList<String> youjiImg = new ArrayList<String>();
				youjiImg.add(youjiIdentifyUrl);
				postData.put("organic", youjiImg);
				
			}
			
			if(wuhaiIdentifyUrl!=null){
				ArrayList<String> wuhaiImg = new ArrayList<String>();
				wuhaiImg.add(wuhaiIdentifyUrl);
				postData.put("harmless", wuhaiImg);
				
			}
			
			if(geoIdentifyUrl!=null){
				ArrayList<String> geoImg = new ArrayList<String>();
				geoImg.add(geoIdentifyUrl);
				postData.put("geoind", geoImg);			
			}
			content = gson.toJson(postData);
			
			
			RestResult result = HttpDownloader.Instance().httpClientPost(url, content, ShopIdentify.this);
			// Success is tested on the decimal text of the code, so 200, 201 and 204 all count. A
			// 400 only closes the dialog, with no toast, and the screen stays open. Any other code
			// sends message 3.
			if((result.getCode()+"").startsWith("2")){
				handler.sendEmptyMessage(2);
			}else if(result.getCode() == 400){

				ShopIdentify.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
			}else{
				handler.sendEmptyMessage(3);
			}	
		}
	}
	
	/**
	 * Only an exact 200 with a non-null body that Gson turns into an object sends message 0. Any
	 * other status, a null body, a null parse result or any exception (including a JSON syntax
	 * error) sends message 1.
	 */
	class LoadDataRunnable implements Runnable{

		@Override
		public void run() {
			try {
				String url = MessageFormat.format("https://api.shop.example/1.1/shops/{0}/apply", sp.getValue("shop_id"));				
				RestResult restResult = HttpDownloader.Instance().httpGet(url);
				if(restResult.getCode() == 200){
					String json = restResult.getBody();
					if(json!=null){
						identifyData = gson.fromJson(json, IdentifyData.class);
						if(identifyData!=null){
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(1);
						}
					}else{
						handler.sendEmptyMessage(1);
					}

				}else{
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
	
		}
	}
	
	/**
	 * Shows the retry layout and sets its tap handler; a later failure sets the handler again,
	 * replacing it. Without a connection the tap only toasts. Otherwise it shows loading and
	 * reruns LoadDataRunnable, and the retry layout stays up until message 0 hides it.
	 */
	final void showSuggestLayout(){
		noNetLayout.setVisibility(View.VISIBLE);
		noNetLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetUtils.isHttpConnected(ShopIdentify.this)){
					ToastUtils.showToast(ShopIdentify.this, "请检查网络连接");
					return;
				}
				loaddingLayout.setVisibility(View.VISIBLE);
				ThreadUtils.newThread(new LoadDataRunnable());
				
			}
		});
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try{
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				ArrayList<String> paths = (ArrayList<String>)bundle.getSerializable("paths"); 
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(paths.get(0), options);
				
				int w = bitmap.getWidth(); 
				int h = bitmap.getHeight(); 
				int width = MyApplication.getApplicationInstance().getDisPlay().widthPixels/2;
				int height = h*width/w;
				// Sized by the same half-screen rule as the loaded previews. In each branch below,
				// the preview, its container and the add icon change before the upload starts.
				LayoutParams layoutParams = (LayoutParams) identifyImgV.getLayoutParams();
				layoutParams.width = width;
				layoutParams.height = height;
				//取第一张图片
				if(witchAdd.equals(IDENTIFY)){
					identifyImgV.setImageBitmap(bitmap);
					identifyImgV.setLayoutParams(layoutParams);
					identifyImgLayout.setLayoutParams(layoutParams);
					identifyImgLayout.setVisibility(View.VISIBLE);
					addIdentifyImgV.setVisibility(View.GONE);
					
					progressDialog.setMessage("正在上传营业执照图片，请稍候...");
					progressDialog.show() ;
					ThreadUtils.newThread(new UploadImageRunnable(paths.get(0)));
					
				}else if(witchAdd.equals(YOUJI)){
					youjiImgV.setImageBitmap(bitmap);
					youjiImgV.setLayoutParams(layoutParams);
					youjiIdentifyImgLayout.setLayoutParams(layoutParams);
					youjiIdentifyImgLayout.setVisibility(View.VISIBLE);
					addYoujiImgV.setVisibility(View.GONE);

					progressDialog.setMessage("正在上传有机认证图片，请稍候...");
					progressDialog.show() ;
					ThreadUtils.newThread(new UploadImageRunnable(paths.get(0)));
					
					
				
					
				}else if(witchAdd.equals(LVSE)){
					lvseImgV.setImageBitmap(bitmap);
					lvseImgV.setLayoutParams(layoutParams);
					lvseIdentifyImgLayout.setLayoutParams(layoutParams);
					lvseIdentifyImgLayout.setVisibility(View.VISIBLE);
					addLvseImgV.setVisibility(View.GONE);
					
					progressDialog.setMessage("正在上传绿色认证图片，请稍候...");
					progressDialog.show() ;
					ThreadUtils.newThread(new UploadImageRunnable(paths.get(0)));
					
				
					
					
				}else if(witchAdd.equals(WUHAI)){
					wuhaiImgV.setImageBitmap(bitmap);
					wuhaiImgV.setLayoutParams(layoutParams);
					wuhaiIdentifyImgLayout.setLayoutParams(layoutParams);
					wuhaiIdentifyImgLayout.setVisibility(View.VISIBLE);
					addWuhaiImgV.setVisibility(View.GONE);
					
					progressDialog.setMessage("正在上传无公害认证图片，请稍候...");
					progressDialog.show() ;
					ThreadUtils.newThread(new UploadImageRunnable(paths.get(0)));

				}else if(witchAdd.equals(DILIBIAOZHI)){
					geoImgV.setImageBitmap(bitmap);
					geoImgV.setLayoutParams(layoutParams);
					geoIdentifyImgLayout.setLayoutParams(layoutParams);
					geoIdentifyImgLayout.setVisibility(View.VISIBLE);
					addGeoImgV.setVisibility(View.GONE);
				
					progressDialog.setMessage("正在上传地理标志认证图片，请稍候...");
					progressDialog.show() ;
					ThreadUtils.newThread(new UploadImageRunnable(paths.get(0)));
				}
			}
		}catch(Exception e){
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//resultCode == RESULT_CANCELED 判断是照相还是取消了
        if(requestCode == 0  && resultCode != RESULT_CANCELED) 
        {  
        	if( resultCode==RESULT_OK )
        	{	//如果返回的状态是确定
        		try{
        			// The thumbnail is written out as a quality-100 JPEG so there is a file path
        			// to upload, then decoded back from that file for the preview. The name comes
        			// from the current time in milliseconds.
        			Bundle bundle = data.getExtras(); 
    	            //获取相机返回的数据，并转换为Bitmap图片格式  
    	            Bitmap bitmap = (Bitmap)bundle.get("data"); 
    	            FileUtils fileUtils = new FileUtils();
    	            File photoFile = new File(fileUtils.getCameraImgDir(),String.valueOf(System.currentTimeMillis())+".jpg");
    	            FileOutputStream fout = new FileOutputStream(photoFile);
    	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
    	            fout.close();
    	            
    	            bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
    	            
    	            int w = bitmap.getWidth(); 
    				int h = bitmap.getHeight(); 
    				int width = MyApplication.getApplicationInstance().getDisPlay().widthPixels/2;
    				int height = h*width/w;
    				// Same half-screen sizing. In the branches below only the ImageView gets the
    				// new size, not its container.
    				LayoutParams layoutParams = (LayoutParams) identifyImgV.getLayoutParams();
    				layoutParams.width = width;
    				layoutParams.height = height;
    	            
    	            if(witchAdd.equals(IDENTIFY)){
    	            	identifyImgV.setImageBitmap(bitmap);
    	            	identifyImgV.setLayoutParams(layoutParams);
    	            	identifyImgLayout.setVisibility(View.VISIBLE);
    	            	addIdentifyImgV.setVisibility(View.GONE);
    	            	
    	            	progressDialog.setMessage("正在上传营业执照，请稍候...");
    	       	    	progressDialog.show();
    	       	    	ThreadUtils.newThread(new UploadImageRunnable(photoFile.getAbsolutePath()));
   
    	            	
    	            }else if(witchAdd.equals(YOUJI)){
    	            	youjiImgV.setImageBitmap(bitmap);
    	            	youjiImgV.setLayoutParams(layoutParams);
    	            	youjiIdentifyImgLayout.setVisibility(View.VISIBLE);
    	            	addYoujiImgV.setVisibility(View.GONE);
    	            	
    	            	progressDialog.setMessage("正在上传有机认证图片，请稍候...");
    	       	    	progressDialog.show();
    	       	    	ThreadUtils.newThread(new UploadImageRunnable(photoFile.getAbsolutePath()));

    	            	
    	            }else if(witchAdd.equals(LVSE)){
    	            	lvseImgV.setImageBitmap(bitmap);
    	            	lvseImgV.setLayoutParams(layoutParams);
    	            	lvseIdentifyImgLayout.setVisibility(View.VISIBLE);
    	            	addLvseImgV.setVisibility(View.GONE);
    	            	
    	            	progressDialog.setMessage("正在上传绿色认证图片，请稍候...");
    	       	    	progressDialog.show();
    	       	    	
    	       	    	ThreadUtils.newThread(new UploadImageRunnable(photoFile.getAbsolutePath()));

    	            	
    	            }else if(witchAdd.equals(WUHAI)){
    	            	wuhaiImgV.setImageBitmap(bitmap);
    	            	wuhaiImgV.setLayoutParams(layoutParams);
    	            	wuhaiIdentifyImgLayout.setVisibility(View.VISIBLE);
    	            	addWuhaiImgV.setVisibility(View.GONE);
    	            	
    	            	progressDialog.setMessage("正在上传无公害认证图片，请稍候...");
    	       	    	progressDialog.show();
    	       	    	ThreadUtils.newThread(new UploadImageRunnable(photoFile.getAbsolutePath()));

    	            	
    	            }else if(witchAdd.equals(DILIBIAOZHI)){
    	            	geoImgV.setImageBitmap(bitmap);
    	            	geoImgV.setLayoutParams(layoutParams);
    	            	geoIdentifyImgLayout.setVisibility(View.VISIBLE);
    	            	addGeoImgV.setVisibility(View.GONE);
    	            	
    	            	
    	            	progressDialog.setMessage("正在上传地理标志认证图片，请稍候...");
    	       	    	progressDialog.show();
    	       	    	ThreadUtils.newThread(new UploadImageRunnable(photoFile.getAbsolutePath()));

    	            }
        		}catch(Exception e){}

            
        	}             
        }

	}
	
	/**
	 * Uploads one local file path and, on success, stores the returned URL in the slot named by
	 * witchAdd at completion time. Message 5 is sent on success and message 4 on every failure
	 * path.
	 */
	class UploadImageRunnable implements Runnable{
		ArrayList<String> imgUrlList = null;
		public UploadImageRunnable(String imgUrl){
			imgUrlList = new ArrayList<String>();
			imgUrlList.add(imgUrl);
		}
		@Override
		public void run() {
			RestResult result = HttpDownloader.Instance().httpPostUploadFiles(imgUrlList, ShopIdentify.this);
			// Upload success needs both a 2xx status and a "0" code in the body. Using "0".equals
			// also covers a null code, and only the first returned URL is used.
			if(result!=null && (result.getCode()+"").startsWith("2")){
				UploadUrl retUrl = gson.fromJson(result.getBody(), UploadUrl.class);
				if(retUrl!=null && "0".equals(retUrl.getCode())){
					if(witchAdd.equals(IDENTIFY)){
						identifyUrl = ((RetUrl)retUrl.getResults().get(0)).getUrl();
					}else if(witchAdd.equals(YOUJI)){
						youjiIdentifyUrl = ((RetUrl)retUrl.getResults().get(0)).getUrl();
					}else if(witchAdd.equals(LVSE)){
						lvseIdentifyUrl = ((RetUrl)retUrl.getResults().get(0)).getUrl();
					}else if(witchAdd.equals(WUHAI)){
						wuhaiIdentifyUrl = ((RetUrl)retUrl.getResults().get(0)).getUrl();
					}else if(witchAdd.equals(DILIBIAOZHI)){
						geoIdentifyUrl = ((RetUrl)retUrl.getResults().get(0)).getUrl();
					}
					handler.sendEmptyMessage(5);
				}else{
					handler.sendEmptyMessage(4);
				}
			}else if(result != null && result.getCode() == 400){
				// On a 400 the dialog is closed through handler.post, and message 4 then also
				// reverts the slot.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
							
					}
				});
				handler.sendEmptyMessage(4);

			}else {
				// As on a 400, a null result or any other non-2xx code goes to message 4, which hides
				// the preview and clears the URL of the slot named by witchAdd.
				handler.sendEmptyMessage(4);
			}
			
		}
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back plays the same exit animation as the back button before the default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			this.overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	
}
