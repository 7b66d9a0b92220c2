/*
 * Collects search terms from a parsed query as it is traversed. For every field not in
 * QueryConsts.RESERVED_FIELD_NAMES, it splits the value on whitespace, drops reserved words and
 * runs each piece through one shared SearchAnalyzer, adding the terms to the public result list.
 * finalizeTravel does nothing, so result can be read as soon as traversal ends.
 */
package com.welrerio.search.adapt.tokenizer;

import com.welrerio.search.adapt.SearchException;
import com.welrerio.search.core.QueryConsts;
import com.welrerio.search.core.QueryTraverser;
import com.welrerio.search.util.LoggerFactory;
import com.welrerio.search.util.SearchTermConstants;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;

public class KeywordTraverser implements QueryTraverser {
    private static SearchAnalyzer _analyzer = new SearchAnalyzer();
    public List<String> result = new ArrayList<String>();

    @Override
    public void onField(String fieldName, String tokenValue)
            throws SearchException {
        if (!isReservedField(fieldName)) {
            Pattern valuePattern = Pattern.compile("[\\s]+");
            String[] pieces = valuePattern.split(tokenValue);
            for (String piece : pieces) {
                if (SearchTermConstants.isReserved(piece)) {
                    continue;
                }
                // The field name word_content is not user_id, so the analyzer's standard path is
                // used, and its output passes through SearchFilter.
                TokenStream tokenStream = _analyzer.tokenStream(
                        "word_content", new StringReader(piece));
                tokenStream.addAttribute(TermAttribute.class);
                try {
                    while (tokenStream.incrementToken()) {
                        TermAttribute termAtt = tokenStream
                                .getAttribute(TermAttribute.class);
                        result.add(termAtt.term());

                    }
                } catch (IOException e) {
                    LoggerFactory.logger.error(getClass(), e);
                }
            }
        }

    }

    private boolean isReservedField(String fieldName) {
        return QueryConsts.RESERVED_FIELD_NAMES.contains(fieldName);
    }

    @Override
    public void finalizeTravel() {
    }
}
