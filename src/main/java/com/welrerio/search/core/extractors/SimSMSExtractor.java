/*
 * Adds derived fields to an SMS record stored on the SIM once its raw fields have been extracted.
 * These are a year-less display date, a title that is the contact name or else the normalized
 * number, the name's pinyin, a searchable number field, and a sender or receiver field chosen by
 * the record's status.
 */
package com.welrerio.search.core.extractors;

import android.content.ContentResolver;

import com.welrerio.search.adapt.GenericExtractor;
import com.welrerio.search.core.SearchConsts;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.core.SearchDataUtil;
import com.welrerio.search.util.DateUtil;
import com.welrerio.search.util.PinYinUtil;
import com.welrerio.search.util.SearchUtil;
import com.welrerio.search.util.StringUtil;

public class SimSMSExtractor extends GenericExtractor
{
    public SimSMSExtractor(final int schemaID)
    {
        super(schemaID);
    }

    @Override
    protected void onEnd(SearchData searchData)
    {
        ContentResolver resolver = Extractors.currentResolver;
        // The date field is read as a millisecond timestamp and formatted like "MM-dd HH:mm".
        long date = SearchDataUtil.getValueAsLong(searchData, "date");
        String dateString = DateUtil.getStandardTimeNoYear(date);
        searchData.addField("display_date", dateString,
                "display_date", true);
        String address = searchData.getFieldValue("address");
        String number = SearchUtil.getNormalPhoneNumber(address);
        String person = SearchUtil.getPersonByNumber(resolver, number);
        String pinyin = "";
        // The title falls back to the normalized number when no contact matches it.
        String title = number;
        if (StringUtil.isNotEmpty(person))
        {
            title = person;
            pinyin = PinYinUtil.getIndexPinyinContent(person);
            // addr_pinyin is added only when a contact name was found.
            searchData.addField("addr_pinyin", pinyin,
                    "content");
        }
        searchData.addField("title", title,
                "title,word_content", true);
        searchData.addField("searchableAddress", number,
                "content");
        String fieldName = "receiver";
        // A record whose status is SIM read or SIM unread counts as received, so its number is
        // stored as the sender; any other status stores it as the receiver.
        if (isInboxType(searchData))
        {
            fieldName = "sender";
        }
        // Joins number, name and pinyin with commas; pinyin stays empty when no name was found.
        searchData.addField(fieldName, number + "," + person + "," + pinyin, fieldName);
    }

    private boolean isInboxType(SearchData searchData)
    {
        // The status is read from the "read" field, which must be present because equals is called
        // on it.
        String type = searchData.getFieldValue("read");
        String readStatus = String.valueOf(SearchConsts.STATUS_ON_SIM_READ);
        String unreadStatus = String.valueOf(SearchConsts.STATUS_ON_SIM_UNREAD);
        return type.equals(readStatus) || type.equals(unreadStatus);
    }
}
