/*
 * Receives the result of downloading a voice file into the file given at construction. On success
 * it shows a toast, points the message's voiceUrl at the file's absolute path, saves the message
 * and refreshes the list, so the next play reads the local copy. On failure it only shows a toast.
 * Both paths clear the adapter's downloading flag so another download can start.
 */
package com.belralio.mechatlibrary.adapter;

import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.belralio.mechatlibrary.model.VoiceMessage;
import com.belralio.mechatlibrary.utils.ResourceUtil;

import java.io.File;

import org.apache.http.Header;

/**
 * 语音下载处理
 *
 * @项目名 mechatlibrary
 */
class VoiceDownloadHandler extends FileAsyncHttpResponseHandler {
    final ChatMsgAdapter adapter;
    private final VoiceMessage message;

    VoiceDownloadHandler(ChatMsgAdapter adapter, File file, VoiceMessage message) {
        super(file);
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File response) {
        Toast.makeText(adapter.context, ResourceUtil.getResId(adapter.context, "string",
                "mc_record_download_suc"), Toast.LENGTH_SHORT).show();
        message.setVoiceUrl(response.getAbsolutePath());
        adapter.messageStore.saveMessage(message);
        // 更新界面
        adapter.notifyDataSetChanged();
        // 更新下载状态
        adapter.downloading = false;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, File res) {
        Toast.makeText(adapter.context, ResourceUtil
                        .getResId(adapter.context, "string", "mc_record_download_failed"),
                Toast.LENGTH_SHORT).show();
        adapter.downloading = false;
    }
}
