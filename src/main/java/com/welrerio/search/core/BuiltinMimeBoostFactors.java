/*
 * Static table that gives each built-in mime its ranking boost from MimeBoostTable's rank
 * categories, listed from category 1 to 9. Some mimes share a category: SMS, MMS and SIMSMS all
 * use category 3, and audio, video and image all use category 8.
 */
package com.welrerio.search.core;

import com.welrerio.search.util.Pair;

public class BuiltinMimeBoostFactors {
	/**
	 * Built as a raw Pair array because Java cannot create generic arrays, so this assignment is
	 * unchecked.
	 */
	public static final Pair<String, Float>[] MIME_BOOST_FACTORS = new Pair[]{
		new Pair<String, Float>(SearchBuiltinMimes.APP.mime, MimeBoostTable.RANK_CATEGORY_1),
		new Pair<String, Float>(SearchBuiltinMimes.WEB.mime, MimeBoostTable.RANK_CATEGORY_2),
		new Pair<String, Float>(SearchBuiltinMimes.SMS.mime, MimeBoostTable.RANK_CATEGORY_3),
		new Pair<String, Float>(SearchBuiltinMimes.MMS.mime, MimeBoostTable.RANK_CATEGORY_3),
		new Pair<String, Float>(SearchBuiltinMimes.SIMSMS.mime, MimeBoostTable.RANK_CATEGORY_3),
		new Pair<String, Float>(SearchBuiltinMimes.EMAIL.mime, MimeBoostTable.RANK_CATEGORY_4),
		new Pair<String, Float>(SearchBuiltinMimes.CALL.mime, MimeBoostTable.RANK_CATEGORY_5),
		new Pair<String, Float>(SearchBuiltinMimes.CALENDAR.mime, MimeBoostTable.RANK_CATEGORY_6),
		new Pair<String, Float>(SearchBuiltinMimes.NOTES.mime, MimeBoostTable.RANK_CATEGORY_7),
		new Pair<String, Float>(SearchBuiltinMimes.AUDIO.mime, MimeBoostTable.RANK_CATEGORY_8),
		new Pair<String, Float>(SearchBuiltinMimes.VIDEO.mime, MimeBoostTable.RANK_CATEGORY_8),
		new Pair<String, Float>(SearchBuiltinMimes.IMAGE.mime, MimeBoostTable.RANK_CATEGORY_8),	
		new Pair<String, Float>(SearchBuiltinMimes.FILE.mime, MimeBoostTable.RANK_CATEGORY_9)
	};
}
