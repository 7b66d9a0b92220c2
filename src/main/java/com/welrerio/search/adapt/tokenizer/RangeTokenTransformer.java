/*
 * Base for transformers that write Lucene range clauses of the form field:[lower TO upper].
 * Subclasses convert each bound through formatString, and a * bound passes through unchanged as an
 * open end.
 */
package com.welrerio.search.adapt.tokenizer;

import com.welrerio.search.adapt.SearchDocument;
import com.welrerio.search.adapt.SearchException;
import com.welrerio.search.adapt.SearchQuery;
import com.welrerio.search.adapt.SearchQueryException;
import com.welrerio.search.util.SearchTermConstants;
import com.welrerio.search.util.StringUtil;

import java.util.regex.Pattern;

public abstract class RangeTokenTransformer implements SearchTokenTransformer
{
	protected String getFormatString(String tokenField, String input, boolean isStartField) throws SearchQueryException
	{
		if (!input.equals("*"))
		{
			String str = formatString(input, isStartField);
			// Fields listed in SearchDocument.FIXED_LEN_FIELDS are then formatted with
			// StringUtil.valueOfString to that field's configured length.
			if (SearchDocument.FIXED_LEN_FIELDS.containsKey(tokenField))
			{
				str = StringUtil.valueOfString(str, SearchDocument.FIXED_LEN_FIELDS.get(tokenField));
			}
			input = str;
		}

		return input;
	}

	@Override
	public void transformToken(String tokenField, String tokenValue,
			SearchQuery searchQuery) throws SearchException
	{

		String tokenValueTrimmed = SearchTermConstants
				.trimGroupSymbol(tokenValue);
		Pattern valuePattern = Pattern.compile("[\\s]+");
		String[] pieces = valuePattern.split(tokenValueTrimmed);
		String lower = null;
		String upper = null;

		// The value must split into exactly three pieces. The middle word is not checked, and
		// leading whitespace adds an empty first piece that fails the count. E.g. 1kb TO 2kb on
		// size gives size:[1024 TO 2048] before any fixed-length formatting.
		if (pieces.length == 3)
		{
			lower = getFormatString(tokenField, pieces[0], true);
			upper = getFormatString(tokenField, pieces[2], false);
		}
		else
			fail();

		searchQuery.appendQuery(tokenField);
		searchQuery.appendQuery(":");
		searchQuery.appendQuery("[").appendQuery(lower);
		searchQuery.appendQuery(" ").appendQuery("TO");
		searchQuery.appendQuery(" ").appendQuery(upper).appendQuery("]");
		searchQuery.appendQuery(" ");

	}

	private void fail() throws SearchException
	{
		throw new SearchException("range'fromat MUST BE field:[start TO end]");
	}

	protected abstract String formatString(String input, boolean isStartField) throws SearchQueryException;
}
