/*
 * Turns a date or date-time token into epoch milliseconds for range bounds. An 8-character value
 * is read as a day, and a 15-character one as a day plus a time of day. An end bound gets one unit
 * of that precision added, so the whole last day or second is covered. The two formats are created
 * lazily, and parsing is serialized on the single instance.
 */
package com.welrerio.search.adapt.tokenizer;

import com.welrerio.search.adapt.SearchQueryException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTokenTransformer extends RangeTokenTransformer
{
    public static final DateTokenTransformer INSTANCE = new DateTokenTransformer();
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;
    private static final long ONE_SECOND = 1000;

    private DateTokenTransformer()
    {
    }

    @Override
    protected String formatString(String input, boolean isStartField) throws SearchQueryException
    {
        return getDateInternStr(input, isStartField);
    }

	private SimpleDateFormat _simpleDateFormat, _simpleTimeFormat;
	
	/**
	 * Double-checked lazy creation; SimpleDateFormat is not thread-safe, so getDateInternStr
	 * parses under the instance's lock.
	 */
	private SimpleDateFormat getDateFormat()
	{
		if (_simpleDateFormat == null)
		{
			synchronized (INSTANCE)
			{
				if (_simpleDateFormat == null)
				{
					_simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
				}
			}
		}
		
		return _simpleDateFormat;
	}
	
	private SimpleDateFormat getTimeFormat()
	{
		if (_simpleTimeFormat == null)
		{
			synchronized (INSTANCE)
			{
				if (_simpleTimeFormat == null)
				{
					_simpleTimeFormat = new SimpleDateFormat("yyyyMMdd.HHmmss");
				}
			}
		}
		return _simpleTimeFormat;
	}

    /**
     * synchronized locks this, which can only be INSTANCE because the constructor is private, so
     * it shares the lock used for lazy creation. Any length other than 8 or 15, or text the format
     * rejects, ends in SearchQueryException.
     */
    private synchronized String getDateInternStr(String dateStr, boolean isStartField) throws SearchQueryException
    {
    	try {
	        Date date;
	        long dateLong,precision;
	
	        if (dateStr.length() == 8) {
	            date = getDateFormat().parse(dateStr);
	            precision = ONE_DAY;
	        }
	        else if(dateStr.length() == 15) {
	            date = getTimeFormat().parse(dateStr);
	            precision = ONE_SECOND;
	        }
	        else {
	            throw new SearchQueryException("Date format Error : " + dateStr);
	        }
	            
            dateLong = date.getTime();
            // A start bound keeps the parsed instant; an end bound is moved forward by ONE_DAY
            // (86400000 ms) or ONE_SECOND (1000 ms).
            if (isStartField) {
                return new Long(dateLong).toString();
            }
            else {
                return new Long(dateLong + precision).toString();
            }
    	}
    	catch (ParseException e) {
           throw new SearchQueryException(e);
    	}
    }
}
