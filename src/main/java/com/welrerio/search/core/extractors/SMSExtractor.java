/*
 * In its onEnd hook, turns an SMS record into indexable fields. Messages flagged with the security
 * category in the summary provider are dropped by throwing ResourceDeleteTagException. Otherwise
 * it adds the date, the addresses resolved to contacts with their pinyin, a sender or receiver
 * field, and a folder ID derived from type. extractSMSAddr splits the comma-separated address
 * field into the shared _address, _searchableAddress and nameList fields that onEnd reads right
 * afterwards. Unlike the MMS path, the date is used as stored without scaling, and every field is
 * added with true as its last argument.
 */
package com.welrerio.search.core.extractors;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.welrerio.search.adapt.GenericExtractor;
import com.welrerio.search.core.SearchBuiltinTypes;
import com.welrerio.search.core.SearchConsts;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.core.SearchDataUtil;
import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.DateUtil;
import com.welrerio.search.util.PinYinUtil;
import com.welrerio.search.util.ResourceDeleteTagException;
import com.welrerio.search.util.SearchUtil;
import com.welrerio.search.util.StringUtil;

public class SMSExtractor extends GenericExtractor {
	private static final int SECURITY_SMS = 1;
	private String _address;
	private String _searchableAddress;
	private PinYinUtil.NameList nameList = new PinYinUtil.NameList();

	public SMSExtractor(int schemaID) {
		super(schemaID);
	}

	/**
	 * Performs the same summary lookup as MMSExtractor. Returns true only for a row matching the
	 * message type, the given category, and the resource's last path segment as mid.
	 */
	private Boolean isCategory(String resourceID, int category, int msgType) {
		Boolean ret = false;
		StringBuilder swhere = new StringBuilder("");
		swhere.append("type = " + msgType)
				.append(" and mid = " + Uri.parse(resourceID).getLastPathSegment())
				.append(" and category = " + category);
		Cursor cursor = null;
		try {
			cursor = Extractors.currentResolver.query(
					SearchBuiltinTypes.SUMMARY_CONTENT_URI,
					new String[] { "category" }, 
					swhere.toString(), null, null);

			if (null != cursor && cursor.moveToFirst()) {
				if (cursor.getInt(0) == SECURITY_SMS) {
					ret = true;
				} else
					ret = false;
			}
		} finally {
			if (null != cursor)
				cursor.close();
		}

		return ret;
	}

	@Override
	protected void onEnd(SearchData searchData) throws BaseSearchException {
		int security = 0;
		String uri = searchData.getResourceID();
		
		// SMS flagged with the security category are dropped through
		// ResourceDeleteTagException.
		if (isCategory(searchData.getResourceID(), SECURITY_SMS, SearchConsts.SMS)) {
			security = SECURITY_SMS;
		}
		if (isSecuritySMS(security)) {
			throw new ResourceDeleteTagException(uri);
		}
		String addressField = "address";
		String address = searchData.getFieldValue(addressField);
		
		long date = SearchDataUtil.getValueAsLong(searchData, "date");
		String time = DateUtil.getStandardTimeNoYear(date);
		searchData.addField("display_date", time, "display_date", true);

		extractSMSAddr(address);
		searchData.addField("title", _address, "title", true);
		searchData.addField("searchableAddress", _searchableAddress, "content,word_content", true);
		String namePinyin = nameList.getPinyin();
		searchData.addField("addr_pinyin", namePinyin, "content", true);

		if (isInboxType(searchData)) {
			searchData.addField("sender", _searchableAddress + "," + namePinyin, "sender", true);
		} else {
			searchData.addField("receiver",_searchableAddress + "," + namePinyin, "receiver", true);
		}
		
//		判断folder_id
		String type = searchData.getFieldValue("type");
		String folder_id;
		// type 1 maps to folder 1, 2 to 3, 3 to 4, and anything else to 2. Type 3 also copies the
		// body into draft_body.
		if (type.equalsIgnoreCase("1")) {
			folder_id = "1";
		} else if (type.equalsIgnoreCase("2")) {
			folder_id = "3";
		} else if (type.equalsIgnoreCase("3")) {
			folder_id = "4";
			searchData.addField("draft_body",searchData.getFieldValue("body"), "draft_body", true);
		} else {
			folder_id = "2";
		}
		
		searchData.addField("folder_id", folder_id, "folder_id", true);
	}

	/**
	 * Only a type field equal to "1" counts as inbox; every other value makes onEnd add a receiver
	 * field instead of a sender field.
	 */
	private boolean isInboxType(SearchData searchData) {
		String type = searchData.getFieldValue("type");
		return type.equals(String.valueOf(1));
	}
	
	/**
	 * Splits the raw address on commas and normalises each part. When a contact name is found, the
	 * name replaces the number in _address and is added after the number in _searchableAddress.
	 * Example: "123,456", with 123 belonging to contact N, gives _address "N,456" and
	 * _searchableAddress "123,N,456". An empty input leaves both strings empty.
	 */
	private void extractSMSAddr(String orig) {
		_address = "";
		_searchableAddress = "";
		nameList.cleanPinyin();
		
		if (!StringUtil.isEmpty(orig)) {
			ContentResolver resolver = Extractors.currentResolver;
			String[] array = orig.split(",");
			for (String ele : array) {
				String number = SearchUtil.getNormalPhoneNumber(ele);
				
				_searchableAddress += number + ",";
				
				String name = SearchUtil.getPersonByNumber(resolver, number);
				if (StringUtil.isNotEmpty(name)) {
					_address += name + ",";
					
					_searchableAddress += name + ",";
					nameList.add(name);
				} else {
					_address += number + ",";
				}
			}
			
			if (_address.length() > 0) {
				_address = _address.substring(0, _address.length() - 1);
			}
			
			if (_searchableAddress.length() > 0) {
				_searchableAddress = _searchableAddress.substring(0, _searchableAddress.length() - 1);
			}
		}
	}

	private boolean isSecuritySMS(int category) {
		return category == SECURITY_SMS;
	}
}
