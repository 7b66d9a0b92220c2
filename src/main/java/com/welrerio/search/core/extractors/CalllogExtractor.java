/*
 * Enriches call log rows after generic extraction. It maps the numeric call type to a name and
 * adds a year-less display date. It looks up a contact name for the number. Which fields carry the
 * title and the search content depends on whether a name was found; the number is always added as
 * highlight.
 */
package com.welrerio.search.core.extractors;

import android.provider.CallLog;

import com.welrerio.search.adapt.GenericExtractor;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.core.SearchDataUtil;
import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.DateUtil;
import com.welrerio.search.util.PinYinUtil;
import com.welrerio.search.util.SearchUtil;
import com.welrerio.search.util.StringUtil;

public class CalllogExtractor extends GenericExtractor {

	public CalllogExtractor(int tableId) {
		super(tableId);
	}

	@Override
	protected void onEnd(SearchData searchData) throws BaseSearchException {
		String calltype = searchData.getFieldValue("type");
		// convert the numeric call type to its name
		calltype = getCalllogType(calltype);
		searchData.addField("calltype", calltype, "calltype", true);

		String number = searchData.getFieldValue("number");

		long date = SearchDataUtil.getValueAsLong(searchData, "date");
		String displayDate = DateUtil.getStandardTimeNoYear(date);
		searchData.addField("display_date", displayDate, "display_date", true);

		String person = SearchUtil.getPersonByNumber(_context
				.getContentResolver(), number);
		// With no matching contact, the number itself becomes the title. Otherwise the person's
		// name is the title and the number stays searchable as content.
		if (StringUtil.isEmpty(person)) {
			searchData.addField("number", number, "content,title,number");
		} else {
			searchData.addField("person", person,
					"content,word_content,title", true);
			searchData.addField("number", number, "content,number");
		}
		if (StringUtil.isNotEmpty(person)) {
			String pinyin = PinYinUtil.getIndexPinyinContent(person);
			searchData.addField("person_pinyin", pinyin, "content");
		}
		searchData.addField("highlight", number, "highlight", true);

	}

	/**
	 * Only the incoming, outgoing and missed types get a name; any other value gives an empty
	 * string.
	 */
	private String getCalllogType(String calltype) {
		int callType = StringUtil.parseInt(calltype);
		String str = "";
		switch (callType) {
		case CallLog.Calls.INCOMING_TYPE:
			str = "incoming";
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			str = "outgoing";
			break;
		case CallLog.Calls.MISSED_TYPE:
			str = "missed";
			break;
		}
		return str;
	}
}
