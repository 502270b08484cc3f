/*
 * Edits an existing post fetched by id: a worker thread downloads its JSON, and the UI thread
 * fills in a single-image cover grid, a detail grid of images and products, the title, the body
 * and a location. The user changes these through a camera or gallery popup, a product list, an
 * address picker and the text fields. Picked results come back through onActivityResult,
 * onNewIntent or an AddDongtaiEvent, and addImgv decides which grid each one lands in. On submit,
 * another worker uploads any local images, swaps the returned URLs in for them and PUTs the whole
 * post back. Workers report only through integer handler messages, and the handler always
 * dismisses the progress dialog. isOnCreate and isEdit together decide whether leaving asks for
 * confirmation.
 */
package com.pelrira.toomao;

import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects an "id" string extra in the launching intent. Registers with the EventBus in initViews
 * and unregisters in onDestroy, so product picks can be delivered to onEventMainThread while the
 * screen exists.
 */
public class DongtaiEditActivity extends BaseActivity {
	
	ImageView backBt = null;
	TextView submitBt = null;
	CustomGridView gridV1 = null;
	CustomGridView gridV2 = null;
	EditText dongtaiTitle = null;
	EditText dongtaiDesc = null;
	LinearLayout addrLayout = null;
	TextView addrText = null;
	/**
	 * Output file for camera captures, fixed once in initViews with the time in milliseconds.
	 * Every capture from either popup writes to this same path.
	 */
	String tmpPath = null;
	TextView titleText = null;

	/**
	 * Cover grid data. Every path that changes it leaves exactly one entry: either the "aaa"
	 * add-tile sentinel or a local path or remote URL. Submit and UploadData read only index 0.
	 */
	ArrayList<String> imgsListData = null;
	/**
	 * Detail grid data. Real entries come first, and the "aaa" add tile (type "") is only ever
	 * appended at the end. UploadData depends on this order when it lines up its indexes.
	 */
	ArrayList<DongtaiImgItem> imgsListData2 = null;
	DongtaiImageAdapter adapter = null;
	DongtaiImageAdapter2 adapter2 = null;
	/**
	 * "1" routes the next picked or cropped image to the cover grid and "2" routes it to the
	 * detail grid. Each popup sets it before it starts any picker.
	 */
	String addImgv = "";

	/**
	 * Location text sent as "location". While it is null, submit refuses with a toast.
	 */
	String mPlace = null;

	SharedPreferencesHelper sp = null;
	Gson gson = null;
	Handler handler = null;

	/**
	 * Remote cover URL, taken from the loaded post or from the cover upload. It is sent in the PUT
	 * and in the RefreshDongtaiList payload.
	 */
	String coverImgUrl = null;


	ProgressDialog progressDialog = null;

	/**
	 * Appended to both the GET and the PUT URL, so the same resource is read and written.
	 */
	String dongtaiId = null;
	
	/**
	 * Becomes true on any change and is never reset. When false, submit and back both just close
	 * the screen without asking.
	 */
	boolean isEdit = false;
	/**
	 * While true, the text watchers ignore changes, so text filled in by code does not count as an
	 * edit. onResume clears it after 500 ms.
	 */
	boolean isOnCreate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_dongtai_activity);
		
		// Set before initViews adds the text watchers, so text set during setup cannot mark the
		// form edited.
		isOnCreate = true;
		Bundle extras = getIntent().getExtras();
		dongtaiId = extras.getString("id");
		
		initViews();
		
		// progressDialog is created inside initViews, so this must come after that call. The
		// handler dismisses it when message 4 or 5 arrives.
		progressDialog.setMessage("正在加载数据， 请稍候...");
		progressDialog.show();
		
		ThreadUtils.newThread(new LoadDataRunnable());
	}
	
	private void initViews() {
		// Paired with unregister in onDestroy.
		EventBus.getDefault().register(this);

		backBt = (ImageView)findViewById(R.id.back);
		submitBt = (TextView)findViewById(R.id.submit);
		gridV1 = (CustomGridView)findViewById(R.id.dongtai_imgs_grid);
		gridV2 = (CustomGridView)findViewById(R.id.add_baobei_imgs_grid);
		dongtaiTitle = (EditText)findViewById(R.id.dongtai_edit);
		dongtaiDesc = (EditText)findViewById(R.id.dongtai_desc_detail);
		addrLayout = (LinearLayout)findViewById(R.id.address_layout);
		addrText = (TextView)findViewById(R.id.address_text);
		titleText = (TextView)findViewById(R.id.title_text);

		FileUtils fileUtils = new FileUtils();
		// The timestamp is taken once here, so repeated captures overwrite this one file. Crops
		// are saved to new files in onActivityResult.
		tmpPath = fileUtils.getCameraImgDir() + "/" + System.currentTimeMillis() + ".jpg";


		OnButtonClick bl = new OnButtonClick();
		backBt.setOnClickListener(bl);
		submitBt.setOnClickListener(bl);
		addrLayout.setOnClickListener(bl);
		
		imgsListData = new ArrayList<String>();
		imgsListData2 = new ArrayList<DongtaiImgItem>();

		sp = new SharedPreferencesHelper(this);
		gson = new Gson();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传动态信息，请稍候...");

		// Seeds the cover grid with the add tile. Any tap on the cover grid, even on a real image,
		// opens the cover popup.
		imgsListData.add("aaa");
		adapter = new DongtaiImageAdapter(this);
		gridV1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCameraPopwindow();
			}
		});
		gridV1.setAdapter(adapter);

		// Seeds the detail grid with its add tile. Only a tap on an item whose url is "aaa" opens
		// the detail popup, so taps on real items do nothing.
		DongtaiImgItem dongtaiImgItem = new DongtaiImgItem();
		dongtaiImgItem.setUrl("aaa");
		dongtaiImgItem.setType("");
		imgsListData2.add(dongtaiImgItem);
		adapter2 = new DongtaiImageAdapter2(this);
		gridV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (imgsListData2.get(position).getUrl().equals("aaa")) {
					showCameraPopwindow2();
				}
			}
		});
		gridV2.setAdapter(adapter2);
		
		// Created on the UI thread, so messages sent from LoadDataRunnable and UploadData run
		// here. Codes: 0 cover upload failed, 1 detail upload failed, 2 PUT succeeded, 3 PUT
		// failed, 4 post loaded, 5 load failed, 6 upload threw.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;

				if(what == 0) {
					ToastUtils.showToast(DongtaiEditActivity.this, "动态封面图上传失败");
				}else if(what == 1) {
					ToastUtils.showToast(DongtaiEditActivity.this, "添加图片到动态详情失败");
				}else if(what == 2) {
					ToastUtils.showToast(DongtaiEditActivity.this, "编辑动态成功");
					// The payload is a JSON array in the fixed order title, body, cover URL, id.
					// Any receiver has to read it by position.
					EventBus.getDefault().post(new RefreshDongtaiList(gson.toJson(new String[] { dongtaiTitle.getText().toString(), dongtaiDesc.getText().toString(), coverImgUrl, dongtaiId })));
					finish();
					overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
				}else if(what == 3) {
					ToastUtils.showToast(DongtaiEditActivity.this, "编辑动态失败");
				} else if(msg.what == 4) {
					// msg.obj is the map built by jsonParser. Only the image, title, note,
					// location and items keys are used here.
					HashMap<String, Object> data = (HashMap<String, Object>)msg.obj;
					
					String image = (String)data.get("image");
					imgsListData.clear();
					imgsListData.add(image);
					coverImgUrl = image;
					// A fresh adapter is set instead of calling notifyDataSetChanged. The new
					// adapter reads the replaced imgsListData.
					adapter = new DongtaiImageAdapter(DongtaiEditActivity.this);
					gridV1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							showCameraPopwindow();
						}
					});
					gridV1.setAdapter(adapter);
					
					String title = (String)data.get("title");
					String note = (String)data.get("note");
					dongtaiTitle.setText(title);
					dongtaiDesc.setText(note);
					
					String location = (String)data.get("location");
					// If the post has no location, mPlace ends up null, and submit stays blocked
					// until an address is picked.
					mPlace = location;
					addrText.setText(location);
					
					imgsListData2.clear();
					
					ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>)data.get("items");
					for(int i = 0; i < items.size(); i++) {
						HashMap<String, Object> temp = items.get(i);
						DongtaiImgItem item = new DongtaiImgItem();
						String type = (String)temp.get("type");
						String id = (String)temp.get("id");
						// Image items keep their url. Product items keep their id and show the
						// product's "image" as their url. Any other type is added with a null url
						// and null type.
						if(type.equals("image")) {
							item.setType("image");
							item.setUrl((String)temp.get("url"));
						}else if(type.equals("product")) {
							item.setType("product");
							item.setId(id);
							item.setUrl((String)temp.get("image"));
						}
						imgsListData2.add(item);
					}
					
					// Appended whatever the count. With nine loaded items the list reaches ten
					// entries, and both add paths then do nothing because they need fewer than
					// ten.
					DongtaiImgItem item = new DongtaiImgItem();
					item.setUrl("aaa");
					imgsListData2.add(item);
					adapter2 = new DongtaiImageAdapter2(DongtaiEditActivity.this);
					gridV2.setAdapter(adapter2);
				} else if(what == 5) {
					ToastUtils.showToast(DongtaiEditActivity.this, "获取动态数据失败");
				} else if(what == 6) {
					ToastUtils.showToast(DongtaiEditActivity.this, "您可能选择了一张不存在的图片");
				}

				// Runs after every message code, including unknown ones, so each worker outcome
				// clears the dialog.
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		};
		
		dongtaiTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only typing after the isOnCreate window marks the form edited. The body watcher
				// below applies the same rule.
				if(!isOnCreate) {
					isEdit = true;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		dongtaiDesc.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!isOnCreate) {
					isEdit = true;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		titleText.setText("编辑动态");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears the setup guard 500 ms after each resume. Text set by the load handler before
		// then does not set isEdit.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isOnCreate = false;
			}
		}, 500);
	}

	public void showCameraPopwindow() {
		// Must be set before either picker opens, because the result arrives later and reads this
		// value to pick the target grid.
		addImgv = "1";  //点击的是动态封面图组件

		AlertDialog.Builder builder = new AlertDialog.Builder(this);//创建对话框
		View layout = LayoutInflater.from(this).inflate(R.layout.item_popupwindows, null);
		final Dialog dialog = builder.create();
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);
		// The dialog is shown before the custom layout is set. Width and gravity are then applied,
		// which makes it a full-width sheet at the bottom.
		dialog.show();
		dialog.setContentView(layout);
		window.getAttributes().width = (int) MyApplication.getApplicationInstance().getDisPlay().widthPixels;
		window.setGravity(Gravity.BOTTOM);

		Button camera = (Button) layout.findViewById(R.id.item_popupwindows_camera);
		Button photo = (Button) layout.findViewById(R.id.item_popupwindows_Photo);
		Button cancle = (Button) layout.findViewById(R.id.item_popupwindows_cancel);
		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isNotFastClick acts as a debounce against a double tap starting two activities.
				if(Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to tmpPath under request code 0. onActivityResult then
					// sends that file on for cropping.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPath)));
					startActivityForResult(intent, 0);
					dialog.dismiss();
				}
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(DongtaiEditActivity.this, ChoosePhotosActivity.class);
					// onNewIntent reads the "paths" extra only when the shared where value equals
					// this tag.
					Common.getInstance().setWhere("dongtai_edit");
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					dialog.dismiss();
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}


	public void showCameraPopwindow2() {
		// Same sheet as the cover popup, but it routes results to the detail grid and adds a goods
		// button that opens the product list.
		addImgv = "2";  //点击的是动态详情图组件

		AlertDialog.Builder builder = new AlertDialog.Builder(this);//创建对话框
		View layout = LayoutInflater.from(this).inflate(R.layout.item_popupwindows2, null);
		final Dialog dialog = builder.create();
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setContentView(layout);
		window.getAttributes().width = (int) MyApplication.getApplicationInstance().getDisPlay().widthPixels;
		window.setGravity(Gravity.BOTTOM);

		Button camera = (Button) layout.findViewById(R.id.item_popupwindows_camera);
		Button photo = (Button) layout.findViewById(R.id.item_popupwindows_Photo);
		Button cancle = (Button) layout.findViewById(R.id.item_popupwindows_cancel);
		Button goods = (Button) layout.findViewById(R.id.add_goods_bt);
		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPath)));
					startActivityForResult(intent, 0);
					dialog.dismiss();
				}
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Common.getInstance().isNotFastClick()) {
					// The detail grid uses a different photo chooser than the cover grid. Both tag
					// the shared where value the same way.
					Intent intent = new Intent(DongtaiEditActivity.this, ChoosePhotosActivity2.class);
					Common.getInstance().setWhere("dongtai_edit");
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					dialog.dismiss();
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		goods.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Common.getInstance().isNotFastClick()) {
					// In this class, products are added only by onEventMainThread, which handles
					// an AddDongtaiEvent.
					Intent intent = new Intent(DongtaiEditActivity.this, ShopBaobeiActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Returns true when path equals the url of any detail item, so the same file is not added
	 * twice. For example, with "/a.jpg" already listed, adding "/a.jpg" again is skipped. An
	 * exception during the scan gives false.
	 */
	private boolean filterImgs(String path) {
		try {
			for(int i = 0; i < imgsListData2.size(); i++) {
				if(path.equals(imgsListData2.get(i).getUrl())) {
					return true;
				}
			}
		} catch (Exception e) {}
		
		return false;
	}

	/**
	 * Request 0 is the camera capture written to tmpPath, which is then passed on for cropping
	 * unless the capture was cancelled.
	 * Request 102 is the cropped result, which arrives as a "data" bitmap and is saved as a new
	 * JPEG. addImgv decides which grid receives it.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			if(requestCode == 0 && resultCode != RESULT_CANCELED) {
				Common.getInstance().startPhotoZoom(Uri.fromFile(new File(tmpPath)), this);
			}else if(requestCode == 102) {
				// An abandoned crop changes nothing.
				if (resultCode == RESULT_CANCELED) {
					return;
				}
				if (intent.getExtras() != null) {
					Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
					FileUtils fileUtils = new FileUtils();
					// Each crop gets its own timestamped file, so an earlier crop already in a
					// grid is not overwritten by the next one.
					File cameraImg = new File(fileUtils.getCameraImgDir() + "/" + System.currentTimeMillis() + ".jpg");
					FileOutputStream fos = new FileOutputStream(cameraImg);

					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();

					// A cover crop replaces the single cover entry. A detail crop goes through
					// initDongtaiImgs, which dedupes and caps the list.
					if(addImgv.equals("1")) {
						imgsListData.clear();
						imgsListData.add(cameraImg.getAbsolutePath());
						adapter = new DongtaiImageAdapter(this);
						gridV1.setAdapter(adapter);
					}else if(addImgv.equals("2")) {
						ArrayList<String> list = new ArrayList<String>();
						list.add(cameraImg.getAbsolutePath());

						initDongtaiImgs(list);
					}
				}
			}
			// Reached for every result except a cancelled crop, including a cancelled camera
			// capture, so those still mark the form edited.
			isEdit = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Every new intent counts as an edit, whether or not the where value matches below.
		isEdit = true;
		String where = Common.getInstance().getWhere();
		if(where != null && where.equals("dongtai_addr")) {
			// Clearing the tag stops a later unrelated new intent from applying the address again.
			Common.getInstance().setWhere(null);

			String province = Common.getInstance().getProvince();
			// Three ways of building the location. The first group uses the province alone. The
			// second group uses the province plus the area, unless one of them contains the other.
			// All others use the province, then the city unless it overlaps the province, then the
			// area unless it overlaps the city. For example, province P, city C, area A gives
			// "PCA", and a city equal to P gives "PA".
			if(province.contains("澳门") || province.contains("香港") || province.contains("台湾")) {
				addrText.setText(province);
				mPlace = province;
			}else if(province.contains("上海") || province.contains("重庆") || province.contains("天津") || province.contains("北京")) {
				if(province.contains(Common.getInstance().getArea()) || Common.getInstance().getArea().contains(province)) {
					addrText.setText(province);
					mPlace = province;
				}else {
					addrText.setText(province + Common.getInstance().getArea());
					mPlace = province + Common.getInstance().getArea();
				}
			}else {
				StringBuffer sf = new StringBuffer();
				if(province.contains(Common.getInstance().getCity()) || Common.getInstance().getCity().contains(province)) {
					sf.append(province);
				}else {
					sf.append(province + Common.getInstance().getCity());
				}

				String city = Common.getInstance().getCity();
				if(city.contains(Common.getInstance().getArea()) || Common.getInstance().getArea().contains(city)) {
				}else {
					sf.append(Common.getInstance().getArea());
				}

				addrText.setText(sf.toString());
				mPlace = sf.toString();
			}
			addrText.setTextColor(getResources().getColor(R.color.item_deep_gray));
		}else if(where != null && where.equals("dongtai_edit")) {
			try {
				if(addImgv.equals("1")) {
					Bundle extras = intent.getExtras();
					if(extras != null) {
						// Only the first chosen path is used, because the cover holds a single
						// image. A missing or empty list throws, and the catch below swallows
						// that.
						ArrayList<String> list = (ArrayList<String>)extras.getSerializable("paths");

						// The chosen photo is used as is; tmpPath stays reserved for camera
						// captures.
						String chosenPath = list.get(0);
						imgsListData.clear();
						imgsListData.add(chosenPath);

						adapter = new DongtaiImageAdapter(this);
						gridV1.setAdapter(adapter);
					}
				}else if(addImgv.equals("2")) {
					Bundle extras = intent.getExtras();
					if(extras != null) {
						ArrayList<String> list = (ArrayList<String>)extras.getSerializable("paths");
						// Detail picks may contain several paths, all of which go through the
						// dedupe and cap.
						initDongtaiImgs(list);
					}
				}
			} catch (Exception e) {}
		}
	}

	private void initDongtaiImgs(ArrayList<String> list) {
		// Removes the trailing entry, which is the add tile when present, then appends the unique
		// paths while the size stays under 9. For example, [img1, aaa] plus [p1, p2] gives [img1,
		// p1, p2, aaa]. The tile is put back only while there are fewer than 9 entries.
		if(imgsListData2.size() < 10) {
			imgsListData2.remove(imgsListData2.size() - 1);

			for(int i = 0; i < list.size(); i++) {
				if(imgsListData2.size() < 9) {
					if(!filterImgs(list.get(i))) {
						DongtaiImgItem item = new DongtaiImgItem();
						item.setUrl(list.get(i));
						item.setType("image");
						imgsListData2.add(item);
					}
				}
			}

			if(imgsListData2.size() < 9) {
				DongtaiImgItem item = new DongtaiImgItem();
				item.setUrl("aaa");
				item.setType("");
				imgsListData2.add(item);
			}
			adapter2 = new DongtaiImageAdapter2(this);
			gridV2.setAdapter(adapter2);
		}
	}

	/**
	 * Matches the product id against the id of each detail item. Image items have no id and never
	 * match, so only products already listed are skipped.
	 */
	private boolean filterGoods(ShopBaobei temp) {
		try {
			for(int i = 0; i < imgsListData2.size(); i++) {
				if(temp.getId().equals(imgsListData2.get(i).getId())) {
					return true;
				}
			}
		} catch (Exception e) {}

		return false;
	}

	/**
	 * Uses the same remove-tile, append, cap-at-9 and re-add-tile steps as initDongtaiImgs, but
	 * adds products, deduped by id, that show their image and keep their id.
	 */
	public void onEventMainThread(AddDongtaiEvent addDongtaiEvent) {
		try {
			isEdit = true;
			ArrayList<ShopBaobei> list = addDongtaiEvent.getMsg();

			if(imgsListData2.size() < 10) {
				imgsListData2.remove(imgsListData2.size() - 1);

				for(int i = 0; i < list.size(); i++) {
					if(imgsListData2.size() < 9) {
						if(!filterGoods(list.get(i))) {
							DongtaiImgItem item = new DongtaiImgItem();
							item.setUrl(list.get(i).getImage());
							item.setId(list.get(i).getId());
							item.setType("product");
							imgsListData2.add(item);
						}
					}
				}

				if(imgsListData2.size() < 9) {
					DongtaiImgItem item = new DongtaiImgItem();
					item.setUrl("aaa");
					item.setType("");
					imgsListData2.add(item);
				}
				adapter2 = new DongtaiImageAdapter2(this);
				gridV2.setAdapter(adapter2);
			}
		} catch (Exception e) {}
	}
	
	
	/**
	 * One listener shared by back, submit and the address row, told apart by comparing view
	 * identity.
	 */
	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if(view == backBt) {
				suggestEdit();
			}else if(view == submitBt) {
				// With no edits, submit just closes, and no request is made.
				if(!isEdit) {
					finish();
					overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
				}else {
					// Checked in order, and only the first failing check shows a toast. The detail
					// check needs index 0 to be a real item, so at least one detail entry is
					// required.
					if(imgsListData.get(0).equals("aaa")) {
						ToastUtils.showToast(DongtaiEditActivity.this, "请添加动态封面图");
					}else if(dongtaiTitle.getText().toString().isEmpty()) {
						ToastUtils.showToast(DongtaiEditActivity.this, "请填写动态标题");
					}else if(dongtaiDesc.getText().toString().isEmpty()) {
						ToastUtils.showToast(DongtaiEditActivity.this, "请填写动态正文");
					}else if("aaa".equals(imgsListData2.get(0).getUrl())) {
						ToastUtils.showToast(DongtaiEditActivity.this, "请添加图片到动态详情页面");
					}else if(mPlace == null) {
						ToastUtils.showToast(DongtaiEditActivity.this, "请选择动态地址");
					}else {
						progressDialog.setMessage("正在提交，请稍候...");
						progressDialog.show();
						// The progress dialog is dismissed later by the handler or, for a 400
						// response, by a posted runnable.
						ThreadUtils.newThread(new UploadData());
					}
				}
			}else if(view == addrLayout) {
				if(Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(DongtaiEditActivity.this, AddressActivity1Setting.class);
					Common.getInstance().setWhere("dongtai_addr");
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
				}
			}
		}
	}

	/**
	 * Reads the outer imgsListData directly rather than a copy. Callers replace the data and then
	 * set a new adapter.
	 */
	public class DongtaiImageAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		ViewHolder holder = null;
		Context mContext = null;

		MyApplication application = null;

		/**
		 * The callback fires after an asynchronous decode. It compares the URL with the view's tag
		 * so that a recycled view does not show a bitmap meant for an earlier row.
		 */
		BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
				if(imageView != null && bitmap != null) {
					String url = (String)params[0];
					if(url != null && url.equals((String) imageView.getTag())) {
						((ImageView)imageView).setImageBitmap(bitmap);
					}
				}
			}
		};

		BitmapCache cache;

		public DongtaiImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			mContext = context;
			application = MyApplication.getApplicationInstance();
			cache = new BitmapCache();
		}

		@Override
		public int getCount() {
			return imgsListData.size();
		}

		@Override
		public Object getItem(int position) {
			return imgsListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.baobei_img_item, null);
				holder.imgV = (ImageView) convertView.findViewById(R.id.baobei_img);
				holder.coverText = (TextView) convertView.findViewById(R.id.cover);
				holder.delImg = (ImageView) convertView.findViewById(R.id.img_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (!imgsListData.get(position).equals("aaa")) {
				holder.delImg.setVisibility(View.VISIBLE);

				holder.imgV.setImageResource(R.drawable.default_header);

				// Only http and https URLs go through the application image loader. Anything else
				// is treated as a local file and decoded through BitmapCache,
				// using the tag to tell whether a callback is stale.
				if (imgsListData.get(position).contains("http://") || imgsListData.get(position).contains("https://")) {
					application.displayImg(imgsListData.get(position), holder.imgV);
				}else {
					holder.imgV.setTag(imgsListData.get(position));
					cache.displayBmp(holder.imgV, null, imgsListData.get(position), callback);
				}
			} else {
				holder.delImg.setVisibility(View.GONE);

				holder.imgV.setImageBitmap(BitmapUtil.getBitmapFromResource(mContext, R.drawable.add_shop_img_bg_normal));
			}

			// Removes the entry at this view's position. When the list becomes empty, the add tile
			// is put back, so deleting the cover returns the grid to its add state.
			holder.delImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isEdit = true;
					imgsListData.remove(position);
					if(imgsListData.size() == 0) {
						imgsListData.add("aaa");
					}

					notifyDataSetChanged();
				}
			});

			convertView.setBackgroundResource(R.drawable.shop_imgs_item_selector);
			return convertView;
		}

		class ViewHolder {
			ImageView imgV = null;
			TextView coverText = null;
			ImageView delImg = null;
		}

		public void refreshImages(ArrayList<String> data) {
			notifyDataSetChanged();
		}

		public void removeView(int pos) {
			imgsListData.remove(pos);
			notifyDataSetChanged();
		}
	}

	/**
	 * Same row binding as the cover adapter, over imgsListData2, with an extra null check because
	 * items of unknown type have no url.
	 */
	public class DongtaiImageAdapter2 extends BaseAdapter {
		LayoutInflater inflater = null;
		ViewHolder holder = null;
		Context mContext = null;

		MyApplication application = null;

		BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
				if(imageView != null && bitmap != null) {
					String url = (String)params[0];
					if(url != null && url.equals((String) imageView.getTag())) {
						((ImageView)imageView).setImageBitmap(bitmap);
					}
				}
			}
		};

		BitmapCache cache;

		public DongtaiImageAdapter2(Context context) {
			inflater = LayoutInflater.from(context);
			mContext = context;
			application = MyApplication.getApplicationInstance();
			cache = new BitmapCache();
		}

		@Override
		public int getCount() {
			return imgsListData2.size();
		}

		@Override
		public Object getItem(int position) {
			return imgsListData2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.baobei_img_item, null);
				holder.imgV = (ImageView) convertView.findViewById(R.id.baobei_img);
				holder.coverText = (TextView) convertView.findViewById(R.id.cover);
				holder.delImg = (ImageView) convertView.findViewById(R.id.img_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (!"aaa".equals(imgsListData2.get(position).getUrl())) {
				holder.delImg.setVisibility(View.VISIBLE);

				holder.imgV.setImageResource(R.drawable.default_header);

				// A null url leaves the default image showing and starts no load.
				if(imgsListData2.get(position).getUrl() != null) {
					if (imgsListData2.get(position).getUrl().contains("http://") || imgsListData2.get(position).getUrl().contains("https://")) {
						application.displayImg(imgsListData2.get(position).getUrl(), holder.imgV);
					}else {
						holder.imgV.setTag(imgsListData2.get(position).getUrl());
						cache.displayBmp(holder.imgV, null, imgsListData2.get(position).getUrl(), callback);
					}
				}
			} else {
				holder.delImg.setVisibility(View.GONE);

				holder.imgV.setImageBitmap(BitmapUtil.getBitmapFromResource(mContext, R.drawable.add_shop_img_bg_normal));
			}

			holder.delImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isEdit = true;
					imgsListData2.remove(position);

					// After a removal the add tile is restored once, only if there are fewer than
					// 9 entries and no url contains "aaa". For example, nine real items with one
					// deleted become eight items plus a tile.
					if(imgsListData2.size() < 9) {
						boolean flag = false;
						for(int i = 0; i < imgsListData2.size(); i++) {
							if(imgsListData2.get(i).getUrl() != null && imgsListData2.get(i).getUrl().contains("aaa")) {
								flag = true;
							}
						}

						if(!flag) {
							DongtaiImgItem item = new DongtaiImgItem();
							item.setUrl("aaa");
							item.setType("");
							imgsListData2.add(item);
						}
					}

					notifyDataSetChanged();
				}
			});

			convertView.setBackgroundResource(R.drawable.shop_imgs_item_selector);
			return convertView;
		}

		class ViewHolder {
			ImageView imgV = null;
			TextView coverText = null;
			ImageView delImg = null;
		}
	}
	
	/**
	 * Runs on a worker thread and talks to the UI only through messages. A 200 response with a
	 * non-empty body sends 4 with the parsed map, and every other case sends 5.
	 */
	class LoadDataRunnable implements Runnable {

		@Override
		public void run() {
			String url = "https://api.market.example/1.1/activities/" + dongtaiId;
			RestResult restResult = HttpDownloader.Instance().httpGet(url);
			if(restResult.getCode() == 200) {
				String body = restResult.getBody();
				if(body != null && !"".equals(body)) {
					HashMap<String, Object> data = jsonParser(body);
					
					Message msg = new Message();
					msg.what = 4;
					msg.obj = data;
					handler.sendMessage(msg);
				}else {
					handler.sendEmptyMessage(5);
				}
			}else {
				handler.sendEmptyMessage(5);
			}
		}
	}

	/**
	 * Three steps that each stop at the first failure: upload a local cover, upload local detail
	 * images and fill in their URLs, then PUT the post. A 400 at any step only dismisses the
	 * dialog, and no toast is shown.
	 */
	class UploadData implements Runnable {
		@Override
		public void run() {
			try {
				RestResult restResult = null;

				// A cover that already starts with "http" came from the loaded post, and
				// coverImgUrl already holds it, so it is not uploaded again.
				if(!imgsListData.get(0).startsWith("http")) {
					restResult = HttpDownloader.Instance().httpPostUploadFiles(imgsListData, DongtaiEditActivity.this);
					// Any 2xx counts as success, because the code is tested as text. For example,
					// 201 becomes "201", which starts with "2".
					if(("" + restResult.getCode()).startsWith("2")) {
						String body = restResult.getBody();
						UploadUrl retUrl = gson.fromJson(body, UploadUrl.class);
						if(retUrl != null && "0".equals(retUrl.getCode())) {
							coverImgUrl = ((RetUrl) retUrl.getResults().get(0)).getUrl();
						}else {
							handler.sendEmptyMessage(0);
							return;
						}
					}else if(restResult.getCode() == 400) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
						return;
					}else {
						handler.sendEmptyMessage(0);
						return;
					}
				}

				ArrayList<String> pathList = new ArrayList<String>();
				ArrayList<String> urlList = new ArrayList<String>();
				ArrayList<DongtaiImgItem> list = new ArrayList<DongtaiImgItem>();

				for(int i = 0; i < imgsListData2.size(); i++) {
					// A local path is queued for upload whenever it does not start with "http". The
					// later check uses the same test, so only those local paths get a "bbb" slot.
					if(!imgsListData2.get(i).getUrl().equals("aaa") && !imgsListData2.get(i).getUrl().startsWith("http")) {
						pathList.add(imgsListData2.get(i).getUrl());
					}

					// urlList runs parallel to the non-tile items. Remote URLs are copied, and
					// each local path becomes a "bbb" slot waiting for its uploaded URL.
					if(!imgsListData2.get(i).getUrl().equals("aaa")) {
						if(imgsListData2.get(i).getUrl().startsWith("http")) {
							urlList.add(imgsListData2.get(i).getUrl());
						}else {
							urlList.add("bbb");
						}
					}
				}

				if(pathList.size() > 0) {
					restResult = HttpDownloader.Instance().httpPostUploadFiles(pathList, DongtaiEditActivity.this);
					if(("" + restResult.getCode()).startsWith("2")) {
						String body = restResult.getBody();
						UploadUrl retUrl = gson.fromJson(body, UploadUrl.class);
						if(retUrl != null && "0".equals(retUrl.getCode())) {

							for(int i = 0; i < retUrl.getResults().size(); i++) {
								for(int j = 0; j < urlList.size(); j++) {
									if(urlList.get(j).equals("bbb")) {
										urlList.set(j, ((RetUrl) retUrl.getResults().get(i)).getUrl());
										break;
									}
								}
							}

							// Index i in urlList lines up with index i in imgsListData2, because
							// the add tile is only ever last and is skipped when urlList is built.
							for(int i = 0; i < urlList.size(); i++) {
								DongtaiImgItem item = new DongtaiImgItem();
								item.setUrl(urlList.get(i));
								item.setType(imgsListData2.get(i).getType());
								item.setId(imgsListData2.get(i).getId());
								list.add(item);
							}
						}else {
							handler.sendEmptyMessage(1);
							return;
						}
					}else if(restResult.getCode() == 400) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
						return;
					}else {
						handler.sendEmptyMessage(1);
						return;
					}
				}else {
					// With no local detail images, the items are copied as they are, leaving out
					// the add tile.
					for(int i = 0; i < imgsListData2.size(); i++) {
						if(!imgsListData2.get(i).getUrl().equals("aaa")) {
							DongtaiImgItem item = new DongtaiImgItem();
							item.setUrl(imgsListData2.get(i).getUrl());
							item.setType(imgsListData2.get(i).getType());
							item.setId(imgsListData2.get(i).getId());
							list.add(item);
						}
					}
				}

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("image", coverImgUrl);
				map.put("title", dongtaiTitle.getText().toString());
				map.put("note", dongtaiDesc.getText().toString());
				map.put("location", mPlace);

				String longitude = sp.getValue("longitude");
				String latitude = sp.getValue("latitude");
				// Coordinates are sent only when both are stored. Otherwise the PUT leaves them
				// out.
				if(longitude != null && latitude != null) {
					map.put("longitude", longitude);
					map.put("latitude", latitude);
				}

				ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
				for(int i = 0; i < list.size(); i++) {
					HashMap<String, Object> temp = new HashMap<String, Object>();
					DongtaiImgItem item = list.get(i);
					// Images send type and url, and products send type and id only. An item of any
					// other type still adds an empty object.
					if(item.getType().equals("image")) {
						temp.put("type", item.getType());
						temp.put("url", item.getUrl());
					}else if(item.getType().equals("product")) {
						temp.put("type", item.getType());
						temp.put("id", item.getId());
					}
					arrayList.add(temp);
				}
				map.put("items", arrayList);

				String jsonStr = gson.toJson(map);


				String tomeUrl = "https://api.market.example/1.1/activities" + "/" + dongtaiId;
				// The PUT goes to the same path that LoadDataRunnable fetched, which updates this
				// post.
				restResult = HttpDownloader.Instance().httpClientPut(tomeUrl, jsonStr, DongtaiEditActivity.this);
				if(("" + restResult.getCode()).startsWith("2")) {
					handler.sendEmptyMessage(2);
				}else if(restResult.getCode() == 400) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
				}else {
					handler.sendEmptyMessage(3);
				}

			} catch (Exception e) {
				// Any exception in any step, such as an index error or a JSON error, ends with
				// message 6.
				handler.sendEmptyMessage(6);
			}
		}
	}

	/**
	 * Builds a map holding only the fields that are present and non-null, but "items" and
	 * "lastComment" are always added, even if empty. Any parse error, such as an item without
	 * "type", makes the whole result null.
	 */
	private HashMap<String, Object> jsonParser(String body) {
		HashMap<String, Object> result = null;
		try {
			result = new HashMap<String, Object>();
			JSONObject resultObj = new JSONObject(body);

			if(!resultObj.isNull("image")) {
				result.put("image", resultObj.getString("image"));
			}
			
			if(!resultObj.isNull("location")) {
				result.put("location", resultObj.getString("location"));
			}
			
			if(!resultObj.isNull("shopId")) {
				result.put("shopId", resultObj.getString("shopId"));
			}

			ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
			if(!resultObj.isNull("items")) {
				JSONArray array = resultObj.getJSONArray("items");
				for(int i = 0; i < array.length(); i++) {
					HashMap<String, Object> temp = new HashMap<String, Object>();

					JSONObject itemObj = array.getJSONObject(i);
					// getString throws when "type" is missing, which sends control to the catch
					// and discards the whole result.
					String type = itemObj.getString("type");
					if(type.equals("image")) {
						String url = itemObj.getString("url");
						temp.put("type", "image");
						temp.put("url", url);
					}else if(type.equals("product")) {
						String id = itemObj.getString("id");
						temp.put("type", "product");
						temp.put("id", id);

						if(!itemObj.isNull("image")) {
							temp.put("image", itemObj.getString("image"));
						}

						if(!itemObj.isNull("price")) {
							temp.put("price", itemObj.getString("price"));
						}

						if(!itemObj.isNull("name")) {
							temp.put("name", itemObj.getString("name"));
						}
					}
					items.add(temp);
				}
			}
			result.put("items", items);
			
			if(!resultObj.isNull("shopLogo")) {
				result.put("shopLogo", resultObj.getString("shopLogo"));
			}

			if(!resultObj.isNull("shopName")) {
				result.put("shopName", resultObj.getString("shopName"));
			}

			if(!resultObj.isNull("title")) {
				result.put("title", resultObj.getString("title"));
			}

			if(!resultObj.isNull("note")) {
				result.put("note", resultObj.getString("note"));
			}

			if(!resultObj.isNull("url")) {
				result.put("url", resultObj.getString("url"));
			}

			if(!resultObj.isNull("praiseCount")) {
				result.put("praiseCount", resultObj.getString("praiseCount"));
			}

			if(!resultObj.isNull("isPraised")) {
				result.put("isPraised", resultObj.getString("isPraised"));
			}

			if(!resultObj.isNull("cmtCount")) {
				result.put("cmtCount", resultObj.getString("cmtCount"));
			}

			ArrayList<HashMap<String, Object>> lastComment = new ArrayList<HashMap<String, Object>>();
			if(!resultObj.isNull("lastComment")) {
				JSONArray array1 = resultObj.getJSONArray("lastComment");
				for(int j = 0; j < array1.length(); j++) {
					HashMap<String, Object> temp = new HashMap<String, Object>();
					JSONObject itemObj = array1.getJSONObject(j);

					if(!itemObj.isNull("id")) {
						temp.put("id", itemObj.getString("id"));
					}
					if(!itemObj.isNull("date")) {
						temp.put("date", itemObj.getString("date"));
					}
					if(!itemObj.isNull("head")) {
						temp.put("head", itemObj.getString("head"));
					}
					if(!itemObj.isNull("nickname")) {
						temp.put("nickname", itemObj.getString("nickname"));
					}
					if(!itemObj.isNull("content")) {
						temp.put("content", itemObj.getString("content"));
					}
					if(!itemObj.isNull("isMyCmt")) {
						temp.put("isMyCmt", itemObj.getString("isMyCmt"));
					}
					lastComment.add(temp);
				}
			}
			result.put("lastComment", lastComment);


		} catch (Exception e) {
			result = null;
			e.toString();
		}

		return result;
	}
	
	/**
	 * 有修改时询问是否放弃编辑
	 */
	private void suggestEdit() {
		// The keyboard is hidden first, so it is not left showing over the dialog or the closing
		// screen.
		SoftKeyboardUtils.hideSoftKeyBoard(dongtaiDesc, this);
		// With no edits the screen closes at once. Otherwise a dialog asks before edits are
		// discarded.
		if(!isEdit) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			suggestEdit();
		}
		// Returning true consumes the event, so back is always routed through suggestEdit and
		// never finishes the activity directly.
		return true;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register in initViews, so no AddDongtaiEvent reaches a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
