/*
 * Adds a lowercased data_path field holding the parent directory of the _data path, trailing slash
 * included, only when the file exists; /sdcard/Music/a.mp3 gives /sdcard/music/.
 * SearchDataExtractorTraveser uses data_path as the document location.
 */
package com.welrerio.search.core.extractors;

import android.text.TextUtils;

import com.welrerio.search.adapt.GenericExtractor;
import com.welrerio.search.core.SearchData;

import java.io.File;

public class MediaExtractor extends GenericExtractor{
	
	public MediaExtractor(int schemaID)
	{
		super(schemaID);
	}
	
//	extract data path
	@Override
	protected void onEnd(SearchData searchData) {
		String data = searchData.getFieldValue("_data");
		if (!TextUtils.isEmpty(data)) {
			File file = new File(data);
			int index = data.lastIndexOf("/");
			if (file.exists() && (-1 != index)) {
				searchData.addField("data_path", data.substring(0, index  + 1).toLowerCase(), "data_path");
			}
		}
	}
}
