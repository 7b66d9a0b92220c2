/*
 * Supplies the row hash for media rows, built from the id, the added time and the modified time,
 * so changing any of them changes the string that is hashed.
 */
package com.welrerio.monitor.processor;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaProcessor extends DatabaseProcessor {
	public static final Uri IMAGE_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	public static final Uri AUDIO_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	public static final Uri VIDEO_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	
	/**
	 * 由_ID，添加时间，修改时间计算哈希值
	 */
	@Override
	public int getAppHashValue(Cursor cur, Uri appUri) {
		// Example: id 5, added 100 and modified 200 give "5,100,200", whose hashCode() is
		// returned; the image column names are used for audio and video as well.
		String temp = "";
		temp += cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID)) + ",";
		temp += cur.getInt(cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) + ",";
		temp += cur.getInt(cur.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
		
		return temp.hashCode();
	}
}
