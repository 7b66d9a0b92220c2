/*
 * Turns a note's modified value into a startTime field and a display_date without the year, in the
 * onEnd hook.
 */
package com.welrerio.search.core.extractors;

import com.welrerio.search.adapt.GenericExtractor;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.core.SearchDataUtil;
import com.welrerio.search.util.DateUtil;
import com.welrerio.search.util.StringUtil;

public class NotesExtractor extends GenericExtractor{

    public NotesExtractor(int schemaID)
    {
        super(schemaID);
    }
    
//  modified as datetime
    @Override
    protected void onEnd(SearchData searchData) {
        String datetime = searchData.getFieldValue("modified");
        long startTime = StringUtil.parseLong(datetime);
        // A modified value that parses to zero or below adds neither field, so the data is left as
        // it was.
        if(startTime  > 0) {
            SearchDataUtil.addTimeInSearchData(searchData, "startTime", startTime);
            String display_date = DateUtil.getStandardTimeNoYear(startTime);
            searchData.addField("display_date", display_date, "display_date", true);            
        }
    }
}
