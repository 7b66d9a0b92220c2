/*
 * Splits a query string at each colon, passing each field:value pair and any unfielded text
 * between pairs to a QueryTraverser, then calls finalizeTravel once at the end.
 */
package com.welrerio.search.core;

import com.welrerio.search.adapt.SearchException;
import com.welrerio.search.util.SearchTermConstants;
import com.welrerio.search.util.StringUtil;

public class QueryTraverserService {
	
	/**
	 * Splits the query string into fielded and unfielded pieces,
	 * passes each piece to the traverser and finalizes it.
	 */
	public static void traverse(String query, QueryTraverser queryTraverser) throws SearchException {
		int fromIdx = 0;
		int colon = 0;

		while ((colon = query.indexOf(':', fromIdx)) != -1) {

			// Walks back from the colon to the nearest word-prefix character; a '+' or '-' stays
			// as the first character of the field name, and any other prefix character is skipped.
			int fieldNameStartIdx = colon;
			while(fieldNameStartIdx >= fromIdx) {
				char ch = query.charAt(fieldNameStartIdx);
				if(!SearchTermConstants.isWordPrefix(ch))
					--fieldNameStartIdx;
				else {
					if(ch!='+' && ch!='-')
						++fieldNameStartIdx;
					break;
				}
			}
			// With no prefix before fromIdx, the name starts at fromIdx; otherwise the text before
			// the name goes out as an unfielded piece.
			if(fieldNameStartIdx < fromIdx)
				fieldNameStartIdx = fromIdx;
			else if(fieldNameStartIdx > fromIdx)
				parseQueryPiece(query, "", fromIdx,fieldNameStartIdx, queryTraverser);

			int fieldValueEndIdx = colon + 1;

			// The value ends at the first word-postfix character outside parentheses, quotes and a
			// bracketed range, so such groups stay in one value.
			int singleLeftParenthesesCount = 0;
            boolean isInQuotation = false;
            //If there has symbol '[' and ']' in query string,means user want to use range query for datetime.
            boolean isInBracket = false;
			while(fieldValueEndIdx < query.length()) {
                char ch = query.charAt(fieldValueEndIdx);
                if(ch=='(')
					++singleLeftParenthesesCount;
				else if(ch==')')
					--singleLeftParenthesesCount;
                else if(ch == '\"'){
                        if(!isInQuotation)
                            isInQuotation = true;
                        else
                            isInQuotation = false;
                }
                else if(ch == '['){
                    isInBracket = true;
                }else if(ch == ']'){
                    isInBracket = false;
                }

				if(SearchTermConstants.isWordPostfix(ch) && singleLeftParenthesesCount<=0 && !isInQuotation && !isInBracket) {

					// At depth zero the terminator is kept in the value; when a surplus ')' drives
					// the depth negative, the value stops before that character.
					if(singleLeftParenthesesCount==0)
						++fieldValueEndIdx;
					break;
				}
				++fieldValueEndIdx;
			}

			String fieldName = query.substring(fieldNameStartIdx, colon);
			parseQueryPiece(query, fieldName, colon + 1, fieldValueEndIdx, queryTraverser);
			// Scanning resumes after the value, and any text left after the last pair is sent
			// unfielded.
			fromIdx = fieldValueEndIdx;
		}
		if(fromIdx < query.length())
			parseQueryPiece(query, "", fromIdx, query.length(), queryTraverser);

		queryTraverser.finalizeTravel();
	}
	
    /**
     * Do nothing if the piece is empty. Otherwise invoke onField() with (fieldName,term)
     */
	private static void parseQueryPiece(String query, String fieldname, int from, int to, QueryTraverser queryTraverser) throws SearchException {
    	if(from < to) {
	    	String term = query.substring(from, to).trim();
	    	if(StringUtil.isNotEmpty(term)){
	    	    queryTraverser.onField(fieldname, term);
	    	}
    	}
    }
}
