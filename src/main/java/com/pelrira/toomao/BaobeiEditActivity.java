/*
 * Lets a shop owner create a new product or edit an existing one, including its images, name,
 * description, category, origin, parameters, feature text, prices and stock, and can put an
 * existing product on or off the shelf. The activity fills its views on the UI thread, while
 * background Runnables (LoadData, UploadRunnable, goodsOnOffShelfRunnable) call HttpDownloader and
 * report back through integer message codes on the shared handler. Picker screens return their
 * results in two ways: through EventBus events, or through onNewIntent combined with values left
 * on the Common singleton. The image grid is driven by listData, whose entries are image paths or
 * URLs, with the string "aaa" marking the add-image tile. Every screen that changes data sets
 * isEdit, which decides whether leaving asks for confirmation.
 */
package com.pelrira.toomao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.classes.GoodsParams;
import com.pelrira.toomao.classes.RetUrl;
import com.pelrira.toomao.classes.ShopBaobei;
import com.pelrira.toomao.classes.ShopBaobeiCategory;
import com.pelrira.toomao.classes.ShopSeries;
import com.pelrira.toomao.classes.UploadUrl;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.AddBaobeiDragGridView;
import com.pelrira.toomao.custom_widget.CustomScrollView;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.BaobeiEeitEvent;
import com.pelrira.toomao.eventbus_event.BaobeiEvent;
import com.pelrira.toomao.eventbus_event.RefreshShopListEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.BitmapCache;
import com.pelrira.toomao.tools.BitmapUtil;
import com.pelrira.toomao.tools.FileUtils;
import com.pelrira.toomao.tools.RandomTool;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.SoftKeyboardUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BaobeiEditActivity extends BaseActivity {
	ImageView backBt = null;
	TextView sailUpDownBt = null;
	Button submitBt = null;
	EditText baobeiDescriptionEdit = null;
	EditText baobeiOriginalPriceEdit = null;
	EditText baobeiNowPriceEdit = null;
	TextView categoryText = null;
	LinearLayout categoryLayout = null;
	TextView addrText = null;
	LinearLayout addrLayout = null;

	AddBaobeiDragGridView gridV = null;
	/**
	 * Entries are local file paths or http(s) URLs of the product images, plus an optional
	 * trailing "aaa" add tile that is present while fewer than 9 real images are shown; the grid
	 * adapter reads this list directly.
	 */
	ArrayList<String> listData = null;
	TextView titleText = null;
	ShopBaobei goods = null;
	boolean isSailling = false;

	BaobeiImageAdapter adapter = null;
	CustomScrollView scrollV = null;
	EditText goodsNameText = null;
	EditText stokEdit = null;
	/**
	 * True when no product id arrived in the intent extras; it picks POST to the shop's product
	 * list rather than PUT to the product, and which refresh event is posted afterwards.
	 */
	boolean isCreate;
	ProgressDialog progressDialog = null;
	Handler handler = null;
	/**
	 * Set only from the address picker result in onNewIntent and sent as cityCode; it stays null
	 * until an address is picked in this activity.
	 */
	String areaId = null;
	Gson gson = null;
	SharedPreferencesHelper sp = null;
	/**
	 * Copied from the launch extra and never changed afterwards; it decides whether the shelf
	 * button asks to take the product down or to put it up.
	 */
	boolean isOnShelf = false;
	/**
	 * One temporary camera target, fixed once in initViews; every capture writes here, so
	 * onActivityResult copies each shot to its own file.
	 */
	String tmpPath = null;
	/**
	 * Built by the category event; "code" is present only when the chosen category reports a
	 * parent category.
	 */
	HashMap<String, String> categoryMap = null;
	/**
	 * A random 10-character string made once per activity and appended as the token query
	 * parameter when a new product is posted.
	 */
	String tmpToken = "";
	/**
	 * Set by text watchers, picker results, image changes and swaps; it drives the
	 * discard-confirmation dialog and whether submitting validates or just closes.
	 */
	boolean isEdit = false;
	/**
	 * While true, the text watchers ignore changes, so text filled in while the screen is set up
	 * is not counted as a user edit.
	 */
	boolean isOnCreate = false;
	LinearLayout paramsLayout = null;
	LinearLayout teseLayout = null;
	TextView paramsText = null;
	TextView teseText = null;
	/**
	 * The product id from the launch extras, used only to build the URL that LoadData fetches.
	 */
	String goodsId = "";
	/**
	 * Parameter name to value, filled from the loaded product or from the parameters screen, and
	 * sent as "parameters" when not null.
	 */
	HashMap<String, String> paramsContent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baobei_edit);
		// Cleared by onResume 500 ms later, so the text watchers registered in initViews stay
		// silent until then.
		isOnCreate = true;
		initViews();
		initData();
	}

	private void initData() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("id") != null) {
			goodsId = bundle.getString("id");
			isSailling = bundle.getBoolean("isSailling");
			titleText.setText("商品编辑");
			sailUpDownBt.setVisibility(View.VISIBLE);
			isCreate = false;
			isOnShelf = isSailling;
			if (isSailling) {
				sailUpDownBt.setText("下架");
			} else {
				sailUpDownBt.setText("上架");
			}
			// The product is fetched off the UI thread, and the result arrives as handler message
			// 8 or 9.
			ThreadUtils.newThread(new LoadData());
		} else {
			titleText.setText("添加商品");
			sailUpDownBt.setVisibility(View.GONE);
			isCreate = true;
		}

		listData = new ArrayList<String>();

		// The list starts with only the add tile, so an empty product shows a single add cell.
		listData.add("aaa");

		adapter = new BaobeiImageAdapter(BaobeiEditActivity.this);
		gridV.setAdapter(adapter);

		gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The add tile opens the camera/album chooser, and any other cell opens a
				// full-screen view of that one image, guarded against rapid repeated taps.
				if (listData.get(position).equals("aaa")) {
					showCameraPopwindow();
				} else {
					if (Common.getInstance().isNotFastClick()) {
						ArrayList<String> imgList = new ArrayList<String>();
						imgList.add(listData.get(position));
						Intent intent = new Intent(BaobeiEditActivity.this,
								PhotoActivity.class);
						intent.putStringArrayListExtra("imgList", imgList);
						startActivity(intent);
					}
				}

			}
		});

	}

	private void initViews() {
		tmpToken = RandomTool.generateString(10);
		EventBus.getDefault().register(this);
		// Registration happens before any picker can post an event and is paired with the
		// unregister in onDestroy.
		submitBt = (Button) findViewById(R.id.confirm_bt);
		sailUpDownBt = (TextView) findViewById(R.id.sailUpDownBt);
		backBt = (ImageView) findViewById(R.id.back);
		goodsNameText = (EditText) findViewById(R.id.goodsName_text);
		baobeiDescriptionEdit = (EditText) findViewById(R.id.baobei_introduce_detail);
		baobeiOriginalPriceEdit = (EditText) findViewById(R.id.original_price_edit);
		baobeiNowPriceEdit = (EditText) findViewById(R.id.now_price_edit);
		gridV = (AddBaobeiDragGridView) findViewById(R.id.baobei_imgs_grid);
		titleText = (TextView) findViewById(R.id.title_text);
		scrollV = (CustomScrollView) findViewById(R.id.scrollV);
		categoryText = (TextView) findViewById(R.id.catagory_text);
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
		addrText = (TextView) findViewById(R.id.chandi_text);
		addrLayout = (LinearLayout) findViewById(R.id.chandi_layout);
		paramsLayout = (LinearLayout) findViewById(R.id.params_setting_layout);
		teseLayout = (LinearLayout) findViewById(R.id.tese_jieshao_layout);
		paramsText = (TextView) findViewById(R.id.params_text);
		teseText = (TextView) findViewById(R.id.tese_jieshao_text);
		stokEdit = (EditText) findViewById(R.id.goods_stock);
		goods = new ShopBaobei();
		OnButtonClick btnClick = new OnButtonClick();
		submitBt.setOnClickListener(btnClick);
		backBt.setOnClickListener(btnClick);
		sailUpDownBt.setOnClickListener(btnClick);
		categoryLayout.setOnClickListener(btnClick);
		addrLayout.setOnClickListener(btnClick);
		paramsLayout.setOnClickListener(btnClick);
		teseLayout.setOnClickListener(btnClick);
		progressDialog = new ProgressDialog(this);
		gson = new Gson();
		sp = MyApplication.getApplicationInstance().sp;

		handler = new Handler() {

			public void handleMessage(Message msg) {
				// Message codes come from the background Runnables: 0 is a submit failure, 1 to 4
				// are shelf results, 5 and 6 are image-count errors, 8 and 9 are load success and
				// failure, and 10 is an image upload failure; codes 3 and 4 also refresh the shop
				// list and close the screen.
				if (msg.what == 0) {
					ToastUtils.showToast(BaobeiEditActivity.this, "提交失败");
				} else if (msg.what == 1) {
					ToastUtils.showToast(BaobeiEditActivity.this, "商品上架失败");
				} else if (msg.what == 2) {
					ToastUtils.showToast(BaobeiEditActivity.this, "商品下架失败");
				} else if (msg.what == 3) {
					ToastUtils.showToast(BaobeiEditActivity.this, "商品上架成功");
					EventBus.getDefault().post(
							new RefreshShopListEvent(goods.getId() + ",up"));
					finish();
					overridePendingTransition(R.anim.comm_scale_in,
							R.anim.comm_slide_out_to_right);

				} else if (msg.what == 4) {
					ToastUtils.showToast(BaobeiEditActivity.this, "商品下架成功");
					EventBus.getDefault().post(
							new RefreshShopListEvent(goods.getId() + ",down"));
					finish();
					overridePendingTransition(R.anim.comm_scale_in,
							R.anim.comm_slide_out_to_right);
				} else if (msg.what == 5) {
					ToastUtils.showToast(BaobeiEditActivity.this, "宝贝图片不能少于3张");
				} else if (msg.what == 6) {
					ToastUtils.showToast(BaobeiEditActivity.this, "宝贝图片不能超过9张");
				} else if (msg.what == 7) {
					ToastUtils.showToast(BaobeiEditActivity.this, "您可能选择了一张不存在的图片");
				} else if (msg.what == 8) {
					// Message 8 copies the loaded product into the views, and the loaded image
					// URLs replace the grid contents, with the add tile appended only while fewer
					// than 9 images exist.
					if (goods.getImages() != null) {

						listData.clear();
						listData.addAll(goods.getImages());
						if (listData.size() < 9) {
							listData.add("aaa");
						}
						adapter.refreshImages(listData);
					}
					GoodsParams params = goods.getParameters();
					// The labels of the parameters that are present are joined with "、"; for
					// example, with only shelf life and net content set, the text becomes
					// "保质期、净含量、", and the trailing separator is cut below.
					StringBuffer paramss = new StringBuffer();
					if (paramsContent == null) {
						paramsContent = new HashMap<String, String>();
					}
					if (params != null) {
						if (params.get保质期() != null) {
							paramsContent.put("保质期", params.get保质期());
							paramss.append("保质期、");
						}
						if (params.get净含量() != null) {
							paramsContent.put("净含量", params.get净含量());
							paramss.append("净含量、");
						}
						if (params.get储藏方式() != null) {
							paramsContent.put("储藏方式", params.get储藏方式());
							paramss.append("储藏方式、");
						}
						if (params.get食材() != null) {
							paramsContent.put("食材", params.get食材());
							paramss.append("食材、");
						}
						if (params.get口味() != null) {
							paramsContent.put("口味", params.get口味());
							paramss.append("口味、");
						}
						if (params.get最佳季节() != null) {
							paramsContent.put("最佳季节", params.get最佳季节());
							paramss.append("最佳季节、");
						}
						if (params.get包装方式() != null) {
							paramsContent.put("包装方式", params.get包装方式());
							paramss.append("包装方式");
						}
						// The last label, for packaging, is appended without a separator, so the
						// trim applies only when that parameter is absent.
						String tmpParmas = paramss.toString();
						if (tmpParmas.endsWith("、")) {
							tmpParmas = tmpParmas.substring(0,
									tmpParmas.toString().length() - 1);
						}
						paramsText.setText(tmpParmas);
					}
					if (goods.getFeature() != null) {
						teseText.setText(goods.getFeature());
						// Clears the shared text slot so the feature screen does not start from
						// stale text.
						Common.getInstance().setText(null);
					}
					// All fields come from the first series entry; an empty or null series throws
					// here, the exception is ignored, and fields after the failing call keep their
					// previous text.
					try {

						goodsNameText.setText(goods.getName());
						baobeiDescriptionEdit.setText(goods.getDesc());
						categoryText.setText(goods.getTagName());
						addrText.setText(goods.getPlace());
						stokEdit.setText(goods.getSeries().get(0).getStock());

						baobeiOriginalPriceEdit.setText(goods.getSeries()
								.get(0).getOriginal());
						baobeiNowPriceEdit.setText(goods.getSeries().get(0)
								.getPrice());
					} catch (Exception e) {
					}
				} else if (msg.what == 9) {
					ToastUtils.showToast(BaobeiEditActivity.this, "获取商品信息失败");
				} else if (msg.what == 10) {
					ToastUtils.showToast(BaobeiEditActivity.this, "上传图片失败");
				}
				// The progress dialog is dismissed after every message code, whether the message
				// reports success or failure.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			};

		};
		// The file name comes from the current time in milliseconds, so each activity instance
		// gets its own temporary capture path.
		tmpPath = new FileUtils().getCameraImgDir() + "/"
				+ System.currentTimeMillis() + ".jpg";

		// The five watchers are identical; each marks the form as edited once isOnCreate has been
		// cleared.
		goodsNameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isOnCreate) {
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

		baobeiDescriptionEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isOnCreate) {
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

		baobeiOriginalPriceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isOnCreate) {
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

		baobeiNowPriceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isOnCreate) {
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

		stokEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isOnCreate) {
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

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but isOnCreate is only set in onCreate, so only the first resume
		// after creation has an effect.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isOnCreate = false;
			}
		}, 500);
	}

	@Override
	public void onPause() {
		super.onPause();
		SoftKeyboardUtils.hideSoftKeyBoard(baobeiDescriptionEdit,
				BaobeiEditActivity.this);
	}

	private void submitDatas() {
		// A size of 1 or less means only the add tile is present. The checks stop at the first
		// failure and show one toast; the full 3 to 9 image range is checked later in
		// UploadRunnable.
		if (listData.size() <= 1) {
			ToastUtils.showToast(BaobeiEditActivity.this, "请选择商品图片");
		} else if (goodsNameText.getText().toString().isEmpty()) {
			ToastUtils.showToast(BaobeiEditActivity.this, "请填写商品名称");
		} else if (baobeiDescriptionEdit.getText().toString().isEmpty()) {
			ToastUtils.showToast(BaobeiEditActivity.this, "请填写商品描述");
		} else if (baobeiDescriptionEdit.getText().toString().length() < 10) {
			ToastUtils.showToast(BaobeiEditActivity.this, "商品描述必须大于10个字");
		} else if (categoryText.getText().toString().equals("请选择分类")) {
			ToastUtils.showToast(BaobeiEditActivity.this, "请选择商品分类");
			return;
		} else if (addrText.getText().toString().equals("请选择产地")) {
			ToastUtils.showToast(BaobeiEditActivity.this, "请选择商品产地");
			return;
		} else if (paramsText.getText().toString().isEmpty()
				|| paramsText.getText().toString().equals("请设置净含量等信息")) {
			ToastUtils.showToast(BaobeiEditActivity.this, "请选择商品参数");
			return;
		} else if ("0".equals(baobeiOriginalPriceEdit.getText().toString())) {
			ToastUtils.showToast(BaobeiEditActivity.this, "原价不能为0元");
			return;
		} else if (baobeiNowPriceEdit.getText().toString().isEmpty()) {
			ToastUtils.showToast(BaobeiEditActivity.this, "请填写商品的现价");
			return;
		} else if (baobeiNowPriceEdit.getText().toString().startsWith(".")) {
			ToastUtils.showToast(BaobeiEditActivity.this, "请填写正确的价格");
		} else if (baobeiNowPriceEdit.getText().toString().equals("0")) {
			ToastUtils.showToast(BaobeiEditActivity.this, "商品现价不能为0元");
		} else {
			// If the prices do not parse as floats, the exception is ignored and submission goes
			// on; otherwise a current price above the original, for example 12.5 against 10, is
			// rejected.
			try {
				String priceOld = baobeiOriginalPriceEdit.getText().toString();
				if (!priceOld.isEmpty()) {
					float old = Float.parseFloat(priceOld);
					float now = Float.parseFloat(baobeiNowPriceEdit.getText()
							.toString());
					if (now - old > 0) {
						ToastUtils.showToast(BaobeiEditActivity.this, "现价不能大于原价");
						return;
					}
				}
			} catch (Exception e) {
			}
			String stock = stokEdit.getText().toString();
			if (stock.isEmpty()) {
				ToastUtils.showToast(BaobeiEditActivity.this, "请填写库存数量");
			} else if (stock.equals("0")) {
				ToastUtils.showToast(BaobeiEditActivity.this, "库存不能为0");
			} else {
				goods.setPlace(addrText.getText().toString());
				goods.setDesc(baobeiDescriptionEdit.getText().toString());
				// The first grid entry becomes the cover image here, and this value is replaced by
				// the first final URL during the upload.
				goods.setImage(listData.get(0));
				goods.setName(goodsNameText.getText().toString());
				// A single series is sent, and it reuses the product name together with the form's
				// prices and stock.
				ShopSeries series = new ShopSeries();
				series.setName(goodsNameText.getText().toString());
				series.setOriginal(baobeiOriginalPriceEdit.getText().toString());
				series.setPrice(baobeiNowPriceEdit.getText().toString());
				series.setStock(stokEdit.getText().toString());

				ArrayList<ShopSeries> seriesLists = new ArrayList<ShopSeries>();
				seriesLists.add(series);

				goods.setSeries(seriesLists);
				goods.setPrice(baobeiNowPriceEdit.getText().toString());

				progressDialog.setMessage("正在提交商品信息，请稍候...");
				progressDialog.show();
				// Validation passed; the network work runs on a background thread, and the
				// progress dialog stays up until a handler message or posted Runnable dismisses
				// it.
				ThreadUtils.newThread(new UploadRunnable());
			}

		}
	}

	/**
	 * isOn is true for putting the product on sale; only the positive button starts the request.
	 */
	private void onTheShelf(final boolean isOn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BaobeiEditActivity.this);
		builder.setTitle("提示");
		if (isOn)
			builder.setMessage("您确定上架该商品吗？");
		else
			builder.setMessage("您确定下架该商品吗？");

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isOn) {
							progressDialog.setMessage("该商品正在上架，请稍候...");
						} else {
							progressDialog.setMessage("该商品正在下架，请稍候...");
						}
						progressDialog.show();
						ThreadUtils.newThread(new goodsOnOffShelfRunnable(
								isOn));
					}
				});

		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void suggestEdit() {
		SoftKeyboardUtils
				.hideSoftKeyBoard(goodsNameText, BaobeiEditActivity.this);
		// Leaving without edits closes at once; with edits, the user confirms first.
		if (!isEdit) {
			finish();
			overridePendingTransition(R.anim.comm_scale_in,
					R.anim.comm_slide_out_to_right);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					BaobeiEditActivity.this);
			builder.setTitle("提示");
			builder.setMessage("确定放弃编辑吗？");

			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
							overridePendingTransition(R.anim.comm_scale_in,
									R.anim.comm_slide_out_to_right);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			final Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	public void showCameraPopwindow() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				BaobeiEditActivity.this);
		View view = LayoutInflater.from(BaobeiEditActivity.this).inflate(
				R.layout.item_popupwindows, null);
		// The dialog is shown before its content view is set, and it uses the inflated view
		// instead of the builder's default layout.
		final Dialog dialog = builder.create();
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		dialog.setContentView(view);

		WindowManager.LayoutParams lp = window.getAttributes();
		// The window layout attributes are given the full screen width, and the window is placed
		// at the bottom edge.
		lp.width = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
		window.setGravity(Gravity.BOTTOM);

		Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button Photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full-size photo to tmpPath, which onActivityResult
					// reads back for request code 0x66.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(tmpPath)));
					startActivityForResult(intent, 0x66);
					dialog.dismiss();
				}
			}
		});
		Photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Common.getInstance().isNotFastClick()) {
					// The "edit" marker on Common is the same one that the address picker uses;
					// onNewIntent tests it to tell an address result from a photo result.
					Common.getInstance().setWhere("edit");
					Intent intent = new Intent(BaobeiEditActivity.this,
							ChoosePhotosActivity2.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		try {
			SoftKeyboardUtils.hideSoftKeyBoard(baobeiDescriptionEdit,
					BaobeiEditActivity.this);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when url is already in listData, so callers skip it as a duplicate; any
	 * exception during the scan yields false.
	 */
	private boolean filterImg(String url) {
		try {
			for (int i = 0; i < listData.size(); i++) {
				if (url.equals(listData.get(i))) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// Any new intent counts as an edit, even one that carries no usable data.
			isEdit = true;
			// The "edit" marker means the intent is treated as an address result; the marker is
			// cleared first, so the next intent takes the image path.
			if (Common.getInstance().getWhere() != null
					&& Common.getInstance().getWhere().equals("edit")) {
				Common.getInstance().setWhere(null);
				// The address is built from the province, city and area on Common, without
				// repeating a part that contains another; for example, "广东省", "广州市" and "天河区" give
				// "广东省广州市天河区", while "北京" with area "朝阳区" gives "北京朝阳区".
				String addrText1 = Common.getInstance().getProvince();
				if (addrText1.contains("澳门") || addrText1.contains("香港")
						|| addrText1.contains("台湾")) {
					addrText.setText(addrText1);
				} else if (addrText1.contains("上海")
						|| addrText1.contains("重庆") || addrText1.contains("天津")
						|| addrText1.contains("北京")) {
					if (addrText1.contains(Common.getInstance().getArea())
							|| Common.getInstance().getArea()
									.contains(addrText1)) {
						addrText.setText(addrText1);
					} else {
						addrText.setText(addrText1
								+ Common.getInstance().getArea());
					}
				} else {
					// The city is added only when neither the city nor the province name contains
					// the other, and the area is added only when neither the area nor the city
					// name contains the other.
					StringBuffer address = new StringBuffer();
					if (addrText1.contains(Common.getInstance().getCity())
							|| Common.getInstance().getCity().contains(addrText1)) {
						address.append(addrText1);
					} else {
						address.append(addrText1
								+ Common.getInstance().getCity());
					}
					String city = Common.getInstance().getCity();
					if (!city.contains(Common.getInstance().getArea())
							&& !Common.getInstance().getArea().contains(city)) {
						address.append(Common.getInstance().getArea());
					}
					addrText.setText(address.toString());
				}
				areaId = Common.getInstance().getAreaId();
			} else {
				try {
					Bundle bundle = intent.getExtras();
					// The last entry, taken to be the add tile, is removed, and new paths are
					// added until 9 images exist, skipping duplicates; for example, 7 images plus
					// the tile and 3 picks give 9 images with no tile, and the third pick is
					// dropped.
					if (bundle != null && listData.size() < 10) {
						@SuppressWarnings("unchecked")
						ArrayList<String> temp = (ArrayList<String>) bundle
								.getSerializable("paths");
						listData.remove(listData.size() - 1);
						for (int i = 0; i < temp.size(); i++) {
							if (listData.size() < 9 && !filterImg(temp.get(i))) {
								listData.add(temp.get(i));
							}
						}
						if (listData.size() < 9) {
							listData.add("aaa");
						}
						// A new adapter is set instead of calling notifyDataSetChanged, so the
						// grid rebinds every cell.
						adapter = new BaobeiImageAdapter(BaobeiEditActivity.this);
						gridV.setAdapter(adapter);
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is ignored; only the camera request 0x66 adds an image.
		if (requestCode == 0) {

		} else {
			if (requestCode == 0x66) {
				// A cancelled capture adds nothing.
				if (resultCode == RESULT_CANCELED) {
				} else {
					try {
						if (listData.size() < 10 && tmpPath != null) {
							// The full-size capture is decoded and written again as JPEG at
							// quality 80 under a new timestamped name, so the next capture can
							// overwrite tmpPath without losing this one.
							Bitmap bm = BitmapFactory.decodeFile(tmpPath);
							FileUtils fileUtils = new FileUtils();
							File imgFile = new File(fileUtils.getCameraImgDir()
									+ "/" + System.currentTimeMillis() + ".jpg");
							FileOutputStream fos = new FileOutputStream(imgFile);
							bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.close();
							// The last entry, normally the add tile, gives way to the new photo;
							// any failure during decoding or writing is ignored and leaves the
							// list unchanged.
							listData.remove(listData.size() - 1);
							listData.add(imgFile.getAbsolutePath());
							// The "aaa" tile is added again only while fewer than 9 real images
							// are present.
							if (listData.size() < 9) {
								listData.add("aaa");
							}
							adapter = new BaobeiImageAdapter(
									BaobeiEditActivity.this);
							gridV.setAdapter(adapter);
							isEdit = true;
						}
					} catch (Exception e) {
					}
				}
			}
		}

	}

	public Bitmap readBitMap(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel, and inSampleSize 2 halves each dimension; a 4000x3000
		// photo decodes to 2000x1500, about 6 MB instead of 48 MB in ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = 2;
		Bitmap bm = BitmapFactory.decodeFile(path, opt);
		return bm;
	}

	/**
	 * Binds listData to grid cells; the add tile shows a fixed drawable with no delete button, and
	 * real images show a delete button that edits listData in place.
	 */
	public class BaobeiImageAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		ViewHolder holder = null;
		Context context = null;
		int hidePosition = -1;
		MyApplication application = null;
		BitmapCache cache;
		/**
		 * Sets a bitmap only when the URL passed with it equals the ImageView's tag.
		 */
		BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap,
					Object... params) {
				if (imageView != null && bitmap != null) {
					String url = (String) params[0];
					if (url != null && url.equals((String) imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}

				}
			}
		};

		public BaobeiImageAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			application = MyApplication.getApplicationInstance();
			cache = new BitmapCache();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// View holder reuse: a new cell inflates the layout and stores its holder in the view
			// tag, and recycled cells read the holder back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.baobei_img_item,
						null);
				holder.imgV = (ImageView) convertView
						.findViewById(R.id.baobei_img);
				holder.coverText = (TextView) convertView
						.findViewById(R.id.cover);
				holder.delImg = (ImageView) convertView
						.findViewById(R.id.img_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (listData.get(position).equals("aaa")) {
				holder.imgV.setImageBitmap(BitmapUtil.getBitmapFromResource(
						context, R.drawable.add_shop_img_bg_normal));
				holder.delImg.setVisibility(View.GONE);
			} else {

				// The default drawable is set first, so a recycled cell does not keep showing the
				// previous image while the new one loads.
				holder.imgV.setImageResource(R.drawable.default_header);
				// URLs go through the application's image loader, while local paths are decoded
				// synchronously on the UI thread through readBitMap.
				if (listData.get(position).contains("http://") || listData.get(position).contains("https://")) {
					application.displayImg(listData.get(position),
							holder.imgV);
				} else {
					holder.imgV
							.setImageBitmap(readBitMap(listData.get(position)));
				}
				holder.delImg.setVisibility(View.VISIBLE);
			}

			// The listener captures this cell's position at bind time; after notifyDataSetChanged,
			// getView binds every cell again with fresh positions.
			holder.delImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listData.remove(position);
					isEdit = true;
					int i;
					// i ends at the tile's index, or at the list size when no tile exists; for
					// example, 9 images without a tile drop to 8 after a delete, i reaches 8 and
					// the tile is added back.
					for (i = 0; i < listData.size(); i++) {
						if (listData.get(i).equals("aaa")) {
							break;
						}
					}
					if (i >= 8) {
						listData.add("aaa");
					}
					notifyDataSetChanged();
				}
			});

			convertView
					.setBackgroundResource(R.drawable.shop_imgs_item_selector);

			return convertView;
		}

		/**
		 * Replaces the activity's listData reference itself, so later reads of listData see the
		 * new list.
		 */
		public void refreshImages(ArrayList<String> list) {
			listData = list;
			notifyDataSetChanged();
		}

		@SuppressWarnings("unused")
		public void hideView(int pos) {
			hidePosition = pos;
			notifyDataSetChanged();
		}

		@SuppressWarnings("unused")
		public void showHideView() {
			hidePosition = -1;
			notifyDataSetChanged();
		}

		@SuppressWarnings("unused")
		public void removeView(int pos) {
			listData.remove(pos);
			notifyDataSetChanged();
		}

		@SuppressWarnings("unused")
		public void swapView(int draggedPos, int destPos) {
			// The last position holds the add tile while fewer than 9 images exist, so drags to or
			// from it are ignored.
			if (draggedPos == listData.size() - 1
					|| destPos == listData.size() - 1) {
				return;
			}
			isEdit = true;
			// Moves the item by insert-then-remove; for example, dragging position 0 to 2 in
			// [A,B,C,D,tile] inserts A at 3 and removes index 0, giving [B,C,A,D,tile].
			if (draggedPos < destPos) {
				listData.add(destPos + 1, (String) getItem(draggedPos));
				listData.remove(draggedPos);
			} else if (draggedPos > destPos) {
				// Moving backwards, the insert shifts the original one place right, so it is
				// removed at draggedPos + 1; for example, 2 to 0 turns [A,B,C,D] into [C,A,B,D].
				listData.add(destPos, (String) getItem(draggedPos));
				listData.remove(draggedPos + 1);
			}
			hidePosition = destPos;
			notifyDataSetChanged();
		}

		class ViewHolder {
			ImageView imgV = null;
			TextView coverText = null;
			ImageView delImg = null;
		}

	}

	/**
	 * One listener handles all clickable views and dispatches by comparing identity with the
	 * stored view fields.
	 */
	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backBt) {
				suggestEdit();
			} else if (v == submitBt) {
				// An existing product that has not been edited skips validation and uploading and
				// just closes.
				if (isCreate || isEdit) {
					submitDatas();
				} else {
					finish();
					overridePendingTransition(R.anim.comm_scale_in,
							R.anim.comm_slide_out_to_right);
				}
			} else if (v == sailUpDownBt) {
				if (isOnShelf) {
					onTheShelf(false);
				} else {
					onTheShelf(true);
				}
			} else if (v == categoryLayout) {
				if (Common.getInstance().isNotFastClick()) {
					Intent intent = new Intent(BaobeiEditActivity.this,
							ShopBaobeiCategoryActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			} else if (v == addrLayout) {
				if (Common.getInstance().isNotFastClick()) {
					Intent intent1 = new Intent(BaobeiEditActivity.this,
							AddressActivity1Setting.class);
					Common.getInstance().setWhere("edit");
					startActivity(intent1);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			} else if (v == paramsLayout) {
				if (Common.getInstance().isNotFastClick()) {
					// The current parameter map is handed over through Common; the parameters
					// screen reports back with a BaobeiEeitEvent whose message is "params".
					Common.getInstance().setMap(paramsContent);
					Intent intent1 = new Intent(BaobeiEditActivity.this,
							ParamsSettingActivity.class);
					String a = paramsText.getText().toString();
					if (!a.isEmpty()) {
						intent1.putExtra("data", a);
					}
					startActivity(intent1);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			} else if (v == teseLayout) {
				if (Common.getInstance().isNotFastClick()) {
					// Placeholder feature text is not passed on, so the feature screen starts
					// empty.
					if (!teseText.getText().toString().equals("请设置商品特色(选填)")) {
						Common.getInstance().setText(
								teseText.getText().toString());
					} else {
						Common.getInstance().setText(null);
					}
					Intent intent1 = new Intent(BaobeiEditActivity.this,
							TeseIntroduce.class);
					startActivity(intent1);
					overridePendingTransition(R.anim.comm_slide_in_from_right,
							R.anim.comm_scale_out);
				}
			}
		}
	}

	/**
	 * Receives the category picked on the category screen; without a parent category, tagId
	 * becomes null, and UploadRunnable then leaves tagId out of the request.
	 */
	public void onEventMainThread(BaobeiEvent event) {
		try {
			categoryMap = new HashMap<String, String>();
			ShopBaobeiCategory msg = event.getMsg();

			if (msg.getCategory() != null) {
				categoryMap.put("code", msg.getId());
			}
			categoryMap.put("name", msg.getName());
			categoryText.setText(categoryMap.get("name"));
			goods.setTagId(categoryMap.get("code"));
			goods.setTagName(categoryMap.get("name"));
			isEdit = true;
		} catch (Exception e) {
		}
	}

	/**
	 * The message selects the field: "introduce" copies Common's text into the feature view, and
	 * "params" copies it into the parameters view together with Common's map.
	 */
	public void onEventMainThread(BaobeiEeitEvent event) {
		try {
			isEdit = true;
			String msg = event.getMsg();
			if (msg.equals("introduce")) {
				String tmp = Common.getInstance().getText();
				teseText.setText(tmp);
			} else if (msg.equals("params")) {
				String tmp = Common.getInstance().getText();
				try {
					// A null text makes endsWith throw; the inner catch lets the null still reach
					// setText.
					if (tmp.endsWith("、")) {
						tmp = tmp.substring(0, tmp.length() - 1);
					}
				} catch (Exception e) {
				}
				paramsText.setText(tmp);
				paramsContent = Common.getInstance().getMap();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the discard check, and returning true consumes every key event, not
		// only Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			suggestEdit();
		}
		return true;
	}

	/**
	 * Runs off the UI thread: it uploads local images, merges them with the existing URLs, then
	 * creates or updates the product and reports through handler messages or posted Runnables.
	 */
	class UploadRunnable implements Runnable {

		@Override
		public void run() {
			try {
				ArrayList<String> paths = new ArrayList<String>();
				// Local paths are entries that are neither http(s) URLs nor the add tile; only
				// these are uploaded.
				for (int i = 0; i < listData.size(); i++) {
					if (!listData.get(i).contains("http://") && !listData.get(i).contains("https://")
							&& !listData.get(i).startsWith("aaa")) {
						paths.add(listData.get(i));
					}
				}

				// The count includes the add tile when present, so 3 images plus the tile (size 4)
				// is the minimum; 10 or fewer entries passes the upper check.
				if (listData.size() < 4) {
					handler.sendEmptyMessage(5);
					return;
				} else if (listData.size() > 10) {
					handler.sendEmptyMessage(6);
					return;
				}

				ArrayList<String> urls = new ArrayList<String>();
				if (paths.size() > 0) {
					RestResult retUrls = HttpDownloader.Instance()
							.httpPostUploadFiles(paths, BaobeiEditActivity.this);
					// A 400 response (its message is shown by HttpDownloader) closes the progress
					// dialog and stops without sending the product.
					if (retUrls.getCode() == 400) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
						return;
					} else if (("" + retUrls.getCode()).startsWith("2")) {
						Gson gson = new Gson();
						UploadUrl uploadUrl = gson.fromJson(
								retUrls.getBody(), UploadUrl.class);
						if (uploadUrl != null
								&& "0".equals(uploadUrl.getCode())) {
							for (int i = 0; i < uploadUrl.getResults().size(); i++) {
								urls.add(((RetUrl) uploadUrl.getResults().get(i)).getUrl());
							}
						} else {
							handler.sendEmptyMessage(10);
							return;
						}
					} else {
						handler.sendEmptyMessage(10);
						return;
					}
				}
				// The request body is a map serialized by Gson; series is the single ShopSeries
				// list built in submitDatas.
				HashMap<String, Object> datas = new HashMap<String, Object>();
				datas.put("name", goods.getName());
				datas.put("description", goods.getDesc());

				ArrayList<String> imgUrls = new ArrayList<String>();
				// Existing remote URLs come first and newly uploaded URLs follow, so new images
				// end up after old ones, whatever their order in the grid.
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i).contains("http://") || listData.get(i).contains("https://")) {
						imgUrls.add(listData.get(i));
					}
				}
				imgUrls.addAll(urls);
				datas.put("images", imgUrls);
				datas.put("cityCode", areaId);
				if (goods.getTagId() != null) {
					datas.put("tagId", goods.getTagId());
				}
				datas.put("tagName", goods.getTagName());
				datas.put("series", goods.getSeries());
				if (paramsContent != null) {
					datas.put("parameters", paramsContent);
				}
				// Placeholder feature text is sent as an empty string, the same as empty text.
				if (teseText.getText().toString().startsWith("请设置")) {
					datas.put("feature", "");
				} else if (!teseText.getText().toString().isEmpty()) {
					datas.put("feature", teseText.getText().toString());
				} else {
					datas.put("feature", "");
				}

				String body = gson.toJson(datas);
				// An empty image list makes get(0) throw, which the outer catch turns into message
				// 0.
				goods.setImage(imgUrls.get(0));
				RestResult result = null;
				// Creating posts to the shop found under the stored "shop_id" preference; editing
				// puts to the product's own id, taken from the loaded product.
				if (isCreate)
				{
					String url = MessageFormat.format(
							"https://api.market.example/1.1/shops/{0}/products?token="
									+ tmpToken, sp.getValue("shop_id"));
					result = HttpDownloader.Instance().httpClientPost(url, body,
							BaobeiEditActivity.this);
				} else {
					String url = MessageFormat.format(
							"https://api.market.example/1.1/products/{0}",
							goods.getId());
					result = HttpDownloader.Instance().httpClientPut(url, body,
							BaobeiEditActivity.this);
				}
				// On any 2xx status, the id in the response, when present, is stored on goods
				// before the product is saved through Common; a body that is not JSON is reported
				// as a submit failure.
				if (("" + result.getCode()).startsWith("2")) {
					try {
						JSONObject object = new JSONObject(result.getBody());
						if (!object.isNull("id")) {
							String id = object.getString("id");
							goods.setId(id);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(0);
						return;
					}

					Common.getInstance().saveBaobei(goods);

					// The refresh event's text says whether the product was added, edited while on
					// sale, or edited while off the shelf.
					if (isCreate) {
						EventBus.getDefault().post(
								new RefreshShopListEvent("aa,add"));
					} else {
						if (isSailling) {
							EventBus.getDefault().post(
									new RefreshShopListEvent("aa,sailing_edit"));
						} else {
							EventBus.getDefault().post(
									new RefreshShopListEvent("aa,down_edit"));
						}
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showToast(BaobeiEditActivity.this, "提交成功");
							finish();
							overridePendingTransition(R.anim.comm_scale_in,
									R.anim.comm_slide_out_to_right);
						}
					});

				} else if (result.getCode() == 400) {
					// As with the image upload, a 400 only closes the progress dialog, without a
					// toast from this class.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

						}
					});

				} else {
					handler.sendEmptyMessage(0);
					return;
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Puts the product on or off the shelf with a bodyless PUT; messages 3 and 4 report success,
	 * and 1 and 2 report failure.
	 */
	class goodsOnOffShelfRunnable implements Runnable {
		boolean isOn = false;

		public goodsOnOffShelfRunnable(boolean isOn) {
			this.isOn = isOn;
		}

		@Override
		public void run() {
			// Both URLs are built from the current goods id, and only the one that matches isOn is
			// requested.
			String urlOn = MessageFormat.format(
					"https://api.market.example/1.1/products/{0}/onshelf", goods.getId());
			String urlOff = MessageFormat.format(
					"https://api.market.example/1.1/products/{0}/offshelf",
					goods.getId());
			if (isOn) {
				RestResult result = HttpDownloader.Instance().httpClientPut(
						urlOn, null, BaobeiEditActivity.this);
				// A 400 sends no handler message; any other non-2xx status reports failure.
				if (result.getCode() != 400) {
					if (!("" + result.getCode()).startsWith("2")) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(3);
					}
				}
			} else {
				RestResult result = HttpDownloader.Instance().httpClientPut(
						urlOff, null, BaobeiEditActivity.this);
				if (result.getCode() != 400) {
					if (!("" + result.getCode()).startsWith("2")) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}
		}
	}

	/**
	 * Fetches the product for editing by goodsId and reports message 8 or 9; only an exact 200
	 * counts as success.
	 */
	class LoadData implements Runnable {
		@Override
		public void run() {
			try {
				String url = MessageFormat.format(
						"https://api.market.example/1.1/products/{0}/edit", goodsId);
				RestResult result = HttpDownloader.Instance().httpGet(url);
				if (result.getCode() == 200) {
					String retJson = result.getBody();
					// Replaces the blank ShopBaobei made in initViews, so later saves and shelf
					// calls use the loaded id and tag.
					goods = gson.fromJson(retJson, ShopBaobei.class);
					if (goods != null) {
						handler.sendEmptyMessage(8);
					} else {
						handler.sendEmptyMessage(9);
					}
				} else {
					handler.sendEmptyMessage(9);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(9);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in initViews so the bus stops delivering events to this
		// activity once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
