/*
 * Analyzer used for search text. A per-field wrapper keeps user_id values whole through
 * KeywordAnalyzer and sends every other field through the Lucene 3.5 StandardAnalyzer. Both stream
 * methods wrap the result in SearchFilter, so terms are further split on its delimiters.
 */
package com.welrerio.search.adapt.tokenizer;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.analysis.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.util.Version;

public final class SearchAnalyzer extends Analyzer
{
    public static final String USERID_FIELD = "user_id";
	private static final HashSet<String> DEFAULT_STOP_WORDS = new HashSet<String>();

	private static KeywordAnalyzer keywordAnalyzer = null;
	
	// PerFieldAnalyzerWrapper is final, so the per-field choice is delegated to one.
	private final PerFieldAnalyzerWrapper wrapper = new PerFieldAnalyzerWrapper(new StandardAnalyzer(Version.LUCENE_35));

	public SearchAnalyzer()
	{
		wrapper.addAnalyzer(USERID_FIELD, new KeywordAnalyzer());
	}

	@Override
	public TokenStream tokenStream(String field, Reader reader)
	{
		TokenStream result = wrapper.tokenStream(field, reader);
		return new SearchFilter(result);
	}
	
	@Override
	public TokenStream reusableTokenStream(String fieldName, Reader reader)
			throws IOException
	{
		// A new SearchFilter is made on each call, so only the inner stream is reused.
		return new SearchFilter(wrapper.reusableTokenStream(fieldName, reader));
	}
}
