/*
 * When the shared player finishes a clip, this resets one row's icon to the play image and stops
 * its progress bar. The click listener installs a new one on each tap, so only the views of the
 * most recently tapped row are reset.
 */
package com.belralio.mechatlibrary.adapter;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.belralio.mechatlibrary.custom.RoundProgressBar;
import com.belralio.mechatlibrary.utils.ResourceUtil;

/**
 * 语音播放完成事件
 *
 * @项目名 mechatlibrary
 */
class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
    private final ImageView voiceIcon;
    private final RoundProgressBar progressBar;
    final VoiceClickListener owner;

    VoiceCompletionListener(VoiceClickListener owner, ImageView voiceIcon,
                            RoundProgressBar progressBar) {
        this.owner = owner;
        this.voiceIcon = voiceIcon;
        this.progressBar = progressBar;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        voiceIcon.setBackgroundResource(ResourceUtil
                .getResId(owner.adapter.context, "drawable", "mc_voice_play"));
        progressBar.stopProgress();
    }
}
