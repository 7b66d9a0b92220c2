/*
 * Post-processes calendar event rows after generic extraction. When dtend is absent, it derives
 * the end time from dtstart plus the parsed duration and writes it back as dtend. It then adds the
 * start time and a year-less display date. For events whose allDay is "0" it also adds the end
 * time.
 */
package com.welrerio.search.core.extractors;

import com.welrerio.search.adapt.GenericExtractor;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.core.SearchDataUtil;
import com.welrerio.search.util.DateUtil;
import com.welrerio.search.util.StringUtil;

public class CalendarExtractor extends GenericExtractor {
	private static long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

	public CalendarExtractor(int tableId) {
		super(tableId);
	}

	@Override
	protected void onEnd(SearchData searchData) {
		String startTime = searchData.getFieldValue("dtstart");
		String endTime = searchData.getFieldValue("dtend");
		String duration = searchData.getFieldValue("duration");
		String allDay = searchData.getFieldValue("allDay");

		long startTimeI = StringUtil.parseLong(startTime);

		long endTimeI = 0;
		if (endTime != null) {
			endTimeI = StringUtil.parseLong(endTime);
		} else {
			// With start 1000 and duration "P3600S", the end becomes 1000 + 3600000 = 3601000.
			long durationI = parseDuration(duration);
			endTimeI = durationI + startTimeI;
			searchData.addField("dtend", String.valueOf(endTimeI), "dtend");
		}

		// Times of zero or below count as missing and add no time fields.
		if (0 < startTimeI) {
			SearchDataUtil.addTimeInSearchData(searchData, "startTime", startTimeI);

			String displayDate = DateUtil.getStandardTimeNoYear(startTimeI);
			searchData.addField("display_date", displayDate, "display_date", true);
		}
		if (0 < endTimeI) {
			if (allDay.equals("0")) {
				SearchDataUtil.addTimeInSearchData(searchData, "endTime", endTimeI);
			}
		}
	}

	// Parses durations like "P<n>S" (seconds) or "P<n>D" (days) into milliseconds.
	private long parseDuration(String duration) {
		long durationI = 0;
		if (duration != null) {
			if (duration.indexOf('P') == 0) {
				long mark = 1000;
				// Only a trailing D switches the unit to days; any other final letter is read as
				// seconds.
				if (duration.indexOf('D') == duration.length() - 1) {
					mark = DAY_IN_MILLIS;
				}
				// Strips the leading P and the final unit letter, so "P2D" leaves "2" and yields 2
				// * 86400000 = 172800000 ms.
				duration = duration.substring(1, duration.length() - 1);
				durationI = mark * StringUtil.parseLong(duration);
			}
		}
		return durationI;
	}

}
