/*
 * Shows and edits the signed-in user's profile: the nickname, the gender and the portrait, read
 * from SharedPreferencesHelper when the screen opens. A new portrait comes either from the camera,
 * written to tmpPath, or from ChoosePhotosActivity, which hands paths back through onNewIntent.
 * Either way the image is sent to cropping, and the cropped bitmap arrives in onActivityResult,
 * where its saved file path goes into listData. On submit, CommitMyInfoRunnable runs on a
 * background thread. It uploads listData if it has any entries, then PUTs the profile JSON and
 * reports to handler with the message codes 0, 99 or 100. The handler shows a toast, and on
 * success it updates the stored preferences, posts a MySelfEvent and closes the screen.
 */
package com.pelrira.toomao.my;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrira.toomao.ChoosePhotosActivity;
import com.pelrira.toomao.MyApplication;
import com.pelrira.toomao.R;
import com.pelrira.toomao.SwipeBackActivity;
import com.pelrira.toomao.classes.RetUrl;
import com.pelrira.toomao.classes.UploadUrl;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.RevealBackgroundView;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.MySelfEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.ConvertUtils;
import com.pelrira.toomao.tools.FileUtils;
import com.pelrira.toomao.tools.LogUtils;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single onClick serves the title bar, the profile rows and the buttons inside both dialogs,
 * which register this activity as their listener whenever they are built.
 */
public class ChangeMyActivity extends SwipeBackActivity implements View.OnClickListener, RevealBackgroundView.OnStateChangeListener {

    /**
     * Starts this screen from the given activity and passes the int array as an extra under
     * ARG_REVEAL_START_LOCATION.
     */
    public static void startTestFromLocation(int[] startingLocation, Activity startingActivity) {
        Intent intent = new Intent(startingActivity, ChangeMyActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        startingActivity.startActivity(intent);
    }

    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    /**
     * Shared by every row animation in showAnimation, so all rows ease out at the same rate.
     */
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    private Dialog cameraDialog;
    private Dialog chSexDialog;
    /**
     * Local file paths of the image waiting to be uploaded. An empty list means the submit sends
     * no new portrait and sets headimage to an empty string.
     */
    private ArrayList<String> listData = null;

    private TextView id_chsex_man;
    private TextView id_chsex_nv;
    private TextView id_chsex_xiugai;
    private ImageView id_title_back;
    private Button id_title_share;
    private Button item_popupwindows_camera;
    private Button item_popupwindows_Photo;
    private Button item_popupwindows_cancel;
    private TextView id_title_text;
    private ImageView id_my_portrait;
    private RelativeLayout id_my_nicknamerl;
    private RelativeLayout id_my_contactrl;
    private RelativeLayout id_myinfo_changerecadd;
    private RelativeLayout id_myinfo_changeiv;
    private RelativeLayout id_my_changesex;
    private RelativeLayout id_chsex_male;
    private RelativeLayout id_chsex_female;
    TextView id_myinfo_sexInfo;
    EditText id_myinfo_nickname;
    private TextView id_myinfo_phonenum;

    private WindowManager wm;
    private int width;

    /**
     * Both are loaded from preferences in initView. sexInfo is the stored gender code that is sent
     * back when the label shows no choice.
     */
    private String nickName;
    private String sexInfo;
    RevealBackgroundView vRevealBackground;
    SharedPreferencesHelper sp;
    private LinearLayout id_content_root;
    private View cameraView;
    private View chSexView;
    private RelativeLayout.LayoutParams params;
    private Window mWindow;
    private WindowManager.LayoutParams lp;
    private DisplayMetrics displayMetrics;
    /**
     * One camera output file per activity instance, named by creation time in milliseconds. Every
     * capture during this visit writes to the same path.
     */
    private String tmpPath = null;

    /**
     * Filled by CommitMyInfoRunnable from the upload reply and read by the handler on success to
     * store the portrait URL.
     */
    ArrayList<String> imgUrls;
    private String gender;
    private Message msg;
    ProgressDialog dialog;
    long endTime;
    /**
     * startTime is set when submit starts, and the handler uses it to work out how long the
     * progress dialog has been shown.
     */
    long startTime;

    /**
     * initView has to run before setClick, because setClick attaches listeners to the views that
     * initView looks up.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        initView(savedInstanceState);
        setClick();
    }

    private void initView(Bundle savedInstanceState) {
        sp = MyApplication.getApplicationInstance().sp;
        displayMetrics = MyApplication.getApplicationInstance().getDisPlay();
        dialog = new ProgressDialog(this);
        dialog.setMessage("努力加载中...");

        // The folder comes from FileUtils and the name is the current millisecond time, so the
        // path is fixed once when the screen is created.
        tmpPath = new FileUtils().getCameraImgDir() + "/" + System.currentTimeMillis() + ".jpg";
        listData = new ArrayList<String>();

        vRevealBackground = (RevealBackgroundView) findViewById(R.id.id_rec);
        id_content_root = (LinearLayout) findViewById(R.id.id_content_root);
        id_title_text = (TextView) findViewById(R.id.id_title_text);
        id_title_back = (ImageView) findViewById(R.id.id_title_back);
        id_title_share = (Button) findViewById(R.id.id_title_share);

        id_title_text.setText("个人信息");

        id_my_nicknamerl = (RelativeLayout) findViewById(R.id.id_my_nicknamerl);
        id_my_contactrl = (RelativeLayout) findViewById(R.id.id_my_contactrl);
        id_myinfo_changerecadd = (RelativeLayout) findViewById(R.id.id_myinfo_changerecadd);
        id_myinfo_changeiv = (RelativeLayout) findViewById(R.id.id_myinfo_changeiv);
        id_my_changesex = (RelativeLayout) findViewById(R.id.id_my_changesex);
        id_myinfo_sexInfo = (TextView) findViewById(R.id.id_myinfo_sexInfo);
        id_myinfo_nickname = (EditText) findViewById(R.id.id_myinfo_nickname);
        id_my_portrait = (ImageView) findViewById(R.id.id_my_portrait);
        id_myinfo_phonenum = (TextView) findViewById(R.id.id_myinfo_phonenum);

        // The phone number is only displayed; no click listener is attached to its row.
        id_myinfo_phonenum.setText(sp.getValue("userPhoneNumber"));
        // With no stored portrait URL, the bundled default header image is shown instead.
        if (sp.getValue("user_title_pic_url") != null) {
            MyApplication.getApplicationInstance().displayImg(sp.getValue("user_title_pic_url"), id_my_portrait);
        } else {
            id_my_portrait.setImageResource(R.drawable.default_header);
        }

        nickName = sp.getValue("nickname");
        sexInfo = sp.getValue("sex");
        if (nickName != null) id_myinfo_nickname.setText(nickName);
        // Stored codes map to labels: "-" to the unset label, "0" to female and "1" to male. Any
        // other non-null code leaves the label as the layout defines it.
        if (sexInfo != null) {
            if (sexInfo.equals("-")) {
                id_myinfo_sexInfo.setText("未设置");
            } else if (sexInfo.equals("0")) {
                id_myinfo_sexInfo.setText("女");
            } else if (sexInfo.equals("1")) {
                id_myinfo_sexInfo.setText("男");
            }
        }

    }

    private void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setOnStateChangeListener(this);
        if (savedInstanceState == null) {
            final int[] startingLocation = new int[2];
            startingLocation[0] = 0;
            startingLocation[1] = 0;
            vRevealBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override public boolean onPreDraw() {
                    vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                    vRevealBackground.startFromLocation(startingLocation);
                    return true;
                }
            });
        } else {
            vRevealBackground.setToFinishedFrame();
        }
    }

    /**
     * For state 2 the content is shown and the rows slide in. Every other state keeps the content
     * invisible but still laid out.
     */
    @Override public void onStateChange(int state) {
        if (2 == state) {
            id_content_root.setVisibility(View.VISIBLE);
            showAnimation();
        } else {
            id_content_root.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each row starts off screen to the right, offset by the screen width plus the portrait row's
     * width, and slides back to 0. The durations stagger the arrival: portrait 400 ms, nickname
     * 500, gender 600, contact 700, address 800. For example, on a 1080 px screen with a 1080 px
     * wide row, each row starts 2160 px to the right.
     */
    private void showAnimation() {
        id_myinfo_changerecadd.setTranslationX(displayMetrics.widthPixels + id_myinfo_changeiv.getWidth());
        id_myinfo_changerecadd.animate().translationX(0).setDuration(800).setInterpolator(INTERPOLATOR);
        id_myinfo_changeiv.setTranslationX(displayMetrics.widthPixels + id_myinfo_changeiv.getWidth());
        id_myinfo_changeiv.animate().translationX(0).setDuration(400).setInterpolator(INTERPOLATOR);
        id_my_nicknamerl.setTranslationX(displayMetrics.widthPixels + id_myinfo_changeiv.getWidth());
        id_my_nicknamerl.animate().translationX(0).setDuration(500).setInterpolator(INTERPOLATOR);
        id_my_changesex.setTranslationX(displayMetrics.widthPixels + id_myinfo_changeiv.getWidth());
        id_my_changesex.animate().translationX(0).setDuration(600).setInterpolator(INTERPOLATOR);
        id_my_contactrl.setTranslationX(displayMetrics.widthPixels + id_myinfo_changeiv.getWidth());
        id_my_contactrl.animate().translationX(0).setDuration(700).setInterpolator(INTERPOLATOR);
    }

    /**
     * The nickname and contact rows get no listener here. The nickname is edited directly in its
     * EditText.
     */
    private void setClick() {
        id_title_back.setOnClickListener(this);
        id_title_share.setOnClickListener(this);
        id_myinfo_changerecadd.setOnClickListener(this);
        id_myinfo_changeiv.setOnClickListener(this);
        id_my_changesex.setOnClickListener(this);
    }

    /**
     * Cases that navigate only set mIntent. The launch itself happens once after the switch, where
     * it is guarded against fast repeat taps.
     */
    @Override public void onClick(View v) {
        Intent mIntent = null;
        switch (v.getId()) {
            case R.id.id_title_back:
                finish();
                overridePendingTransition(0, R.anim.comm_slide_out_to_right);
                break;
            case R.id.id_title_share:
                // The nickname is checked after trimming, so a nickname of only spaces is
                // rejected. The text sent later is not trimmed.
                if (!Common.getInstance().isEmpty(id_myinfo_nickname.getText().toString().trim())) {
                    if (NetUtils.isHttpConnected(this)) {
                        // Recorded before the dialog shows, so the handler can keep the dialog up
                        // for a minimum time.
                        startTime = System.currentTimeMillis();
                        dialog.show();
                        ThreadUtils.newThread(new CommitMyInfoRunnable());
                    } else {
                        Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    ToastUtils.showToast(this, "请填写昵称");
                }

                break;
            case R.id.id_myinfo_changeiv:
                showCameraDialog();
                break;
            case R.id.id_my_changesex:
                showChangeSex();
                break;
            // The "from" extra is set to "changeMy" for RecAddActivity.
            case R.id.id_myinfo_changerecadd:
                mIntent = new Intent(this, RecAddActivity.class);
                mIntent.putExtra("from", "changeMy");
                break;
            // The camera writes the full-size photo to tmpPath. Request code 1 marks the capture
            // for onActivityResult.
            case R.id.item_popupwindows_camera:
                // 相机拍图
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动照相机
                File file = new File(tmpPath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, 1); // 采用ForResult打开
                cameraDialog.dismiss();
                break;
            case R.id.item_popupwindows_Photo:
                // 本地相册选图
                mIntent = new Intent(this, ChoosePhotosActivity.class);
                Common.getInstance().setWhere("user");
                cameraDialog.dismiss();
                break;

            case R.id.item_popupwindows_cancel:
                cameraDialog.dismiss();
                break;
            // Picking a gender only changes the label text. It is turned into a code and sent only
            // when the user submits.
            case R.id.id_chsex_male:
                chSexDialog.dismiss();
                id_myinfo_sexInfo.setText("男");
                break;
            case R.id.id_chsex_female:
                chSexDialog.dismiss();
                id_myinfo_sexInfo.setText("女");
                break;
        }
        // Only intent-based navigation goes through the fast-click check. Dialogs and the camera
        // open without it.
        if (mIntent != null && Common.getInstance().isNotFastClick()) {
            startActivity(mIntent);
            overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
        }
    }

    /**
     * Each call inflates a new dialog and looks up its views again, and the dialog is sized 260 by
     * 150 dp after conversion to pixels.
     */
    public void showChangeSex() {
        chSexDialog = new Dialog(this, R.style.CustomDialog);
        chSexView = LayoutInflater.from(this).inflate(R.layout.layout_changesex_dialog, null);
        params = new RelativeLayout.LayoutParams(ConvertUtils.dip2px(this, 260),
                ConvertUtils.dip2px(this, 150));
        id_chsex_male = (RelativeLayout) chSexView.findViewById(R.id.id_chsex_male);
        id_chsex_female = (RelativeLayout) chSexView.findViewById(R.id.id_chsex_female);
        id_chsex_xiugai = (TextView) chSexView.findViewById(R.id.id_chsex_xiugai);
        id_chsex_man = (TextView) chSexView.findViewById(R.id.id_chsex_man);
        id_chsex_nv = (TextView) chSexView.findViewById(R.id.id_chsex_nv);
        id_chsex_male.setOnClickListener(this);
        id_chsex_female.setOnClickListener(this);
        chSexDialog.setContentView(chSexView, params);
        chSexDialog.show();
    }

    /**
     * The popup content is as wide as the default display, with its height set to wrap the
     * buttons.
     */
    public void showCameraDialog() {
        cameraDialog = new Dialog(this, R.style.CustomDialog);
        cameraView = LayoutInflater.from(this).inflate(R.layout.item_popupwindows, null);
        item_popupwindows_camera = (Button) cameraView.findViewById(R.id.item_popupwindows_camera);
        item_popupwindows_Photo = (Button) cameraView.findViewById(R.id.item_popupwindows_Photo);
        item_popupwindows_cancel = (Button) cameraView.findViewById(R.id.item_popupwindows_cancel);

        item_popupwindows_camera.setOnClickListener(this);
        item_popupwindows_Photo.setOnClickListener(this);
        item_popupwindows_cancel.setOnClickListener(this);

        wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        // This params field is also written by showChangeSex; each dialog overwrites it with its
        // own size before using it.
        params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);

        cameraDialog.setContentView(cameraView, params);
        mWindow = cameraDialog.getWindow();
        lp = mWindow.getAttributes();
        lp.x = 0;
        lp.y = 3000;
        cameraDialog.onWindowAttributesChanged(lp);
        cameraDialog.show();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 1 is the camera capture. The photo was written to tmpPath through
            // EXTRA_OUTPUT, so that file is sent on to cropping; a cancelled capture left no file.
            if (requestCode == 1 && resultCode == RESULT_OK) { // 拍照成功后
                Common.getInstance().startPhotoZoom(Uri.fromFile(new File(tmpPath)), this);// 调用图片剪裁
            } else if (requestCode == 102) {

                // Request 102 is handled as a crop result that carries a Bitmap in extras under
                // "data". Any result other than RESULT_CANCELED is processed.
                if (resultCode != RESULT_CANCELED) {
                    if (data.getExtras() != null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        FileUtils fu = new FileUtils();
                        File file = new File(fu.getCameraImgDir() + "/" + System.currentTimeMillis() + ".jpg");
                        // The bitmap is written as a new JPEG at quality 100 in the camera folder,
                        // with a separate timestamped name from tmpPath.
                        FileOutputStream outputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();

                        // The portrait preview is decoded again from the saved file, so it shows
                        // exactly what will be uploaded.
                        Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                        id_my_portrait.setImageBitmap(b);
                        // The list is replaced with this single path, so the next submit uploads
                        // only the last crop.
                        listData.clear();
                        listData.add(file.getAbsolutePath());
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Until a crop result arrives, listData holds every picked path. A submit made before
            // that would upload all of them.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Paths come back from ChoosePhotosActivity under "paths". Only the first one is
                // cropped, and tmpPath stays reserved for camera captures. An empty or missing list throws and
                // is swallowed by the catch.
                listData = (ArrayList<String>) extras.getSerializable("paths");
                String pickedPath = listData.get(0);

                Common.getInstance().startPhotoZoom(Uri.fromFile(new File(pickedPath)), this);// 调用图片剪裁
            }

        } catch (Exception e) {
        }
    }

    /**
     * Uses the same exit animation as the title back button, and finish is called directly.
     */
    @Override public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.comm_slide_out_to_right);
    }

    /**
     * Runs off the main thread and never changes views itself. Every outcome is reported through
     * handler message codes: 0 for success, 99 for a rejected upload, and 100 for a server or
     * connection failure or an exception.
     */
    class CommitMyInfoRunnable implements Runnable {

        @Override public void run() {
            try {

                // Gender is read from the label text, not from a separate field. An unset label
                // ("未设置") sends the stored code back unchanged.
                if (id_myinfo_sexInfo.getText().toString().equals("男")) {
                    gender = "1";
                } else if (id_myinfo_sexInfo.getText().toString().equals("女")) {
                    gender = "0";
                } else {
                    gender = sexInfo;
                }
                imgUrls = new ArrayList<String>();
                // The upload step is skipped when no new image was picked or captured.
                if (listData.size() > 0) {
                    RestResult restResult = HttpDownloader.Instance().httpPostUploadFiles(listData, ChangeMyActivity.this);
                    // The status code is turned into a string and tested for a leading "2", so any
                    // 2xx code counts as a success. For example, 201 becomes "201" and passes.
                    if (("" + restResult.getCode()).startsWith("2")) {
                        Gson gs = new Gson();
                        UploadUrl uploadUrl = gs.fromJson(restResult.getBody(), UploadUrl.class);
                        // Even after a 2xx status, the JSON body's own code must equal "0" before
                        // the returned URLs are collected in order.
                        if (uploadUrl != null && "0".equals(uploadUrl.getCode())) {
                            for (int i = 0; i < uploadUrl.getResults().size(); i++) {
                                imgUrls.add(((RetUrl) uploadUrl.getResults().get(i)).getUrl());
                            }
                        } else {
                            handler.sendEmptyMessage(99);
                            return;
                        }
                    } else if (restResult.getCode() != 400) {
                        handler.sendEmptyMessage(99);
                        return;
                    }
                }
                // The nickname text is sent as typed, without trimming. headimage carries the
                // first uploaded URL, or an empty string when there is none.
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("nickname", id_myinfo_nickname.getText().toString());
                hashMap.put("gender", gender);
                if (imgUrls.size() > 0) {
                    hashMap.put("headimage", imgUrls.get(0));
                } else {
                    hashMap.put("headimage", "");
                }

                Gson bg = new Gson();
                String json = bg.toJson(hashMap);
                RestResult restResult = HttpDownloader.Instance().httpClientPut("https://api.shop.example/1.1/my/info", json, ChangeMyActivity.this);
                // Only exactly 200 counts as success here. A 400 sends no message, so the progress
                // dialog stays open.
                if (restResult.getCode() == 200) {
                    msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else if (restResult.getCode() != 400) {
                    handler.sendEmptyMessage(100);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(100);
                LogUtils.showLog(e.toString());
            }
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and can touch views and dialogs.
     */
    Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                // On success the same label-to-code mapping as the runnable is saved, then the
                // dialog closes at once. The return skips the minimum-display delay below.
                case 0:
                    Toast.makeText(ChangeMyActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    sp.putValue("nickname", id_myinfo_nickname.getText().toString());
                    String gender = "";
                    if (id_myinfo_sexInfo.getText().toString().equals("男")) {
                        gender = "1";
                    } else if (id_myinfo_sexInfo.getText().toString().equals("女")) {
                        gender = "0";
                    } else {
                        gender = sexInfo;
                    }
                    // The label is mapped back to a code the same way as in CommitMyInfoRunnable,
                    // so the stored "sex" matches what was sent. An unset label keeps its code.
                    sp.putValue("sex", gender);
                    // The stored portrait URL changes only when an image was uploaded. Otherwise
                    // the previous URL stays.
                    if (imgUrls.size() > 0) {
                        sp.putValue("user_title_pic_url", imgUrls.get(0));
                    }

                    // Other screens that subscribe to MySelfEvent are told about the edit with the
                    // tag "edit".
                    EventBus.getDefault().post(new MySelfEvent("edit"));
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(0, R.anim.comm_slide_out_to_right);
                    return;
                case 99:
                    Toast.makeText(ChangeMyActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
                case 100:
                    Toast.makeText(ChangeMyActivity.this, "无法连接服务器,请稍候尝试重新连接", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // keep the progress dialog visible for at least 800 ms
            endTime = System.currentTimeMillis();
            // Example: with startTime 1000 and endTime 1300, 300 ms have passed, so the dismissal
            // is posted 500 ms later. After 900 ms it would be dismissed at once.
            if (endTime - startTime > 800) {
                dialog.dismiss();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        dialog.dismiss();

                    }
                }, (800 - (endTime - startTime)));
            }

        }
    };
}
