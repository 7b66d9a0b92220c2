package com.welrerio.search.core;

import com.welrerio.search.util.Mime;

public class SearchBuiltinMimes
{
	// A1: Application Item
	public static final Mime APP = new Mime("app/application/android", "application");

	// Note: PIM Items
	// P1: Calendar Item
	public static final Mime CALENDAR = new Mime("pim/calendar/android", "calendar", "com.android.calendar");
	// P2: Call Log Item
	public static final Mime CALL = new Mime("call/calllog/android", "calllog", "welrerio.calllog");
	// P3: Contact Item
	public static final Mime CONTACT = new Mime("contacts/contact/android", "contact", "com.android.contacts");
	// P3.2: Contact Item
	public static final Mime SIMCONTACT = new Mime("contacts/contact/sim/android", "simContact", "com.android.contacts");
	// P4: Email Item
	public static final Mime EMAIL = new Mime("email/android", "email", "com.android.email");
	// P5: Message Item
	public static final Mime MMS = new Mime("message/mms/android", "mms", "com.welrerio.mms");
	public static final Mime SMS = new Mime("message/sms/android", "sms", "com.welrerio.mms");
	/**
	 * SIM contact and SIM message entries share the package of their phone counterparts and differ
	 * only in path and name.
	 */
	public static final Mime SIMSMS = new Mime("message/sms/sim/android", "simSms", "com.welrerio.mms");
	// N1: Note Item
	public static final Mime NOTES = new Mime("notes/android", "notes", "com.welrerio.notepad");

	// W1: Bookmark Item
	public static final Mime WEB = new Mime("web/bookmark/android", "web", "com.android.browser");

	// App: Widget
	public static final Mime WIDGET = new Mime("app/widget/android", "widget", "com.welrerio.mobilewidget");

	// File: Media Items
	// M1: Image Item
	public static final Mime IMAGE = new Mime("media/image/android", "image", "com.android.camera");
	// M2: Audio Item
	public static final Mime AUDIO = new Mime("media/audio/android", "audio", "com.android.music");
	// M3: Video Item
	public static final Mime VIDEO = new Mime("media/video/android", "video", "com.android.music");

	// F: File
	public static final Mime FILE = new Mime("file/file/android", "file", "com.android.file");
}
