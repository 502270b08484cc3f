/*
 * Voice message of kind 2 with the body "[语音]". It holds a recorded path, a playable url, and a
 * duration that stays -1 until set.
 */
package com.belralio.mechatlibrary.model;

/**
 * 语音消息对象
 */
public class VoiceMessage extends Message2 {
    private String voicePath;

    /**
     * The download handler overwrites this with the local file path, and playback reads it as the
     * data source.
     */
    private String voiceUrl;

    // 语音时长
    private int duration = -1;

    public VoiceMessage() {
        super();
        setKind(2);
        setBody("[语音]");

    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String localPath) {
        this.voicePath = localPath;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String url) {
        this.voiceUrl = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

}
