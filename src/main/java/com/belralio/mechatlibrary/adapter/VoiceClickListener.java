/*
 * Toggles voice playback for a chat row on tap. It uses the adapter's single shared MediaPlayer
 * and its clickedPosition and playingPosition fields. A second tap on the row that is playing
 * stops it. Any other tap resets the player, loads the message's voice URL, prepares and starts it
 * synchronously, and records that row as playing. If the local file is missing, it starts a
 * download unless one is already running, yet still tries to play right away. A failure while
 * loading sets playingPosition to -1, and the list is refreshed on every path.
 */
package com.belralio.mechatlibrary.adapter;

import android.view.View;
import android.widget.ImageView;

import com.belralio.mechatlibrary.custom.RoundProgressBar;
import com.belralio.mechatlibrary.model.VoiceMessage;
import com.belralio.mechatlibrary.utils.AppUtils;
import com.belralio.mechatlibrary.utils.Logger;
import com.belralio.mechatlibrary.utils.ResourceUtil;

import java.io.File;
import java.io.IOException;

/**
 * 点击语音事件
 *
 * @项目名 mechatlibrary
 */
class VoiceClickListener implements View.OnClickListener {
    final ChatMsgAdapter adapter;
    private final int position;
    private final VoiceMessage message;

    VoiceClickListener(ChatMsgAdapter adapter, int position, VoiceMessage message) {
        this.adapter = adapter;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // 记录下当前点击的位置
        adapter.clickedPosition = position;
        // Both views are looked up by resource name at run time, so the row layout must contain
        // the ids pic_voice and mc_play_progressbar.
        ImageView voiceIcon = (ImageView) view
                .findViewById(ResourceUtil.getResId(adapter.context, "id", "pic_voice"));
        RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(
                ResourceUtil.getResId(adapter.context, "id", "mc_play_progressbar"));
        Logger.debug("ChatMsgAdapter", "onclick voiceUrl = " + message.getVoicePath());

        // The adapter's downloading flag allows only one voice download at a time; the download
        // handler clears it when done.
        if (!AppUtils.fileExists(message)) {
            File file = AppUtils.getMessageFile(adapter.context, message);
            if (!adapter.downloading) {
                adapter.downloadVoice(message, file);
            }
        }
        // 播放语音结束之后的监听
        adapter.mediaPlayer
                .setOnCompletionListener(new VoiceCompletionListener(this, voiceIcon, progressBar));
        try {
            String path = message.getVoiceUrl();
            // 判断是否已经有在播放
            if (adapter.mediaPlayer.isPlaying()) {
                // On the same row, playback stops instead of restarting, and -1 marks that nothing
                // is playing.
                if (adapter.playingPosition == adapter.clickedPosition) {
                    adapter.mediaPlayer.stop();
                    voiceIcon
                            .setBackgroundResource(ResourceUtil.getResId(adapter.context, "drawable",
                                    "mc_voice_play"));
                    progressBar.stopProgress();
                    adapter.playingPosition = -1;
                    Logger.info("ChatMsgAdapter", "click again");
                } else {
                    // reset() returns the player to its idle state, which setDataSource needs
                    // because the player is still started here.
                    adapter.mediaPlayer.reset();
                    adapter.mediaPlayer.setDataSource(path);
                    adapter.mediaPlayer.prepare();
                    adapter.mediaPlayer.start();
                    voiceIcon.setBackgroundResource(ResourceUtil.getResId(adapter.context,
                            "drawable", "mc_voice_stop"));
                    progressBar.startProgress();
                    adapter.playingPosition = adapter.clickedPosition;
                    Logger.info("ChatMsgAdapter", "not click again");
                }
            } else {
                Logger.debug("ChatMsgAdapter", "voice item onclick = " + message.getVoiceUrl());
                adapter.mediaPlayer.reset();
                adapter.mediaPlayer.setDataSource(path);
                adapter.mediaPlayer.prepare();
                adapter.mediaPlayer.start();
                voiceIcon
                        .setBackgroundResource(ResourceUtil.getResId(adapter.context, "drawable",
                                "mc_voice_stop"));
                // The duration is multiplied by 10, so a duration of 6 gives the bar a maximum of
                // 60 steps.
                progressBar.setMax(message.getDuration() * 10);
                progressBar.startProgress();
                // 记录当前正在播放语音的item的位置
                adapter.playingPosition = adapter.clickedPosition;
            }
        } catch (IllegalArgumentException e) {
            // Each failure path clears playingPosition so the next tap is handled as a fresh
            // start.
            e.printStackTrace();
            adapter.playingPosition = -1;
        } catch (SecurityException e) {
            e.printStackTrace();
            adapter.playingPosition = -1;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            adapter.playingPosition = -1;
        } catch (IOException e) {
            e.printStackTrace();
            adapter.playingPosition = -1;
        } catch (NullPointerException e) {
            adapter.playingPosition = -1;
        }
        // This runs after every branch, including failures, so the list is redrawn with the
        // updated position fields.
        adapter.notifyDataSetChanged();
    }
}
