/*
 * Serializable public-field record of one image's id and paths; isSelected starts false.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;

public class ImageItem implements Serializable{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
