/*
 * Keeps one shared helper that reads every thumbnail path first, then walks all pictures newest
 * first and files each into the bucket named by its BUCKET_ID, attaching its thumbnail by image
 * id. init must run before any read, because both queries go through the stored ContentResolver.
 * The buckets are cached until refresh is true, and each read returns a new list over the same
 * bucket objects.
 */
package com.pelrira.toomao.classes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's pictures from MediaStore and groups them by album (bucket) for the image
 * pickers. The list is built once and kept; getImagesBucketList(true) builds it again.
 */
public class AlbumHelper {

	/**
	 * Made on the first getHelper call; every later call returns this same object with its cached
	 * buckets.
	 */
	private static AlbumHelper instance;

	private ContentResolver cr;
	/** Thumbnail file path by image id. */
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	/** Buckets by bucket id, in the order they are first met (newest picture first). */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Set when a build ends, even if the picture query gave no cursor, so an empty result also
	 * stays cached until refresh is true.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first Context's resolver is kept; later init calls change nothing.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * The albums with their pictures; refresh reads MediaStore again instead of returning the list
	 * built before.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list on each call, so the caller may reorder or trim it, but the ImageBucket
		// objects inside are the cached ones.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void getThumbnail() {
		// Cleared first so thumbnails of removed pictures do not survive a rebuild.
		thumbnailList.clear();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
				null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			int idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			while (cursor.moveToNext()) {
				// Keyed by the id as a string so it matches the id string built in
				// buildImagesBucketList; if two rows share an image id, the later row wins.
				thumbnailList.put(String.valueOf(cursor.getLong(idColumn)),
						cursor.getString(dataColumn));
			}
		} finally {
			cursor.close();
		}
	}

	private void buildImagesBucketList() {
		// Cleared first so a refresh does not append to the old buckets.
		bucketList.clear();
		// Must come before the picture query, because each ImageItem looks up its thumbnail as it
		// is made.
		getThumbnail();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameColumn = cursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String id = String.valueOf(cursor.getLong(idColumn));
					String bucketId = cursor.getString(bucketIdColumn);
					// Example: rows A1, B1, A2 give bucket A with A1 and A2 (count 2), then bucket
					// B with B1 (count 1), in that order.
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cursor.getString(bucketNameColumn);
						bucket.imageList = new ArrayList<ImageItem>();
						bucketList.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = id;
					item.imagePath = cursor.getString(dataColumn);
					// Null when the thumbnail table has no row for this id.
					item.thumbnailPath = thumbnailList.get(id);
					bucket.imageList.add(item);
					bucket.count = bucket.imageList.size();
				}
			} finally {
				cursor.close();
			}
		}
		hasBuildImagesBucketList = true;
	}
}
