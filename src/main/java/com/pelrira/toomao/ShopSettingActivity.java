/*
 * Runs one form screen that both opens a new shop and edits an existing one; the "isCreate"
 * boolean extra picks the mode, and in edit mode every field is prefilled from the shop record
 * that DbUtils returns. The single storefront image lives in listData. Tapping the grid opens a
 * camera/album sheet, the camera result (request 0) or a picked path (onNewIntent) goes to
 * cropping, and the crop result (request 102) replaces that image. The address comes back through
 * onNewIntent via the Common singleton, and the album count arrives as a ShopSettingEvent on
 * EventBus. Confirm validates the form, then CreateShopRunnable uploads, sends and saves on a
 * worker thread, posting UI work back through handler. isEdit records unsaved changes so leaving
 * can ask before discarding them.
 */
package com.pelrira.toomao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.adapter.BaobeiImageAdapter;
import com.pelrira.toomao.classes.CategoryList;
import com.pelrira.toomao.classes.MyShopInfo;
import com.pelrira.toomao.classes.RetUrl;
import com.pelrira.toomao.classes.ShopAddr;
import com.pelrira.toomao.classes.UploadUrl;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.CustomListView;
import com.pelrira.toomao.custom_widget.CustomScrollView;
import com.pelrira.toomao.custom_widget.DragGridView;
import com.pelrira.toomao.db.DbUtils;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ShopSettingEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.FileUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.SoftKeyboardUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreate builds views and data, the first onResume clears
 * isOnCreate after a delay, and onDestroy unregisters from EventBus.
 */
public class ShopSettingActivity extends BaseActivity {
    CustomScrollView scrollV = null;
    ImageView backBt = null;
    ImageView backBt1 = null;
    LinearLayout selectTypeLayout = null;
    LinearLayout addrLayout = null;
    EditText shopNameEdit = null;
    EditText phoneEdit = null;
    TextView addrText = null;
    EditText addrDetailEdit = null;
    Button confirmBt = null;
    Button confirmBt1 = null;
    /**
     * Created in initViews on the UI thread; GetShopCategory and CreateShopRunnable run on worker
     * threads and post every toast, dialog and finish through it.
     */
    Handler handler = null;
    DragGridView gridV = null;
    TextView titleText = null;
    /**
     * Backing list for the image grid and the source of the upload; it holds one entry at a time,
     * either the placeholder, a remote URL from the stored shop, or a local path written after
     * cropping.
     */
    ArrayList<String> listData = null;
    BaobeiImageAdapter adapter = null;
    ProgressDialog progressDialog = null;
    /**
     * Set only from the "isCreate" extra in initData; it chooses titles, messages, analytics event
     * names, the album picker limit, and POST versus PUT.
     */
    boolean isCreate = false;
    TextView catagaryText = null;
    SharedPreferencesHelper sp = null;
    String categoryId;
    String areaId = "";
    String provinceName = "";
    String cityName = "";
    String areaName = "";
    String categoryName;
    /**
     * Index of the last tapped row in the category dialog, used to read that row's entry from
     * categoryList.
     */
    int mCategoryPosition;
    CategoryList categoryList = null;
    Gson gson = null;
    Dialog categoryDialog = null;
    /**
     * Toast texts chosen in initData for the current mode and shown by CreateShopRunnable when the
     * request ends.
     */
    String suggestSuccess = null;
    String suggestFailed = null;
    /**
     * Camera output path, fixed in initViews and read again in onActivityResult for request 0.
     */
    String tmpPath = null;
    RelativeLayout albumBt = null;
    /**
     * Album URLs sent as "album" in the request; filled from the stored shop, then replaced by
     * each ShopSettingEvent.
     */
    ArrayList<String> shopAlbum = null;
    TextView albumText = null;
    EditText descEdit = null;
    /**
     * Count shown in the album label at load time; it stays 0 in create mode and when the stored
     * album is empty.
     */
    int albumCount = 0;
    TextView addrFlagText = null;
    LinearLayout shopIdentifyLayout = null;
    LinearLayout shopQrCodeLayout = null;
    /**
     * Dirty flag: when false, back and confirm both just close the screen without any prompt or
     * request.
     */
    boolean isEdit = false;
    /**
     * True from onCreate until the first delayed onResume task runs; the text watchers skip
     * setting isEdit while it is true, so the setText calls that prefill the form in initData do
     * not count as edits.
     */
    boolean isOnCreate = false;
    RelativeLayout titleLayout = null;
    RelativeLayout titleLayout1 = null;
    LinearLayout titleBg = null;

    /**
     * Snapshot of the stored shop, filled only in edit mode; imgList is also the fallback image
     * list when nothing new is uploaded.
     */
    ArrayList<String> imgList = null;
    String category = null;
    String shopName = null;
    ArrayList<String> phoneList = null;
    ShopAddr shoAddr = null;
    String desc = null;

    View identifyLine = null;
    View qrcodeLine = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_setting);
        // Set before initViews attaches the text watchers and before initData fills the fields, so
        // the prefill triggers the watchers while edits are still being ignored.
        isOnCreate = true;
        // initViews must run first because initData uses the view fields, and its handler must
        // exist before anything is posted.
        initViews();
        initData();
    }

    private void initData() {
        titleText.setText("店铺设置");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing extras bundle, or a false "isCreate", leads to edit mode with the
                // stored shop loaded below.
                if (bundle.getBoolean("isCreate")) {
                    titleText.setText("我要开店");
                    isCreate = true;
                }
                if (!isCreate) {
                    // Reads the locally saved shop record; the stored logo becomes the only entry
                    // in imgList.
                    MyShopInfo shoInfo = DbUtils.getShopAllInfo(ShopSettingActivity.this);
                    imgList = new ArrayList<>();
                    imgList.add(shoInfo.getLogo());
                    shopAlbum = new ArrayList<>();
                    shopAlbum.addAll(shoInfo.getAlbum());
                    // Each blank found in the stored album triggers one remove(""), which drops
                    // the first remaining blank, so all blanks are removed: ["a","","b",""]
                    // becomes ["a","b"].
                    for (int i = 0; i < shoInfo.getAlbum().size(); i++) {
                        if ("".equals(shoInfo.getAlbum().get(i))) {
                            shopAlbum.remove("");
                        }
                    }
                    category = shoInfo.getCategory();
                    shopName = shoInfo.getName();
                    phoneList = shoInfo.getContacts();
                    shoAddr = shoInfo.getAddress();
                    desc = shoInfo.getDesc();
                    areaId = shoInfo.getCityCode();
                    // Counts the album after blanks are removed, so the label reports only real
                    // entries.
                    if (shoInfo.getAlbum() != null && shoInfo.getAlbum().size() > 0) {
                        albumCount = shopAlbum.size();
                    }
                    // The three address parts are kept separately because the request sends them
                    // as separate fields.
                    provinceName = shoAddr.getProvince();
                    cityName = shoAddr.getCity();
                    areaName = shoAddr.getArea();
                    categoryName = shoInfo.getCategoryName();
                    categoryId = shoInfo.getCategory();
                }
            }
        }
        // Starts with only the placeholder; in edit mode the stored logo replaces it further down.
        listData = new ArrayList<>();
        // "aaa" marks the empty "add image" slot
        String[] imgs = {"aaa"};
        listData.add(imgs[0]);
        adapter = new BaobeiImageAdapter(this, listData);
        gridV.setAdapter(adapter);
        gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String data = listData.get(position);
                // A remote image or the empty slot reopens the picker to replace it, while a
                // local, already cropped image opens a full-screen preview where it can be
                // deleted.
                if (data.contains("http") || data.startsWith("aaa")) {
                    showCameraPopwindow();
                } else {
                    Intent intent = new Intent(ShopSettingActivity.this, ScalePictureActivity.class);
                    intent.putExtra("current_item", position);
                    intent.putStringArrayListExtra("images", listData);
                    intent.putExtra("isBaobei", false);
                    intent.putExtra("delete_able", true);
                    intent.putExtra("isAlbum", false);
                    startActivity(intent);
                }
            }
        });
        // Create mode uses the second title bar and hides the identity and QR code rows, which
        // only apply to a shop that already exists.
        if (isCreate) {
            suggestSuccess = "创建店铺成功";
            suggestFailed = "创建店铺失败";
            titleLayout.setVisibility(View.GONE);
            titleLayout1.setVisibility(View.VISIBLE);

            titleBg.setBackgroundColor(getResources().getColor(R.color.super_diao));
            shopIdentifyLayout.setVisibility(View.GONE);
            identifyLine.setVisibility(View.GONE);
            qrcodeLine.setVisibility(View.GONE);
            shopQrCodeLayout.setVisibility(View.GONE);
        } else {
            suggestSuccess = "修改店铺设置成功";
            suggestFailed = "修改店铺设置失败";
            titleLayout.setVisibility(View.VISIBLE);
            titleLayout1.setVisibility(View.GONE);
        }
        if (!isCreate) {
            // Swaps the placeholder for the stored logo URL so the grid shows the current
            // storefront image.
            if (imgList != null && imgList.size() > 0) {
                listData.clear();
                listData.addAll(imgList);
                if (listData.size() == 0) {
                    listData.add("aaa");
                }
                adapter.refreshImages(listData);
            }
            // The text colour switches from the placeholder grey to the normal value colour, the
            // same as after a fresh pick.
            catagaryText.setText(categoryName);
            catagaryText.setTextColor(getResources().getColor(R.color.item_deep_gray));
            shopNameEdit.setText(shopName);
            if (desc != null) {
                descEdit.setText(desc);
            }
            // Only the first stored contact fills the phone field, and the request sends back a
            // list with just that one number.
            phoneEdit.setText(phoneList.get(0));
            String province = shoAddr.getProvince();
            String city = shoAddr.getCity();
            String area = shoAddr.getArea();
            try {
                // Avoids repeating names when one part contains another: province "北京市", city
                // "北京市", area "朝阳区" gives "北京市朝阳区", while distinct parts are all joined, as in
                // "广东省广州市天河区".
                StringBuffer address = new StringBuffer();
                if (city != null) {
                    if (province.contains(city) || city.contains(province)) {
                        address.append(province);
                    } else {
                        address.append(province + city);
                    }
                    if (city.contains(area) || area.contains(city)) {
                    } else {
                        address.append(area);
                    }
                } else {
                    if (province.contains(area)) {
                        address.append(province);
                    } else {
                        address.append(province + area);
                    }
                }
                addrText.setText(address.toString());
                addrText.setTextColor(getResources().getColor(R.color.item_deep_gray));
            } catch (Exception ex) {
            }
            addrDetailEdit.setText(shoAddr.getPlace());
            // The album label uses the count taken at load time, not a count kept live.
            String txt = "店铺相册 (共" + albumCount + "张)";
            albumText.setText(txt);
        }
    }

    /**
     * Callable from any thread; the toast itself is posted to the UI thread.
     */
    private void showLoadCategoryFailToast() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(ShopSettingActivity.this, "获取店铺分类失败");
            }
        });
    }

    /**
     * Wrapped in handler.post because GetShopCategory calls this from its worker thread;
     * categoryList must already be set, since its results fill the rows.
     */
    private void showCategoryDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopSettingActivity.this);
                View categoryLayout = LayoutInflater.from(ShopSettingActivity.this).inflate(R.layout.shop_category_ayout, null);
                CustomListView categoryListV = (CustomListView) categoryLayout.findViewById(R.id.category_list);
                // One row per category, in the order the list was received.
                String[] categoryStrings = new String[categoryList.getResults().size()];
                for (int i = 0; i < categoryList.getResults().size(); i++) {
                    CategoryList.Category category = categoryList.getResults().get(i);
                    categoryStrings[i] = category.getName();
                }
                categoryDialog = builder.create();
                categoryDialog.show();
                // Once the dialog is shown its window is widened to the full screen, and the
                // inflated layout replaces the default dialog content.
                WindowManager.LayoutParams params = categoryDialog.getWindow().getAttributes();
                categoryDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                categoryDialog.getWindow().setAttributes(params);
                categoryDialog.setContentView(categoryLayout);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(ShopSettingActivity.this, R.layout.category_list_item, categoryStrings);
                categoryListV.setAdapter(arrayAdapter);
                categoryListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tap fills categoryId and categoryName, both taken from the tapped
                        // entry's name, updates the label and closes the dialog.
                        mCategoryPosition = position;
                        categoryId = categoryList.getResults().get(mCategoryPosition).getName();
                        // Choosing a category counts as an edit even if the same one is picked
                        // again.
                        isEdit = true;
                        categoryName = categoryList.getResults().get(mCategoryPosition).getName();
                        catagaryText.setText(categoryName);
                        catagaryText.setTextColor(getResources().getColor(R.color.item_deep_gray));
                        categoryDialog.dismiss();
                    }
                });
            }
        });
    }

    private void initViews() {
        // Registration lets onEventMainThread receive album updates; onDestroy removes it.
        EventBus.getDefault().register(this);
        scrollV = (CustomScrollView) findViewById(R.id.scrollV);
        backBt = (ImageView) findViewById(R.id.back);
        backBt1 = (ImageView) findViewById(R.id.back1);
        selectTypeLayout = (LinearLayout) findViewById(R.id.select_type_layout);
        addrLayout = (LinearLayout) findViewById(R.id.shop_address_layout);
        shopNameEdit = (EditText) findViewById(R.id.shop_name_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        addrText = (TextView) findViewById(R.id.shop_address);
        addrDetailEdit = (EditText) findViewById(R.id.shop_address_detail);
        confirmBt = (Button) findViewById(R.id.confirm_bt);
        identifyLine = findViewById(R.id.identify_line);
        qrcodeLine = findViewById(R.id.qrcode_line);
        confirmBt1 = (Button) findViewById(R.id.confirm_bt1);
        descEdit = (EditText) findViewById(R.id.shop_description);
        gridV = (DragGridView) findViewById(R.id.shop_imgs_grid);
        addrFlagText = (TextView) findViewById(R.id.addr_flag_text);
        shopIdentifyLayout = (LinearLayout) findViewById(R.id.shop_identify);
        shopQrCodeLayout = (LinearLayout) findViewById(R.id.shop_qr_code_layout);
        titleText = (TextView) findViewById(R.id.title_text);
        titleBg = (LinearLayout) findViewById(R.id.title_bg);
        catagaryText = (TextView) findViewById(R.id.catagory_text);
        albumBt = (RelativeLayout) findViewById(R.id.shop_album);
        albumText = (TextView) findViewById(R.id.shop_album_text);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        titleLayout1 = (RelativeLayout) findViewById(R.id.title_layout1);
        // One listener serves every clickable row and button and picks the action by comparing
        // view identity.
        OnButtonClick buttonClick = new OnButtonClick();
        backBt.setOnClickListener(buttonClick);
        backBt1.setOnClickListener(buttonClick);
        selectTypeLayout.setOnClickListener(buttonClick);
        confirmBt.setOnClickListener(buttonClick);
        confirmBt1.setOnClickListener(buttonClick);
        addrLayout.setOnClickListener(buttonClick);
        albumBt.setOnClickListener(buttonClick);
        shopIdentifyLayout.setOnClickListener(buttonClick);
        shopQrCodeLayout.setOnClickListener(buttonClick);
        // The application-wide preferences helper holds the category cache, the location and
        // "shop_id".
        sp = MyApplication.getApplicationInstance().sp;
        handler = new Handler();
        gson = new Gson();
        // The progress dialog cannot be dismissed by tapping outside; it stays up until
        // CreateShopRunnable dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        FileUtils fileUtils = new FileUtils();
        // tmpPath is fixed once per activity instance, so every camera capture overwrites the same
        // file.
        tmpPath = fileUtils.getCameraImgDir() + "/" + System.currentTimeMillis() + ".jpg";
        // Each of the four watchers logs two analytics events on every text change; in edit mode
        // both names are the same, so that one event is reported twice per change.
        shopNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name1 = isCreate ? "shop_name" : "edit_shop_name";
                String name2 = isCreate ? "create_shop_name" : "edit_shop_name";
                MobclickAgent.onEventValue(ShopSettingActivity.this, name1, null, 1);
                MobclickAgent.onEvent(ShopSettingActivity.this, name2);
                // Typing marks the form dirty only after the first onResume task has cleared
                // isOnCreate.
                if (!isOnCreate) isEdit = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name1 = isCreate ? "shop_description" : "edit_shop_description";
                String name2 = isCreate ? "create_shop_description" : "edit_shop_description";
                MobclickAgent.onEventValue(ShopSettingActivity.this, name1, null, 1);
                MobclickAgent.onEvent(ShopSettingActivity.this, name2);
                if (!isOnCreate) isEdit = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name1 = isCreate ? "shop_mobile" : "edit_shop_mobile";
                String name2 = isCreate ? "create_shop_mobile" : "edit_shop_mobile";
                MobclickAgent.onEventValue(ShopSettingActivity.this, name1, null, 1);
                MobclickAgent.onEvent(ShopSettingActivity.this, name2);
                if (!isOnCreate) isEdit = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addrDetailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name1 = isCreate ? "shop_address" : "edit_shop_address";
                String name2 = isCreate ? "create_shop_address" : "edit_shop_address";
                MobclickAgent.onEventValue(ShopSettingActivity.this, name1, null, 1);
                MobclickAgent.onEvent(ShopSettingActivity.this, name2);
                if (!isOnCreate) isEdit = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 200 ms delay lets the layout settle before focus moves. Every resume posts this
        // task, but only the first one acts, because it clears isOnCreate. In create mode it also
        // focuses the name field and opens the keyboard.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isOnCreate) {
                    isOnCreate = false;
                    if (isCreate) {
                        shopNameEdit.requestFocus();
                        SoftKeyboardUtils.showSoftKeyBoard(shopNameEdit, ShopSettingActivity.this);
                    }
                }
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in initViews, so no event is delivered to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Bottom sheet dialog, as wide as the screen, offering camera, gallery or cancel; each choice
     * dismisses it.
     */
    public void showCameraPopwindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.item_popupwindows, null);
        Dialog dialog = builder.create();
        Window win = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(view);
        WindowManager.LayoutParams params = win.getAttributes();
        int screenWidth = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
        params.width = screenWidth;
        win.setGravity(Gravity.BOTTOM);
        Button cameraBt = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button albumBt = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button cancelBt = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        cameraBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture is written to tmpPath, and onActivityResult handles request code 0
                // by sending that file to cropping.
                Common.getInstance().intentToSystemCamera(ShopSettingActivity.this, tmpPath);
                dialog.dismiss();
            }
        });
        albumBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(ShopSettingActivity.this, isCreate ? "create_shop_album" : "edit_shop_album", null, 1);
                Intent intent = new Intent(ShopSettingActivity.this, ImgGridActivity.class);
                // The number of images the gallery may return. In create mode with listData
                // holding one entry, whether placeholder or image, it is 1 - 1 + 1 = 1; in edit
                // mode the sum is always 1.
                int remaingSize = 1;
                if (isCreate) {
                    intent.putExtra("from", "create_shop");
                    remaingSize = 1 - listData.size() + 1;
                } else {
                    intent.putExtra("from", "edit_shop");
                    remaingSize = 1 - 1 + 1;
                }
                intent.putExtra("remaingSize", remaingSize);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent counts as an edit, whether it carries an address or a picked image.
        isEdit = true;
        // The "setting" marker is set just before the address picker opens; it is cleared here so
        // a later intent, such as one carrying picked images, takes the else branch.
        if (Common.getInstance().getWhere() != null && Common.getInstance().getWhere().equals("setting")) {
            Common.getInstance().setWhere(null);
            String province = Common.getInstance().getProvince();
            // Macau, Hong Kong and Taiwan show the province name alone.
            if (province.contains("澳门") || province.contains("香港") || province.contains("台湾")) {
                addrText.setText(province);
            } else if (province.contains("上海") || province.contains("重庆") || province.contains("天津") || province.contains("北京")) {
                if (province.contains(Common.getInstance().getArea()) || Common.getInstance().getArea().contains(province)) {
                    addrText.setText(province);
                } else {
                    addrText.setText(province + Common.getInstance().getArea());
                }
            } else {
                // Other provinces follow the same rule as the prefill in initData: the province,
                // then the city if it differs, then the area if it differs from the city.
                StringBuffer address = new StringBuffer();
                if (province.contains(Common.getInstance().getCity()) || Common.getInstance().getCity().contains(province)) {
                    address.append(province);
                } else {
                    address.append(province + Common.getInstance().getCity());
                }
                String city = Common.getInstance().getCity();
                if (city.contains(Common.getInstance().getArea()) || Common.getInstance().getArea().contains(city)) {
                } else {
                    address.append(Common.getInstance().getArea());
                }

                addrText.setText(address.toString());
            }
            addrText.setTextColor(getResources().getColor(R.color.item_deep_gray));
            // The area id and the three names are kept in fields because CreateShopRunnable sends
            // them, not the shown text.
            areaId = Common.getInstance().getAreaId();
            provinceName = province;
            cityName = Common.getInstance().getCity();
            areaName = Common.getInstance().getArea();
        } else {
            try {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    ArrayList<String> list = (ArrayList<String>) bundle.getSerializable("paths");
                    // Only the first picked path is used; it goes to the crop step as is and
                    // tmpPath stays reserved for camera captures.
                    Common.getInstance().startPhotoZoom(Uri.fromFile(new File(list.get(0))), this);
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 0 is the camera capture written to tmpPath; it goes straight to cropping
            // unless the capture was cancelled.
            if (requestCode == 0 && resultCode != RESULT_CANCELED) {
                Common.getInstance().startPhotoZoom(Uri.fromFile(new File(tmpPath)), this);
            } else if (requestCode == 102) {   // 取出剪切后的图片
                if (resultCode != RESULT_CANCELED) {
                    if (data.getExtras() != null) {
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        FileUtils fileUtils = new FileUtils();
                        // Each crop is saved to a new timestamped file with JPEG quality 100, and
                        // that path becomes the only entry in listData.
                        File newImg = new File(fileUtils.getCameraImgDir() + "/" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream fos = new FileOutputStream(newImg);
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        listData.clear();
                        listData.add(newImg.getAbsolutePath());
                        // A new adapter is attached rather than the old one refreshed; either way
                        // the grid now shows only the cropped image.
                        adapter = new BaobeiImageAdapter(this, listData);
                        gridV.setAdapter(adapter);
                        isEdit = true;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as no bitmap in the extras or an unwritable file, is printed and
            // leaves listData unchanged.
            ex.printStackTrace();
        }
    }


    /**
     * EventBus calls this on the main thread, as the method name requests. The event's list
     * replaces shopAlbum, and the label shows its size, so the count tracks the album screen's
     * result.
     */
    public void onEventMainThread(ShopSettingEvent event) {
        try {
            shopAlbum = event.getMsg();
            // A null list keeps shopAlbum null and leaves the label as it was; a later submit then
            // sends a null "album".
            if (shopAlbum != null) {
                String txt = "店铺相册 (共" + shopAlbum.size() + "张)";
                albumText.setText(txt);
                isEdit = true;
            }

        } catch (Exception ex) {
        }
    }

    class OnButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == backBt || v == backBt1) {
                suggestEdit();
            } else if (v == selectTypeLayout) {
                // The category list JSON is cached in preferences under "shop_category"; the first
                // time it is fetched on a worker thread, and afterwards it is parsed from the
                // cache and the dialog opens at once.
                String categoryStr = sp.getValue("shop_category");
                if (categoryStr == null) {
                    ThreadUtils.newThread(new GetShopCategory());
                } else {
                    try {
                        categoryList = gson.fromJson(categoryStr, CategoryList.class);
                        showCategoryDialog();
                    } catch (Exception ex) {
                    }
                }
            } else if (v == addrLayout) {
                // isNotFastClick filters out rapid repeat taps so the next screen is not opened
                // twice.
                if (Common.getInstance().isNotFastClick()) {
                    Intent intent = new Intent(ShopSettingActivity.this, AddressActivity1Setting.class);
                    // The marker must be set before the picker starts; onNewIntent reads it to
                    // know the returning intent carries an address.
                    Common.getInstance().setWhere("setting");
                    startActivity(intent);
                    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            } else if (v == albumBt) {
                if (Common.getInstance().isNotFastClick()) {
                    Intent intent = new Intent(ShopSettingActivity.this, ShopAlbum.class);
                    // The album screen gets the current list only when it has entries; otherwise
                    // it opens with no "list" extra.
                    if (shopAlbum != null && shopAlbum.size() > 0) {
                        intent.putStringArrayListExtra("list", shopAlbum);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            } else if (v == shopIdentifyLayout) {
                if (Common.getInstance().isNotFastClick()) {
                    MobclickAgent.onEvent(ShopSettingActivity.this, "shop_identify");
                    Intent intent = new Intent(ShopSettingActivity.this, ShopIdentify.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            } else if (v == shopQrCodeLayout) {
                if (Common.getInstance().isNotFastClick()) {
                    MobclickAgent.onEvent(ShopSettingActivity.this, "shop_qr_code");
                    Intent intent = new Intent(ShopSettingActivity.this, ShopQRCode.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                }
            } else if (v == confirmBt || v == confirmBt1) {
                // Submitting happens only in create mode or after an edit; an unchanged form just
                // closes, as back does.
                if (isCreate || isEdit) {
                    // The checks run in order: image, category, name, phone, province, detail,
                    // network. The first failure shows its toast and stops.
                    if ((listData != null && listData.size() <= 0) || (listData.size() == 1 && listData.get(0).equals("aaa"))) {
                        ToastUtils.showToast(ShopSettingActivity.this, "请选择店铺门面图");
                        return;
                    }
                    String categoryStr = catagaryText.getText().toString();
                    // The category and province checks compare the label, with spaces removed,
                    // against its placeholder text, so an empty choice is caught by its unchanged
                    // placeholder.
                    if ((categoryStr.replaceAll(" ", "")).equals("请选择分类")) {
                        ToastUtils.showToast(ShopSettingActivity.this, "请选择店铺分类");
                        return;
                    }
                    String shopName = shopNameEdit.getText().toString();
                    if (shopName.replaceAll(" ", "").equals("")) {
                        ToastUtils.showToast(ShopSettingActivity.this, "请输入店铺名字");
                        return;
                    }
                    String phone = phoneEdit.getText().toString();
                    if (phone.isEmpty()) {
                        ToastUtils.showToast(ShopSettingActivity.this, "请输入联系方式");
                        return;
                    }
                    // A phone shorter than 11 characters is rejected; there is no check on longer
                    // input or on the characters used.
                    if (phone.length() < 11) {
                        ToastUtils.showToast(ShopSettingActivity.this, "请输入正确的联系方式");
                        return;
                    }
                    String addr = addrText.getText().toString();
                    if ((addr.replaceAll(" ", "")).equals("请选择店铺地址")) {
                        ToastUtils.showToast(ShopSettingActivity.this, "请选择店铺省市");
                        return;
                    }
                    String detailAddr = addrDetailEdit.getText().toString();
                    if ((detailAddr.replaceAll(" ", "")).equals("")) {
                        ToastUtils.showToast(ShopSettingActivity.this, "请输入店铺详细地址");
                        return;
                    }
                    if (!NetUtils.isHttpConnected(ShopSettingActivity.this)) {
                        ToastUtils.showToast(ShopSettingActivity.this, "请检查网络连接");
                        return;
                    }
                    if (isCreate) {
                        progressDialog.setMessage("正在创建店铺，请稍候...");
                    } else {
                        progressDialog.setMessage("正在修改店铺设置，请稍候...");
                    }
                    // The dialog is shown on the UI thread before the worker starts, and each
                    // ending of CreateShopRunnable posts its dismissal.
                    progressDialog.show();
                    ThreadUtils.newThread(new CreateShopRunnable());
                } else {
                    finish();
                    overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
                }
            }
        }
    }

    class GetShopCategory implements Runnable {

        @Override
        public void run() {
            // This runs on a worker thread. Only a 200 response whose body parses into a non-empty
            // list is cached; every other outcome shows the failure toast.
            RestResult result = HttpDownloader.Instance().httpGet("https://api.shopservice.example/1.1/categories");
            // Any code other than 200 goes straight to the failure toast.
            if (result.getCode() == 200) {
                if (result.getBody() != null && !result.getBody().equals("")) {
                    String body = result.getBody();
                    try {
                        categoryList = gson.fromJson(body, CategoryList.class);
                    } catch (Exception ex) {
                        categoryList = null;
                    }
                    if (categoryList != null && categoryList.getResults() != null && categoryList.getResults().size() != 0) {
                        // The raw body is cached only after it parsed into a non-empty list, so an
                        // empty or broken response is fetched again on the next tap.
                        sp.putValue("shop_category", body);
                        showCategoryDialog();
                    } else {
                        showLoadCategoryFailToast();
                    }
                } else {
                    showLoadCategoryFailToast();
                }
            } else {
                showLoadCategoryFailToast();
            }
        }
    }

    class CreateShopRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Only local file paths are uploaded; remote URLs and the placeholder are skipped,
                // so an unchanged remote logo sends no upload.
                ArrayList<String> uploadList = new ArrayList<>();
                for (int i = 0; i < listData.size(); i++) {
                    if (!listData.get(i).contains("http") && !listData.get(i).startsWith("aaa")) {
                        uploadList.add(listData.get(i));
                    }
                }
                ArrayList<String> imgUpload = new ArrayList<>();
                if (uploadList.size() > 0) {
                    RestResult uploadImgResult = HttpDownloader.Instance().httpPostUploadFiles(uploadList, ShopSettingActivity.this);
                    // Any 2xx status counts as success, tested on its text form: 201 gives "201",
                    // which starts with "2".
                    if ((uploadImgResult.getCode() + "").startsWith("2")) {
                        Gson gson = new Gson();
                        UploadUrl uploadUrl = gson.fromJson(uploadImgResult.getBody(), UploadUrl.class);
                        // URLs are collected only when the body's own code is "0"; otherwise
                        // imgUpload stays empty and the stored images are used below.
                        if (uploadUrl != null && "0".equals(uploadUrl.getCode())) {
                            for (int i = 0; i < uploadUrl.getResults().size(); i++) {
                                imgUpload.add(((RetUrl) uploadUrl.getResults().get(i)).getUrl());
                            }
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(ShopSettingActivity.this, "上传图片失败，请重试");
                                progressDialog.dismiss();
                            }
                        });
                        // After a failed upload nothing is sent to the shop endpoint.
                        return;
                    }
                } else {
                    imgUpload.addAll(imgList);
                }
                if (imgUpload.size() == 0) {
                    imgUpload.addAll(imgList);
                }
                // "images" gets the first image URL and "logo" the whole list; album, category,
                // contacts and address come from the fields gathered on this screen.
                HashMap map = new HashMap();
                String images = imgUpload.get(0);
                map.put("images", images);
                map.put("logo", imgUpload);
                map.put("album", shopAlbum);
                map.put("category", categoryId);
                map.put("categoryName", categoryName);
                map.put("name", shopNameEdit.getText().toString());
                map.put("description", descEdit.getText().toString());
                ArrayList<String> phone = new ArrayList<>();
                phone.add(phoneEdit.getText().toString());
                map.put("contacts", phone);
                map.put("cityCode", areaId);
                HashMap addressMap = new HashMap();
                addressMap.put("province", provinceName);
                addressMap.put("city", cityName);
                addressMap.put("area", areaName);
                addressMap.put("place", addrDetailEdit.getText().toString());
                map.put("address", addressMap);
                // The location comes from the coordinates stored in preferences, not from the
                // chosen address.
                HashMap locateMap = new HashMap();
                locateMap.put("longitude", sp.getValue("longitude"));
                locateMap.put("latitude", sp.getValue("latitude"));
                map.put("location", locateMap);
                // addrFlag is sent only when its label has text.
                if (!addrFlagText.getText().toString().isEmpty()) {
                    map.put("addrFlag", addrFlagText.getText().toString());
                }
                String prodtctJson = gson.toJson(map);
                RestResult result;
                // Create mode posts to the collection, while edit mode puts to the shop with the
                // id stored under "shop_id".
                if (isCreate) {
                    result = HttpDownloader.Instance().httpClientPost("https://api.shopservice.example/1.1/shops/", prodtctJson, ShopSettingActivity.this);
                } else {
                    result = HttpDownloader.Instance().httpClientPut("https://api.shopservice.example/1.1/shops/" + sp.getValue("shop_id"), prodtctJson, ShopSettingActivity.this);
                }
                if ((result.getCode() + "").startsWith("2")) {
                    try {
                        // An id in the response replaces the stored "shop_id"; this is how create
                        // mode learns the new shop's id.
                        JSONObject jsonObj = new JSONObject(result.getBody());
                        if (!jsonObj.isNull("id")) {
                            map.put("shopId", jsonObj.getString("id"));
                            sp.putValue("shop_id", jsonObj.getString("id"));
                        }
                        if (!jsonObj.isNull("shopUrl")) {
                            map.put("shopUrl", jsonObj.getString("shopUrl"));
                        }
                    } catch (Exception ex) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String txt = isCreate ? "创建店铺失败" : "修改店铺设置失败";
                                ToastUtils.showToast(ShopSettingActivity.this, txt);
                            }
                        });
                    }
                    // shopId is read back from preferences, so a response without an id keeps the
                    // id already stored.
                    map.put("shopId", sp.getValue("shop_id"));
                    // The saved map is what initData reads back the next time the screen opens in
                    // edit mode.
                    DbUtils.saveShopInfo(ShopSettingActivity.this, map);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(ShopSettingActivity.this, suggestSuccess);
                            progressDialog.dismiss();
                            finish();
                            overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
                            // The refresh event is posted after finish() so other EventBus
                            // subscribers can reload the shop.
                            EventBus.getDefault().post(new ShopSettingEvent("refresh"));
                        }
                    });
                } else if (result.getCode() == 400) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(ShopSettingActivity.this, suggestFailed + ", 有项内容为空");
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(ShopSettingActivity.this, suggestFailed);
                            progressDialog.dismiss();
                        }
                    });
                }
            } catch (Exception ex) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String txt = isCreate ? "创建店铺失败" : "修改店铺设置失败";
                        ToastUtils.showToast(ShopSettingActivity.this, txt);
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    private void suggestEdit() {
        SoftKeyboardUtils.hideSoftKeyBoard(phoneEdit, ShopSettingActivity.this);
        // The discard prompt appears only once isEdit has been set by typing, a category pick,
        // address pick, image change or album event.
        if (!isEdit) {
            finish();
            overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
        } else {
            // "确定" (OK) closes the screen with the exit animation, while "取消" (Cancel) only closes
            // the prompt and keeps the edits.
            AlertDialog.Builder builder = new AlertDialog.Builder(ShopSettingActivity.this);
            builder.setTitle("提示");
            builder.setMessage("确定放弃编辑吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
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
        // suggestEdit handles back, and the key is consumed so the default handling does not
        // also close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            suggestEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
