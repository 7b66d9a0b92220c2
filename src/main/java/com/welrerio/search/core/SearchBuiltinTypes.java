/*
 * Builds, once at class load, the fixed table of built-in searchable types, each pairing a content
 * URI with its Mime and the extractor that reads that source. Most extractors get their own raw
 * resource, while applications use the shared AppExtractor.INSTANCE. The same static block derives
 * a list of the distinct Mimes from the table, in table order. Both are exposed through static
 * getters, and the class cannot be instantiated.
 */
package com.welrerio.search.core;

import android.net.Uri;
import android.provider.CallLog;
import android.provider.MediaStore;

import com.welrerio.search.R;
import com.welrerio.search.adapt.GenericExtractor;
import com.welrerio.search.core.extractors.AppExtractor;
import com.welrerio.search.core.extractors.CalendarExtractor;
import com.welrerio.search.core.extractors.CalllogExtractor;
import com.welrerio.search.core.extractors.EmailExtrator;
import com.welrerio.search.core.extractors.FileExtractor;
import com.welrerio.search.core.extractors.MMSExtractor;
import com.welrerio.search.core.extractors.MediaExtractor;
import com.welrerio.search.core.extractors.NotesExtractor;
import com.welrerio.search.core.extractors.SMSExtractor;
import com.welrerio.search.core.extractors.SimSMSExtractor;
import com.welrerio.search.util.Mime;
import com.welrerio.search.util.SearchType;

import java.util.ArrayList;

public class SearchBuiltinTypes
{
	/**
	 * Provider URIs for sources without a platform constant; the call log and media types use
	 * CallLog and MediaStore URIs instead.
	 */
	public static final Uri NOTES_CONTENT_URI = Uri.parse("content://com.welrerio.provider.NotePad/notes");
	public static final Uri EMAIL_CONTENT_URI = Uri.parse("content://com.android.email.provider/message");
	public static final Uri APP_CONTENT_URI = Uri.parse("content://Application");
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	public static final Uri SIMSMS_CONTENT_URI = Uri.parse("content://simsms");
	public static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");
	public static final Uri SUMMARY_CONTENT_URI = Uri.parse("content://message_summary");
	public static final Uri CALENDAR_CONTENT_URI = Uri.parse("content://com.android.calendar/events");
	public static final Uri FILE_CONTENT_URI = Uri.parse("content://media/external/file");
	public static final Uri BROWSER_CONTENT_URI = Uri.parse("content://com.android.browser/bookmarks");
	/**
	 * Initialized at its declaration, which comes before the static block, so the loop below can
	 * add to it.
	 */
	private static final ArrayList<Mime> BUILTIN_LIST = new ArrayList<Mime>();
	private static final SearchType[] BUILTIN_TYPES;

	static
	{
		// Thirteen entries; the array order is the order that callers of builtInTypes see.
		BUILTIN_TYPES = new SearchType[] {
											new SearchType(CallLog.Calls.CONTENT_URI, SearchBuiltinMimes.CALL, new CalllogExtractor(R.raw.calllog)),
											new SearchType(SMS_CONTENT_URI, SearchBuiltinMimes.SMS, new SMSExtractor(R.raw.sms)),
											new SearchType(SIMSMS_CONTENT_URI, SearchBuiltinMimes.SIMSMS, new SimSMSExtractor(R.raw.simsms)),
											new SearchType(MMS_CONTENT_URI, SearchBuiltinMimes.MMS, new MMSExtractor(R.raw.mms)),
											new SearchType(EMAIL_CONTENT_URI, SearchBuiltinMimes.EMAIL, new EmailExtrator(R.raw.email)),
											new SearchType(CALENDAR_CONTENT_URI, SearchBuiltinMimes.CALENDAR, new CalendarExtractor(R.raw.calendar)),
											new SearchType(NOTES_CONTENT_URI, SearchBuiltinMimes.NOTES, new NotesExtractor(R.raw.notes)),
											new SearchType(BROWSER_CONTENT_URI, SearchBuiltinMimes.WEB, new GenericExtractor(R.raw.web)),
											new SearchType(APP_CONTENT_URI, SearchBuiltinMimes.APP, AppExtractor.INSTANCE),
											new SearchType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, SearchBuiltinMimes.IMAGE, new MediaExtractor(R.raw.image)),
											new SearchType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SearchBuiltinMimes.AUDIO, new MediaExtractor(R.raw.audio)),
											new SearchType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, SearchBuiltinMimes.VIDEO, new MediaExtractor(R.raw.video)),
											new SearchType(FILE_CONTENT_URI, SearchBuiltinMimes.FILE, new FileExtractor(R.raw.file)),
		                                    };

		for(SearchType type : BUILTIN_TYPES)
		{
			Mime mime = type.mime;
			// contains compares with Mime.equals, so a Mime shared by two entries is listed once,
			// at its first position.
			if(!BUILTIN_LIST.contains(mime))
			{
				BUILTIN_LIST.add(mime);
			}
		}
	}

	private SearchBuiltinTypes()
	{
		// Do nothing
	}

	/**
	 * Returns the builtin types.
	 *
	 * @return an array of SearchType
	 */
	public static SearchType[] builtInTypes()
	{
		// Returns the array itself, not a copy, so any change a caller makes is seen by every
		// later caller.
		return BUILTIN_TYPES;
	}

	public static ArrayList<Mime> builtInList()
	{
		// Also returns the live list, shared by all callers.
		return BUILTIN_LIST;
	}
}
