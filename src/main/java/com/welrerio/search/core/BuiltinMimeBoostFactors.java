package com.welrerio.search.core;

import com.welrerio.search.util.Pair;

public class BuiltinMimeBoostFactors {
	/**
	 * Each built-in mime gets a fixed boost, and the factors are ten times apart, so a higher
	 * category ranks above the next one down. Audio, video and image share 1 and file sits below
	 * at 0.1.
	 */
	public static final Pair<String, Float>[] MIME_BOOST_FACTORS = new Pair[]{
		new Pair<String, Float>(SearchBuiltinMimes.APP.mime, 10000000f),
		new Pair<String, Float>(SearchBuiltinMimes.WEB.mime, 1000000f),
		new Pair<String, Float>(SearchBuiltinMimes.SMS.mime, 100000f),
		new Pair<String, Float>(SearchBuiltinMimes.MMS.mime, 100000f),
		new Pair<String, Float>(SearchBuiltinMimes.SIMSMS.mime, 100000f),
		new Pair<String, Float>(SearchBuiltinMimes.EMAIL.mime, 10000f),
		new Pair<String, Float>(SearchBuiltinMimes.CALL.mime, 1000f),
		new Pair<String, Float>(SearchBuiltinMimes.CALENDAR.mime, 100f),
		new Pair<String, Float>(SearchBuiltinMimes.NOTES.mime, 10f),
		new Pair<String, Float>(SearchBuiltinMimes.AUDIO.mime, 1f),
		new Pair<String, Float>(SearchBuiltinMimes.VIDEO.mime, 1f),
		new Pair<String, Float>(SearchBuiltinMimes.IMAGE.mime, 1f),	
		new Pair<String, Float>(SearchBuiltinMimes.FILE.mime, 0.1f)
	};
}
