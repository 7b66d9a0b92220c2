/*
 * Checks media-store file rows after generic extraction and adds a title, a lower-cased directory
 * and a display time. extractData returns null when the file is missing or when its path, format
 * or modification time is empty. In that case AbstractExtractor.extract produces no document.
 */
package com.welrerio.search.core.extractors;

import com.welrerio.search.adapt.GenericExtractor;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.DateUtil;
import com.welrerio.search.util.StringUtil;

import java.io.File;

public class FileExtractor extends GenericExtractor {
	/**
	 * onEnd sets this during super.extractData, and extractData reads it right after, so calls on
	 * one instance must not overlap.
	 */
	private boolean mIsFileValid = true;

	public FileExtractor(int tableId) {
		super(tableId);
	}

	@Override
	protected void onEnd(SearchData searchData) {
		String path = searchData.getFieldValue("_data");
		String format = searchData.getFieldValue("format");
		String modifiedTime = searchData.getFieldValue("date_modified");

		// Reset on every row, so a failure on one row does not carry over to the next.
		mIsFileValid = true;
		if (!StringUtil.isEmpty(path) && !StringUtil.isEmpty(format)
				&& !StringUtil.isEmpty(modifiedTime)) {
			File file = new File(path);
			int index = path.lastIndexOf("/");
			if (!file.exists() || -1 == index) {
				mIsFileValid = false;
				return;
			}

			// For "/sdcard/a/b.mp3" the title is "b.mp3", and the stored directory "/sdcard/a/"
			// keeps its trailing slash.
			String title = path.substring(index + 1, path.length());
			String filePath = path.substring(0, index + 1);

			searchData.addField("title", title, "content,word_content,title");
			searchData.addField("data_path", filePath.toLowerCase(),
					"data_path");

			long time = StringUtil.parseLong(modifiedTime);
			String displayTime = DateUtil.getStandardTimeNoYear(time);
			searchData.addField("time", displayTime,
					"content,word_content,highlight");
		} else {
			mIsFileValid = false;
		}
	}

	@Override
	public SearchData extractData(String uriString) throws BaseSearchException {
		SearchData data = super.extractData(uriString);
		if (!mIsFileValid) {
			data = null;
		}
		return data;
	}

}
