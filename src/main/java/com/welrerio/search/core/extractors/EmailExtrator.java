/*
 * Completes email rows after generic extraction by querying the email provider. It loads the
 * message body text, cut to the configured index size, and resolves the mailbox type to a folder
 * name. It turns the 0x01 and 0x02 characters in address lists into spaces. The sender is indexed
 * for inbox mail and the recipients for other folders, and sender and receiver fields are added in
 * both cases.
 */
package com.welrerio.search.core.extractors;

import android.database.Cursor;
import android.net.Uri;

import com.welrerio.search.adapt.GenericExtractor;
import com.welrerio.search.core.SearchBuiltinMimes;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.core.SearchDataUtil;
import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.SearchUtil;
import com.welrerio.search.util.StringUtil;

public class EmailExtrator extends GenericExtractor {
	private static final String EMAIL_TYPE_INBOX = "inbox";
	private static final String EMAIL_TYPE_SENT = "sent";
	private static final String EMAIL_TYPE_DRAFT = "draft";
	private static final String EMAIL_TYPE_OUTBOX = "outbox";
	private static final String EMAIL_TYPE_TRASH = "trash";
	private static final String EMAIL_TYPE_JUNK = "junk";
	private static final String EMAIL_TYPE_UNKNOWN = "unknown";

	/**
	 * Mailbox type codes read from the mailbox table's type column; getEmailType maps them to the
	 * folder names above.
	 */
	public static final int TYPE_INBOX = 0;
	public static final int TYPE_DRAFTS = 3;
	public static final int TYPE_OUTBOX = 4;
	public static final int TYPE_SENT = 5;
	public static final int TYPE_TRASH = 6;
	public static final int TYPE_JUNK = 7;

	private static final Uri URI_BODY = Uri
			.parse("content://com.android.email.provider/body");
	private static final Uri URI_MAILBOX = Uri
			.parse("content://com.android.email.provider/mailbox");

	/**
	 * Column names used in the message row and in the body table queries.
	 */
	private static final String _ID = "_id";
	private static final String ACCOUNT = "accountKey";
	private static final String MAILBOX = "mailboxKey";
	private static final String FROM = "fromList";
	private static final String REPLYTO = "replyToList";
	private static final String TO = "toList";
	private static final String CC = "ccList";
	private static final String BCC = "bccList";
	private static final String TEXT_CONTENT = "textContent";

	public EmailExtrator(int tableId) {
		super(tableId);
	}

	@Override
	protected void onEnd(SearchData searchData) throws BaseSearchException {
		String messageId = searchData.getFieldValue(_ID);
		long accountId = SearchDataUtil.getValueAsLong(searchData, ACCOUNT);

		String part = extractMailPart(messageId);
		// The setting is multiplied by 1024, so a value of 10 keeps at most 10240 characters of
		// body text.
		int maxSize = SearchUtil
				.getIndexSizeSetting(SearchBuiltinMimes.EMAIL.description) * 1024;
		if (part.length() > maxSize) {
			part = part.substring(0, maxSize);
		}
		searchData.addField("mail", part, "word_content,highlight");

		int msgType = SearchDataUtil.getValueAsInt(searchData, MAILBOX);
		String type = getEmailType(accountId, msgType);
		searchData.addField("emailfolder", type, "emailfolder", true);
		searchData.addField("emailaccount", StringUtil
				.valueOfLong(accountId, 3), "emailaccount", true);

		String from = searchData.getFieldValue(FROM);
		String to = searchData.getFieldValue(TO);
		String cc = searchData.getFieldValue(CC);
		String bcc = searchData.getFieldValue(BCC);
		String replyto = searchData.getFieldValue(REPLYTO);
		// Each address list that is present has its 0x01 and 0x02 characters replaced with spaces
		// in place, so the values read back below are plain text.
		if (from != null) {
			searchData.setFieldValue(FROM, from.replaceAll("[\\x01\\x02]", " "));
		}
		if (to != null) {
			searchData.setFieldValue(TO, to.replaceAll("[\\x01\\x02]", " "));
		}
		if (cc != null) {
			searchData.setFieldValue(CC, cc.replaceAll("[\\x01\\x02]", " "));
		}
		if (bcc != null) {
			searchData.setFieldValue(BCC, bcc.replaceAll("[\\x01\\x02]", " "));
		}
		if (replyto != null) {
			searchData.setFieldValue(REPLYTO, replyto
					.replaceAll("[\\x01\\x02]", " "));
		}

		// Read again so the cleaned values are used. type is never null, because getEmailType
		// always returns a name.
		from = searchData.getFieldValue(FROM);
		to = searchData.getFieldValue(TO);
		// Inbox mail is titled and searched by its sender. Every other folder, unknown included,
		// is titled and searched by its recipients.
		if (type.equals(EMAIL_TYPE_INBOX)) {
			searchData.addField(FROM, from, "title,content,word_content,highlight", true);
		} else {
			searchData.addField(TO, to, "title,content,word_content,highlight", true);
		}
		searchData.addField("sender", from, "sender", true);
		searchData.addField("receiver", to, "receiver", true);
	}

	/**
	 * Joins every textContent row for this messageKey with commas; the result is empty when no
	 * rows match.
	 */
	private String extractMailPart(String messageId) {
		StringBuilder sb = new StringBuilder();
		Cursor c = null;
		try {
			c = Extractors.currentResolver.query(URI_BODY,
					new String[] { TEXT_CONTENT },
					"messageKey=?", new String[] { String
							.valueOf(messageId) }, null);
			while (c.moveToNext()) {
				String text = SearchUtil.getColumnAsString(c, TEXT_CONTENT);
				StringUtil.append(sb, text, ",");
			}
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}

	private String getEmailType(long accountId, int mailboxId) {
		// Starts at 0, which equals TYPE_INBOX, so a mailbox that no row matches maps to inbox,
		// not unknown.
		int type = 0;
		Cursor c = null;
		try {
			c = Extractors.currentResolver.query(URI_MAILBOX,
					new String[] { "type" }, "_id=? AND accountKey=?",
					new String[] { String.valueOf(mailboxId),
							String.valueOf(accountId) }, null);
			if (c != null && c.moveToFirst()) {
				type = c.getInt(0);
			}
		} finally {
			// Errors from close are swallowed, so they cannot replace the folder result.
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		switch (type) {
		case TYPE_INBOX:
			return EMAIL_TYPE_INBOX;
		case TYPE_DRAFTS:
			return EMAIL_TYPE_DRAFT;
		case TYPE_OUTBOX:
			return EMAIL_TYPE_OUTBOX;
		case TYPE_SENT:
			return EMAIL_TYPE_SENT;
		case TYPE_TRASH:
			return EMAIL_TYPE_TRASH;
		case TYPE_JUNK:
			return EMAIL_TYPE_JUNK;
		default:
			return EMAIL_TYPE_UNKNOWN;
		}
	}
}
