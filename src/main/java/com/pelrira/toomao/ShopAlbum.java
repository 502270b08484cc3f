/*
 * Edits a shop album of at most nine images shown in a draggable grid, then uploads any local
 * images and passes the final list back through the event bus. listData is the shared state: it
 * holds local paths or http URLs, plus the sentinel "aaa" as a trailing add tile whenever fewer
 * than nine entries exist. Images arrive from the camera through onActivityResult or from a picker
 * through onNewIntent, which append, cap and rebuild the adapter. The add button shows the
 * progress dialog and runs UploadRunnable on a worker thread, which reports back through handler
 * message codes handled on the main thread.
 */
package com.pelrira.toomao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.adapter.AlbumAdapter;
import com.pelrira.toomao.classes.UploadUrl;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.custom_widget.AddAlbumDragGridView;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ShopSettingEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.FileUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ShopAlbum extends SwipeBackActivity {
    ImageView backBt=null;
    TextView addPicBt=null;
    AddAlbumDragGridView gridV=null;
    /**
     * Grid model shared by the UI callbacks and the upload thread; the entry "aaa" marks the add
     * tile rather than an image.
     */
    ArrayList<String> listData=null;
    ArrayList<String> imgList=null;
    AlbumAdapter albumAdapter=null;

    /**
     * Computed once per activity instance, so every camera capture in this screen writes to the
     * same timestamped file.
     */
    String tmpPath=null;
    Handler handler=null;
    ProgressDialog progressDialog=null;

    /**
     * Filled by the upload thread and read by the handler when message 0 posts the result event.
     */
    ArrayList<String> imgUrls=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_album_activity);
        initViews();
        FileUtils fu=new FileUtils();
        tmpPath=fu.getCameraImgDir()+"/"+System.currentTimeMillis()+".jpg";
        // Created on the main thread in onCreate, so handleMessage runs there even when the worker
        // thread sends messages. Codes: 0 posts the URL list and closes the screen, 1 and 2 show
        // fixed toasts, 3 shows the string in msg.obj.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int msgWhat=msg.what;
                if(msgWhat==0)
                {
                    EventBus.getDefault().post(new ShopSettingEvent(imgUrls));
                    ShopAlbum.this.finish();
                    overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
                }
                else if(msgWhat==1)
                    ToastUtils.showToast(ShopAlbum.this, "店铺相册最多9张");
                else if(msgWhat==2)
                    ToastUtils.showToast(ShopAlbum.this, "上传图片失败");
                else if(msgWhat==3)
                {
                    String errorMsg=(String)msg.obj;
                    ToastUtils.showToast(ShopAlbum.this, errorMsg);
                }
                // Runs after every message code, so the upload dialog is closed whether the upload
                // succeeded or failed.
                if(progressDialog!=null)
                    progressDialog.dismiss();
            }
        };
        // Starts with only the add tile, so an empty album still shows one tappable cell.
        listData=new ArrayList<String>();
        listData.add("aaa");
        albumAdapter=new AlbumAdapter(ShopAlbum.this, listData);
        gridV.setAdapter(albumAdapter);
        Intent intent=getIntent();
        if(intent!=null){
            imgList=intent.getStringArrayListExtra("list");
            if(imgList!=null&&imgList.size()>0){
                listData.clear();
                listData.addAll(imgList);
                // The tile is appended only below nine images; with exactly nine the grid has no
                // add cell.
                if(listData.size()<9){
                    listData.add("aaa");
                }
                albumAdapter.refreshImages(listData);
            }
        }
        gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the tile opens the camera or picker chooser; tapping an image opens the
                // viewer.
                if(listData.get(position).equals("aaa"))
                    showCameraPopwindow();
                else
                {
                    if(Common.getInstance().isNotFastClick())
                    {
                        Intent intent=new Intent(ShopAlbum.this,PhotoActivity.class);
                        ArrayList<String> paths=new ArrayList<String>();
                        paths.addAll(listData);
                        // The viewer gets a copy without the sentinel, so listData itself keeps
                        // its tile.
                        paths.remove("aaa");
                        intent.putStringArrayListExtra("imgList", paths);
                        startActivity(intent);
                    }
                }
            }
        });
    }
    private void initViews(){
        // Built here and reused by both the add button and the handler, which dismisses it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("正在上传，请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        backBt=(ImageView)findViewById(R.id.back);
        addPicBt=(TextView)findViewById(R.id.addPictureBt);
        gridV=(AddAlbumDragGridView)findViewById(R.id.gridview);
        OnButtonClick click=new OnButtonClick();
        backBt.setOnClickListener(click);
        addPicBt.setOnClickListener(click);
    }
    /**
     * 弹出照相选择控件
     */
    public void showCameraPopwindow() {// 弹出照相控件
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShopAlbum.this);
        View popWindow = LayoutInflater.from(ShopAlbum.this).inflate(R.layout.item_popupwindows, null);
        Dialog dialog = alertDialog.create();
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its content and window attributes are set, then stretched to
        // the full display width and pinned to the bottom.
        dialog.show();
        dialog.setContentView(popWindow);
        window.getAttributes().width = MyApplication.getApplicationInstance().getDisPlay().widthPixels;
        window.setGravity(Gravity.BOTTOM);
        Button btn_photograph = (Button) popWindow.findViewById(R.id.item_popupwindows_camera);
        Button btn_select_picture = (Button) popWindow.findViewById(R.id.item_popupwindows_Photo);
        Button btn_cancel = (Button) popWindow.findViewById(R.id.item_popupwindows_cancel);

        btn_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Common.getInstance().isNotFastClick())
                {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image to tmpPath; the result comes back to
                    // onActivityResult under request code 0.
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPath)));
                    startActivityForResult(i, 0);
                    dialog.dismiss();
                }
            }
        });
        btn_select_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Common.getInstance().isNotFastClick()) {
                    // Records "album" in Common before opening the multi-photo picker.
                    Common.getInstance().setWhere("album");
                    Intent intent2=new Intent(ShopAlbum.this, ChoosePhotosActivity2.class);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.comm_slide_in_from_right, R.anim.comm_scale_out);
                    dialog.dismiss();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * 判断添加的图片路径是否有重复 true表示重复，false表示不重复
     */
    private boolean filterImg(String imgPath) {
        // Linear equality scan over listData; any exception, such as a null imgPath throwing on
        // equals, is reported as not repeated.
        try {
            boolean isRepeat=false;
            for(int i=0;i<listData.size();i++)
            {
                if(imgPath.equals(listData.get(i)))
                {
                    isRepeat=true;
                    break;
                }
            }
            return isRepeat;
        } catch (Exception e) {
            return false;
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            Bundle data=intent.getExtras();
            if(data!=null)
            {
                // Bundle extra "paths" holds the newly chosen images.
                if(listData.size()<10)
                {
                    ArrayList<String> paths=(ArrayList<String>) data.getSerializable("paths");
                    // The last entry is removed before appending, and the tile is added back
                    // afterward only while fewer than nine entries remain. Example: [x, aaa] with
                    // paths [y, x, z] becomes [x], then y is added, x is skipped as a duplicate, z
                    // is added, giving [x, y, z, aaa].
                    listData.remove(listData.size() - 1);
                    for(int i=0;i<paths.size();i++)
                    {
                        // Each new path is added only if the list still has room below nine and
                        // the path is not already present.
                        if(listData.size()<9&&!filterImg(paths.get(i)))
                            ((ArrayList<String>)listData).add(paths.get(i));
                    }
                    if(listData.size()<9)
                    {
                        listData.add("aaa");
                    }
                    // A new adapter is built and set instead of refreshing the existing one.
                    albumAdapter=new AlbumAdapter(ShopAlbum.this, listData);
                    gridV.setAdapter(albumAdapter);
                }
            }
        } catch (Exception e) {
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A non-cancelled camera capture is handed to Common's startPhotoZoom with the file
            // that the camera wrote.
            if (requestCode == 0 && resultCode != ShopAlbum.this.RESULT_CANCELED) {
                File picture = new File(tmpPath);
                Common.getInstance().startPhotoZoom(Uri.fromFile(picture),ShopAlbum.this);
            } else if (requestCode == 102) {
                if (resultCode != ShopAlbum.this.RESULT_CANCELED) {
                    // Request 102 carries a Bitmap under "data", which is saved as a new JPEG at
                    // full quality so the grid can refer to it by path.
                    if(listData.size()<10)
                    {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // 获取相机返回的数据，并转换为Bitmap图片格式
                            Bitmap bitmap = (Bitmap) bundle.get("data");
                            FileUtils fileUtils=new FileUtils();
                            File file_result=new File(fileUtils.getCameraImgDir()+"/"+System.currentTimeMillis()+".jpg");// 将处理过的图片Bitmap转化为File
                            FileOutputStream b = new FileOutputStream(file_result);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
                            b.close();

                            // Replaces the trailing entry with the saved file, then re-adds the
                            // tile if fewer than nine entries remain.
                            listData.remove(listData.size() - 1);
                            listData.add(file_result.getAbsolutePath());
                            if(listData.size()<9)
                            {
                                listData.add("aaa");
                            }
                            albumAdapter=new AlbumAdapter(ShopAlbum.this, listData);
                            gridV.setAdapter(albumAdapter);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Runs off the main thread, started by the add button, and ends by posting a handler message
     * or, with nothing to upload, by posting the event directly.
     */
    class UploadRunnable implements Runnable{

        @Override
        public void run() {
            try {
                ArrayList<String> paths=new ArrayList<String>();
                for(int i=0;i<listData.size();i++)
                {
                    if(!listData.get(i).contains("http://")&&!listData.get(i).startsWith("aaa"))
                    {
                        paths.add(listData.get(i));
                    }
                }
                if(listData.size()>10)
                {
                    handler.sendEmptyMessage(1);
                }
                else {
                    imgUrls=new ArrayList<String>();
                    if(paths.size()>0)
                    {
                        RestResult restResult= HttpDownloader.Instance().httpPostUploadFiles(paths,ShopAlbum.this);
                        // Any 2xx status counts as transport success; the JSON body must then also
                        // carry code "0".
                        if((restResult.getCode()+"").startsWith("2"))
                        {
                            Gson gson=new Gson();
                            UploadUrl uploadUrl=gson.fromJson(restResult.getBody(),UploadUrl.class);
                            if(uploadUrl!=null&&"0".equals(uploadUrl.getCode()))
                            {
                                for(int i=0;i<uploadUrl.getResults().size();i++)
                                {
                                    imgUrls.add(uploadUrl.getResults().get(i).getUrl());
                                }
                                ArrayList<String> urls=new ArrayList<String>();
                                for(int i=0;i<listData.size();i++)
                                {
                                    if(listData.get(i).contains("http://"))
                                        urls.add(listData.get(i));
                                }
                                urls.addAll(imgUrls);
                                imgUrls=urls;
                                handler.sendEmptyMessage(0);
                            }
                            else
                            {
                                handler.sendEmptyMessage(2);
                            }
                        }
                        else if(restResult.getCode()==400){
                            // For status 400 only the progress dialog is dismissed, with no toast
                            // and the screen left open.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(progressDialog!=null){
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                        else {
                            handler.sendEmptyMessage(2);
                        }

                    }
                    else
                    {
                        // With no local images nothing is uploaded, the tile entry is removed and
                        // listData is posted as it stands.
                        for(int i=0;i<listData.size();i++)
                        {
                            if(listData.get(i).equals("aaa"))
                            {
                                listData.remove(i);
                            }
                        }
                        EventBus.getDefault().post(new ShopSettingEvent(listData));
                        ShopAlbum.this.finish();
                    }
                }
            } catch (Exception e) {
                // Any exception during upload or parsing is reported through the upload-failure
                // toast.
                handler.sendEmptyMessage(2);
            }
        }

    }

    /**
     * One listener serves both header controls, told apart by comparing the clicked view with the
     * stored fields.
     */
    class OnButtonClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v==backBt)
            {
                finish();
                overridePendingTransition(R.anim.comm_scale_in, R.anim.comm_slide_out_to_right);
            }
            else if(v==addPicBt)
            {
                // The dialog is shown on the main thread before the worker starts; the handler
                // closes it when the worker reports back.
                progressDialog.show();
                ThreadUtils.newThread(new UploadRunnable());
            }
        }

    }
}
