/*
 * Parses query text across several fields at once with Lucene 3.5 rules, treating a * range bound
 * as open.
 */
package com.welrerio.search.adapt;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;

public class SearchQueryParser extends MultiFieldQueryParser{
	public SearchQueryParser(String[] fields, Analyzer analyzer){
		super(Version.LUCENE_35, fields, analyzer);
	}
	
	@Override
	protected Query newRangeQuery(String field, String part1, String part2,
			boolean inclusive) {
		// For example, size:[* TO 100] reaches the parent with a null lower bound instead of the
		// literal star.
		part1 = "*".equals(part1) ? null : part1;
		part2 = "*".equals(part2) ? null : part2;		
		
		return super.newRangeQuery(field, part1, part2, inclusive);
	}
}
