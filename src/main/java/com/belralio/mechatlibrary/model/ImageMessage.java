/*
 * Picture message of kind KIND_IMAGE whose body is the "[图片]" placeholder. It holds a local file
 * path, a remote url and an in-memory bitmap.
 */
package com.belralio.mechatlibrary.model;

import android.graphics.Bitmap;

/**
 * 图片消息对象
 *
 */
public class ImageMessage extends Message2 {
    private String localPath; //本地路径
    private String url;
    private Bitmap image;

    public ImageMessage() {
        super();
        setKind(KIND_IMAGE);
        setBody("[图片]");
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * A held Bitmap keeps its decoded pixels in memory for as long as the message lives.
     */
    @Deprecated
    public Bitmap getImage() {
        return image;
    }

    @Deprecated
    public void setImage(Bitmap image) {
        this.image = image;
    }
}
