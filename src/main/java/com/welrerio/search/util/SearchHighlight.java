/*
 * Builds a short snippet around the best match of search terms within a list of content strings.
 * One path tokenizes the query with the index's default analyzer and, through
 * getMaxMatchedFragments, finds the longest run of consecutive query tokens in any content. The
 * other finds raw substring positions and picks the densest cluster within 20 characters. Both
 * keep defaultFragmentsCount characters before the match and 40 after its end, prefix "..." when
 * text is cut off, and collapse whitespace. The analyzer path keeps its progress in fields of the
 * shared singleton, which each call resets before scanning.
 */
package com.welrerio.search.util;

import com.welrerio.search.adapt.index.SearchIndexConfig;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;

public class SearchHighlight {
    public static final int DEFAULT_MAX_CHARS_TO_ANALYZE = 50 * 1024;
    public static final int DEFAULT_FRAGMENTS_SIZE_BEFORE = 5;
    public static final int DEFAULT_FRAGMENTS_SIZE_AFTER = 40;
    public static final int INVALID_INDEX = -1;
    public static final SearchHighlight INSTANCE = new SearchHighlight();

    /**
     * The constructor lowers this from 51,200 to 1024 characters.
     */
    private int maxDocCharsToAnalyze = DEFAULT_MAX_CHARS_TO_ANALYZE;

    /**
     * State for the analyzer path: the query tokens, the best run found, its length as the score,
     * and the content it came from.
     */
    private ArrayList<String> _queryTokens = null;
    private ArrayList<Token> _queryTokens_old = null;
    private ArrayList<Token> _matchedTokens = new ArrayList<Token>();
    private int _curMatchScore = 0;
    private int _curContentIndex = INVALID_INDEX;

    private SearchHighlight() {
        setMaxDocCharsToAnalyze(DEFAULT_MAX_CHARS_TO_ANALYZE / 50);
    }

    /**
     * Linear scan that returns the first equal position, so a query token repeated in the query
     * always maps to its first occurrence.
     */
    private int getTokenIndex(String token) {
        for (int i = 0; i < _queryTokens.size(); i++) {
            String queryToken = _queryTokens.get(i);
            if (token.equals(queryToken)) {
                return i;
            }
        }
        return INVALID_INDEX;
    }

    /**
     * When a content token equals a query token, the following content tokens extend the run while
     * each one contains the next query token, and a run longer than the current score becomes the
     * best. For query [a,b,c] and content "x a b d", the run is a,b, giving a score of 2. The
     * token that ends a run has already been consumed, so it is never tried as a new start.
     */
    private void getMaxMatchedFragments(String contents, int cIndex)
            throws Exception {
        Analyzer analyzer = SearchIndexConfig.getDefaultAnalyzer();
        TokenStream ts;
        if (contents.length() > maxDocCharsToAnalyze) {
            contents = contents.substring(0, maxDocCharsToAnalyze);
            ts = analyzer.tokenStream("word_content",
                    new StringReader(contents));
        } else {
            ts = analyzer.tokenStream("word_content", new StringReader(
                contents));
        }

        TermAttribute termAtt = ts.addAttribute(TermAttribute.class);
        OffsetAttribute offsetAtt = ts.addAttribute(OffsetAttribute.class);
        try {
            while (ts.incrementToken()) {
                String tokenStr = termAtt.term();
                int index = getTokenIndex(tokenStr);
                if (index != INVALID_INDEX) {
                    // Pruning: at most size − index tokens can follow from this position; with 3
                    // query tokens and index 2 only one can, so the position is skipped once the
                    // score is 1.
                    if (_queryTokens.size() - index > _curMatchScore) {
                        int curIndex = 0;
                        ArrayList<Token> tmpTokens = new ArrayList<Token>();
                        tmpTokens.add(new Token(tokenStr, offsetAtt
                            .startOffset(), offsetAtt.endOffset()));
                        ++curIndex;
                        while (ts.incrementToken()
                            && ((index + curIndex) < _queryTokens.size())) {
                            String tokenA = termAtt.term();
                            String tokenB = _queryTokens.get(index + curIndex);
                            // Containment, not equality, so a content token "searching" continues
                            // a run that expects "search". Only the offsets of the stored tokens
                            // are used later.
                            if (tokenA.indexOf(tokenB) != INVALID_INDEX) {
                                tmpTokens.add(new Token(tokenStr, offsetAtt
                                    .startOffset(), offsetAtt.endOffset()));
                                ++curIndex;
                            } else {
                                break;
                            }
                        }
                        if (curIndex > _curMatchScore) {
                            _curMatchScore = curIndex;
                            _matchedTokens = tmpTokens;
                            _curContentIndex = cIndex;
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            LoggerFactory.logger.error(SearchHighlight.class, ioe);
        }
    }

    /**
     * With algorithm 0 the words are joined with spaces, stopping once the string reaches 30
     * characters ("alpha", "beta" becomes "alpha beta "). Any other value uses the fast substring
     * path on the original list.
     */
    public String getBestFragments(List<String> contentsList,
            List<String> queries, int defaultFragmentsCount, int algorithm) {
        if (0 == algorithm) {
            StringBuilder sb = new StringBuilder();
            for (String word : queries) {
                sb.append(word).append(" ");
                if(sb.length() >= 30) {
                    return getBestFragments(contentsList, sb.toString(), defaultFragmentsCount);
                }
            }
            
            return getBestFragments(contentsList, sb.toString(), defaultFragmentsCount);
        } else {
            return getBestFragmentsFastly(contentsList, queries,
                    defaultFragmentsCount);
        }
    }
    
    static public String getBestFragmentsForUi (List<String> contentsList,
            List<String> queries, Integer defaultFragmentsCount, Integer algorithm) {
        // A null Integer throws NullPointerException when unboxed here.
        return INSTANCE.getBestFragments(contentsList, queries, defaultFragmentsCount.intValue(),
                algorithm.intValue());
    }

    /**
     * Compute the fast fragments offset and length instead of get the best
     * queries pattern
     * 
     * @param contentsList
     *            The string where there we should search the queries.
     * @param queries
     *            The queries to search.
     * @param defaultFragmentsCount
     *            Number of characters kept before the first match.
     * @return The query result.
     */
    public String getBestFragmentsFastly(List<String> contentsList,
            List<String> queries, int defaultFragmentsCount) {
        String bestFragmentsFastly = "";
        if (contentsList != null && contentsList.size() > 0 && queries != null
        && queries.size() > 0) {
            ArrayList<Integer> pos = new ArrayList<Integer>();
            int matchedResult = 0;
            int resultOffset = 0;
            int curOffset = 0;
            int resultEndOffset = 0;
            int contentIndex = 0;
            for (int i = 0; i < contentsList.size(); i++ ) {
                pos.clear();
                String content = contentsList.get(i);
                if (content == null) {
                    continue;
                }
                // Only the content is lowercased, so a query containing upper-case letters never
                // matches.
                content = content.toLowerCase();
                for (String query : queries) {
                    // Collects the non-overlapping occurrences of each query; the positions of all
                    // queries are then sorted together.
                    int index = content.indexOf(query);
                    while (index >= 0) {
                        pos.add(index);
                        index = content.indexOf(query, index + query.length());
                    }
                }

                if (pos.size() == 0) {
                    continue;
                }

                Integer[] posArray = pos.toArray(new Integer[0]);
                Arrays.sort(posArray);

                // find the best result
                for (int index = 0; index < posArray.length; index++ ) {
                    int matchedPat = 1;
                    for (int l = index + 1; l < posArray.length
                    && posArray[l] < posArray[index] + 20; l++ ) {
                        matchedPat++ ;
                    }
                    if (matchedPat > matchedResult) {
                        matchedResult = matchedPat;
                        resultOffset = posArray[index];
                        resultEndOffset = posArray[index + matchedPat - 1];
                        contentIndex = i;
                    }
                }

                // this can save much more time
                if (matchedResult >= queries.size()) {
                    break;
                }
            }
            StringBuilder result = new StringBuilder();

            // With no match anywhere, contentIndex stays 0 and offsets stay 0, giving the first 40
            // characters of the first content, or no fragment if that content is null.
            if (contentsList.get(contentIndex) == null) {
                return bestFragmentsFastly;
            }
            final int contentCount = contentsList.get(contentIndex).length();
            // The end is 40 characters past the start of the last hit, clamped to the length: a
            // last hit at 12 gives 52 in 100 characters and 30 in 30.
            int endOffset = ((resultEndOffset + DEFAULT_FRAGMENTS_SIZE_AFTER) > contentCount) ? contentCount
                    : resultEndOffset + DEFAULT_FRAGMENTS_SIZE_AFTER;
            // With defaultFragmentsCount 10 and offset 25, the result is "..." plus text from 15;
            // an offset of 10 or less starts at 0 with no prefix.
            if (resultOffset > defaultFragmentsCount) {                
                result.append("...");
                curOffset = resultOffset - defaultFragmentsCount;
            }

            result.append(
                contentsList.get(contentIndex).substring(curOffset, endOffset));
            String resultStr = result.toString();
            // Newlines are removed outright and then runs of whitespace shrink to one space.
            resultStr = resultStr.replace("\n", "");
            resultStr = resultStr.replaceAll("\\s+", " ");
            bestFragmentsFastly = resultStr;
        }
        return bestFragmentsFastly;
    }

    private String getBestFragments(List<String> contentsList, String query,
            int defaultFragmentsCount) {
        String bestFragments = "";
        if (contentsList == null || contentsList.size() == 0 || query == null) {
            return bestFragments;
        }
        try {
            // The query goes through the same analyzer as the content, so both sides are
            // normalized alike.
            query = query.toLowerCase();
            Analyzer analyzer = SearchIndexConfig.getDefaultAnalyzer();
            TokenStream ts = analyzer.tokenStream("word_content",
                    new StringReader(query));
            _queryTokens = new ArrayList<String>();
            ts.addAttribute(TermAttribute.class);

            int i = 0;
            try {
                while (ts.incrementToken()) {
                    TermAttribute termAtt = ts.getAttribute(TermAttribute.class);
                    LoggerFactory.logger.error(this.getClass(), "_queryTokens" , termAtt.toString());
                    _queryTokens.add(termAtt.term());
                    i++;
                }
            } catch (IOException ioe) {
                LoggerFactory.logger.error(this.getClass(), ioe);
            }

            _curMatchScore = 0;
            _curContentIndex = INVALID_INDEX;
            // Contents are scanned in order, skipping null or empty ones, and a content that
            // matches every query token ends the scan.
            for (i = 0; i < contentsList.size(); i++) {
                if (contentsList.get(i) == null
                        || contentsList.get(i).length() == 0) {
                    continue;
                }
                getMaxMatchedFragments(contentsList.get(i).toLowerCase(), i);
                if (_curMatchScore == _queryTokens.size()) {
                    _curContentIndex = i;
                    break;
                }
            }

            int startOffset = 0;
            int endOffset = 0;
            // With no match at all, the first non-empty content is returned whole rather than
            // trimmed.
            if (_curMatchScore == 0) {
                for (String content : contentsList) {
                    if (StringUtil.isNotEmpty(content)) {
                        return content;
                    }
                }
                return bestFragments;
            } else {
                // The span runs from the start of the first matched token to the end of the last
                // one, then gets the same before and after trimming as the fast path.
                startOffset = _matchedTokens.get(0).startOffset();
                endOffset = _matchedTokens.get(_matchedTokens.size() - 1).endOffset();
                StringBuilder result = new StringBuilder();

                final int contentCount = contentsList.get(_curContentIndex).length();                
                endOffset = ((endOffset + DEFAULT_FRAGMENTS_SIZE_AFTER) > contentCount) ? contentCount
                        : endOffset + DEFAULT_FRAGMENTS_SIZE_AFTER;                                
                if (startOffset > defaultFragmentsCount) {
                    startOffset = startOffset - defaultFragmentsCount;
                    result.append("...");
                } else {
                    startOffset = 0;
                } 
                result.append(contentsList.get(_curContentIndex).substring(
                    startOffset, endOffset));
                String resultStr = result.toString();
                resultStr = resultStr.replace("\n", "");
                resultStr = resultStr.replaceAll("\\s+", " ");
                bestFragments = resultStr;
            }

        } catch (Exception e) {
            // Any failure, including one from the analyzer or from a substring, yields an empty
            // snippet.
            bestFragments = "";
        }
        return bestFragments;
    }

    public int getMaxDocCharsToAnalyze() {
        return maxDocCharsToAnalyze;
    }

    /**
     * Content longer than this is truncated before tokenizing in getMaxMatchedFragments.
     */
    public void setMaxDocCharsToAnalyze(int maxDocCharsToAnalyze) {
        this.maxDocCharsToAnalyze = maxDocCharsToAnalyze;
    }
}
