/*
 * In its onEnd hook, turns an MMS record into indexable search fields. Messages flagged with the
 * security category in the summary provider are dropped by throwing ResourceDeleteTagException.
 * Otherwise it adds a millisecond date, the plain-text body parts, the addresses resolved to
 * contact names with their pinyin, the decoded subject, and a folder ID derived from msg_box. The
 * body and addresses come from the "part" and "addr" child URIs of the resource URI.
 * extractMMSAddr fills the shared _address, _searchableAddress and nameList fields that onEnd
 * reads right afterwards, so it must run before the address fields are added.
 */
package com.welrerio.search.core.extractors;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.welrerio.search.adapt.GenericExtractor;
import com.welrerio.search.core.SearchBuiltinMimes;
import com.welrerio.search.core.SearchBuiltinTypes;
import com.welrerio.search.core.SearchConsts;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.core.SearchDataUtil;
import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.DateUtil;
import com.welrerio.search.util.EncodedStringValue;
import com.welrerio.search.util.LoggerFactory;
import com.welrerio.search.util.PinYinUtil;
import com.welrerio.search.util.ResourceDeleteTagException;
import com.welrerio.search.util.SearchUtil;
import com.welrerio.search.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MMSExtractor extends GenericExtractor {
	private static final String ADDRESS = "addr";
	private static final String SUBJECT = "sub";
	private static final String ADDRESS_PINYIN = "addr_pinyin";
	private static final int SECURITY_MMS = 1;
	/**
	 * Comma-separated display addresses, using the contact name where one is found and the
	 * normalised number otherwise. Rebuilt on every extractMMSAddr call.
	 */
	private String _address;
	/**
	 * Comma-separated normalised numbers only, used for the searchableAddress, sender and receiver
	 * fields.
	 */
	private String _searchableAddress;
	/**
	 * Collects resolved contact names so getPinyin can supply the addr_pinyin value. Cleared at
	 * the start of each address extraction.
	 */
	private PinYinUtil.NameList nameList = new PinYinUtil.NameList();

	public MMSExtractor(int schemaID) {
		super(schemaID);
	}

	private Boolean isCategory(String resourceID, int category, int msgType) {
		Boolean ret = false;
		StringBuilder swhere = new StringBuilder("");
		swhere.append("type = " + msgType)
				.append(" and mid = " + Uri.parse(resourceID).getLastPathSegment())
				.append(" and category = " + category);
		Cursor cursor = null;
		try {
			cursor = Extractors.currentResolver.query(SearchBuiltinTypes.SUMMARY_CONTENT_URI, new String[] {
				"category"
			}, swhere.toString(), null, null);

			if (null != cursor && cursor.moveToFirst()) {
				if (cursor.getInt(0) == SECURITY_MMS) {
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
		// DON'T extract the deleted resource.
		String resourceID = searchData.getResourceID();
		// MMS marked with the security category are not indexed; throwing
		// ResourceDeleteTagException tells the caller to drop the resource instead.
		int security = isCategory(resourceID, SECURITY_MMS, SearchConsts.MMS) ? SECURITY_MMS : 0;
		if (isSecurityMMS(security)) {
			throw new ResourceDeleteTagException(resourceID);
		}
		
		long date = SearchDataUtil.getValueAsLong(searchData, "date");
		// MMS dates are stored in seconds, so they are scaled to milliseconds before formatting
		// and storing; a stored 5 becomes 5000.
		String time = DateUtil.getStandardTimeNoYear(reCalMMSDate(date));
		searchData.addField("display_date", time, "display_date", true);
		searchData.addField("date", String.valueOf(reCalMMSDate(date)), "time", true);
		Uri uri = Uri.parse(searchData.getResourceID());

		// get body, limited to the index size setting for mms
		String body = StringUtil.joinString(",", extractMMSBody(Uri.withAppendedPath(uri, "part")));
		// The setting is in kilobytes but the cap is applied to characters: a setting of 4 keeps
		// at most 4096 characters of the comma-joined body.
		int maxSize = SearchUtil.getIndexSizeSetting(SearchBuiltinMimes.MMS.description) * 1024;
		if (body.length() > maxSize)
			body = body.substring(0, maxSize);

		// determine whether display the sender or receiver
		boolean mmsFolder = isInboxType(searchData);
		// get address
		extractMMSAddr(Uri.withAppendedPath(uri, "addr"), mmsFolder);

		// get subject
		String subject = getSubject(searchData);

		searchData.addField(
				ADDRESS,
				_address,
				"content,word_content,title,name");
		searchData.addField(
				MMSExtractor.SUBJECT,
				subject,
				"content,word_content,highlight,subject");
		searchData.addField(
				"body",
				body,
				"word_content,default_highlight");
		searchData.addField(
				"searchableAddress",
				_searchableAddress,
				"content,word_content,address");

		String namePinyin = nameList.getPinyin();
		searchData.addField(ADDRESS_PINYIN, namePinyin, "content");

		// Inbox messages expose the addresses as sender and all others as receiver, each followed
		// by a comma and the contacts' pinyin.
		if (mmsFolder) {
			searchData.addField("sender", _searchableAddress + "," + namePinyin, "sender");
		} else {
			searchData.addField("receiver", _searchableAddress + "," + namePinyin, "receiver");
		}

		// 判断folder_id
		String type = searchData.getFieldValue("msg_box");
		String folder_id;
		// msg_box 1 maps to folder 1, 2 to 3, 3 to 4, and any other value to 2. SMSExtractor
		// applies the same mapping to its type field.
		if (type.equalsIgnoreCase("1")) {
			folder_id = "1";
		} else if (type.equalsIgnoreCase("2")) {
			folder_id = "3";
		} else if (type.equalsIgnoreCase("3")) {
			folder_id = "4";
		} else {
			folder_id = "2";
		}

		searchData.addField(
				"folder_id",
				folder_id,
				"folder_id",
				true);
	}

	private boolean isInboxType(SearchData searchData) {
		String type = searchData.getFieldValue("msg_box");
		return type.equals(String.valueOf(SearchConsts.MESSAGE_BOX_INBOX));
	}

	/**
	 * Reinterprets each char of temp as one ISO-8859-1 byte and decodes those bytes with the given
	 * charset through EncodedStringValue. If the byte conversion throws, the error is logged and
	 * temp is returned unchanged.
	 */
	public static String convertString(int encoding, String temp) {
		String text = temp;
		try {
			byte[] bytes = temp.getBytes("iso-8859-1");
			EncodedStringValue stringValue = new EncodedStringValue(encoding, bytes);
			text = stringValue.getString();
		} catch (UnsupportedEncodingException e) {
			LoggerFactory.logger.error(MMSExtractor.class, e);
		}

		return text;
	}

	/**
	 * Decodes the raw sub field with the charset held in sub_cs. A null subject is returned as
	 * null without decoding.
	 */
	private String getSubject(SearchData searchData) {
		String subject = searchData.getFieldValue("sub");
		if (null != subject) {
			int encoding = SearchDataUtil.getValueAsInt(searchData, "sub_cs");
			subject = convertString(encoding, subject);
		}

		return subject;
	}

	/**
	 * Collects the text of every part row whose ct is text/plain, ignoring case, and skips parts
	 * with null text. Any exception is printed and ends the scan, and whatever was gathered so far
	 * is returned.
	 */
	private List<String> extractMMSBody(Uri partUri) {
		List<String> list = new ArrayList<String>();
		Cursor cur = null;

		try {
			cur = Extractors.currentResolver.query(partUri, null, null, null, null);
			while (cur.moveToNext()) {
				String ct = SearchUtil.getColumnAsString(cur, "ct");
				if (ct.equalsIgnoreCase("text/plain")) {
					String body = SearchUtil.getColumnAsString(cur, "text");
					if (body != null)
						list.add(new String(body));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cur)
				cur.close();
		}

		return list;
	}

	/**
	 * For inbox messages only address rows whose type is '137' are read; for other boxes, only
	 * rows of any other type. Example: numbers 123 (contact N) and 456 give _address "N,456" and
	 * _searchableAddress "123,456".
	 */
	private void extractMMSAddr(Uri addrUri, boolean inboxType) {
		Cursor cur = null;
		_address = "";
		_searchableAddress = "";
		nameList.cleanPinyin();
		String operator = "=";
		if (!inboxType) {
			operator = "!=";
		}
		String where = "type" + operator + "'137'";
		try {
			ContentResolver resolver = Extractors.currentResolver;
			cur = resolver.query(addrUri, null, where, null, null);

			while (cur.moveToNext()) {
				String orig = SearchUtil.getColumnAsString(cur, "address");
				String number = SearchUtil.getNormalPhoneNumber(orig);

				_searchableAddress += number + ",";

				String name = SearchUtil.getPersonByNumber(resolver, number);
				if (!StringUtil.isEmpty(name)) {
					_address += name + ",";

					nameList.add(name);
				} else {
					_address += number + ",";
				}
			}

			// Drops the trailing comma left by the loop; empty strings are left as they are.
			if (_address.length() > 0) {
				_address = _address.substring(0, _address.length() - 1);
			}

			if (_searchableAddress.length() > 0) {
				_searchableAddress = _searchableAddress.substring(0, _searchableAddress.length() - 1);
			}
		} finally {
			if (null != cur)
				cur.close();
		}
	}

	private long reCalMMSDate(long date) {
		// date of mms is saved as seconds.so we need to *1000 to keep the
		// consistency with sms.
		date = date * 1000;

		return date;
	}

	private boolean isSecurityMMS(int category) {
		return category == SECURITY_MMS;
	}
}
