/*
 * Turns a query value into a prefix-wildcard Lucene query string and appends it to a SearchQuery.
 * transformToken rejects values that already hold * or ?, then split cuts the value at reserved
 * characters, keeping a hyphen only when letters or digits sit on both sides of it. addAsterisk
 * copies reserved characters through and sends every other piece through the shared
 * SearchAnalyzer, which adds * to each term. It also puts parentheses around the terms after a
 * unary operator and on either side of a binary operator. The result may get a field:( ) prefix.
 */
package com.welrerio.search.adapt.tokenizer;

import com.welrerio.search.adapt.SearchException;
import com.welrerio.search.adapt.SearchQuery;
import com.welrerio.search.adapt.SearchQueryException;
import com.welrerio.search.util.LoggerFactory;
import com.welrerio.search.util.SearchTermConstants;
import com.welrerio.search.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;

public class WildcardTokenTransformer implements SearchTokenTransformer {

    public static final SearchTokenTransformer INSTANCE = new WildcardTokenTransformer();

    /**
     * One analyzer serves every call; analyzeInside opens a fresh token stream from it for each
     * piece.
     */
    private static SearchAnalyzer _analyzer = new SearchAnalyzer();

    @Override
    public void transformToken(String tokenField, String tokenValue, SearchQuery searchQuery)
            throws SearchException {
        // User-typed wildcards are refused, so every * in the output comes from analyzeInside.
        if ((tokenValue.indexOf('*') != -1) || (tokenValue.indexOf('?') != -1)) {
            throw new SearchQueryException("can't use wildcard such as * ? in query string");
        }

        Vector<String> tokenValues = split(tokenValue);
        String asteriskedString = null;

        try {
            // An IOException raised while building the string is turned into a
            // SearchQueryException.
            asteriskedString = addAsterisk(tokenValues);

        } catch (IOException e) {
            throw new SearchQueryException(e);
        }

        boolean needRightParenthesis = false;

        // A value that analyzes to nothing, such as a lone stop word, gets no field prefix.
        if (!StringUtil.isEmpty(tokenField) && !StringUtil.isEmpty(asteriskedString)) {
            searchQuery.appendQuery(tokenField).appendQuery(':');
            // Parentheses make the field prefix cover every term. They are added only for one
            // space-free value whose output's first space is not its last character: terms a and b
            // give field:(a* b* ) , while one term gives field:a* with no brackets.
            if (tokenValues.size() == 1
                    && (tokenValues.get(0).indexOf(' ') == -1)
                    && (asteriskedString.indexOf(' ') != asteriskedString.length() - 1)) {
                searchQuery.appendQuery('(');
                needRightParenthesis = true;
            }
        }

        searchQuery.appendQuery(asteriskedString);

        if (needRightParenthesis) {
            searchQuery.appendQuery(") ");
        }

    }

    /**
     * A missing neighbour comes in as ' ', so a hyphen at either end always splits: e-mail stays
     * whole, while -mail becomes - and mail.
     */
    private boolean remainHyphen(char preChar, char postChar) {
        return Character.isLetterOrDigit(preChar)
                && Character.isLetterOrDigit(postChar);
    }

    /**
     * Each reserved character becomes its own element, and the text before it becomes another. If
     * + is reserved, a+b gives a, +, b.
     */
    private Vector<String> split(String tokenString) {

        Vector<String> values = new Vector<String>();

        int lastPos = 0;

        for (int i = 0; i < tokenString.length(); i++) {
            char thisChar = tokenString.charAt(i);
            if (SearchTermConstants
                    .isReserved((new Character(thisChar)).toString())) {

                if (thisChar == '-') {
					char preChar = ' ';
					char postChar = ' ';
					if (i > 0) {
						preChar = tokenString.charAt(i - 1);
					}
					if (i+1 < tokenString.length()) {
						postChar = tokenString.charAt(i + 1);
					}
					
                    // a hyphen between letters or digits stays inside the word
                    if (remainHyphen(preChar, postChar)) {
                        continue;
                    }
				}
                // Two reserved characters in a row add no empty element between them.
                if (lastPos < i) {
                    values.add(tokenString.substring(lastPos, i));
                }
                values.add(tokenString.substring(i, i + 1));
                lastPos = i + 1;
            }
        }

        // Only the trailing segment is trimmed and dropped when empty; inner segments keep their
        // spaces for addAsterisk to split on.
        if (lastPos < tokenString.length()) {
            String value = tokenString.substring(lastPos, tokenString.length())
                    .trim();
            if (!StringUtil.isEmpty(value)) {
                values.add(value);
            }
        }

        return values;
    }

    /**
     * Out-of-range indexes are ignored, so an operator at either end of the list needs no bounds
     * check.
     */
    private void setTrue(boolean[] target, int index) {
        if (index >= 0 && index < target.length) {
            target[index] = true;
        }
    }

    private Vector<String>[] newVectorArray(int size) {
        // Java cannot create a Vector<String>[] directly, so a raw array is returned through an
        // unchecked conversion.
        Vector<String>[] item = new Vector[size];
        return item;
    }

    public String addAsterisk(Vector<String> inputs) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        // Entry i becomes true when element i directly follows a unary operator.
        boolean[] mayAddParentheses = new boolean[inputs.size()];
        Arrays.fill(mayAddParentheses, false);
        for (int i = 0; i < inputs.size(); i++) {

            String input = inputs.get(i);

            if (input.length() == 1) {
                char ch = input.charAt(0);
                if (SearchTermConstants.isReserved(input)) {
                    stringBuilder.append(input);
                    if (SearchTermConstants.isWordPostfix(ch)) {
                        stringBuilder.append(' ');
                    }
                    if (SearchTermConstants.isUnaryOperator(ch)) {
                        setTrue(mayAddParentheses, i + 1);
                    }
                    continue;
                }
            }

            String[] pieces = input.split(" ");

            boolean[] mayAddParenthesesInside = new boolean[pieces.length];
            Arrays.fill(mayAddParenthesesInside, false);
            Vector<String>[] tokenVectors = newVectorArray(pieces.length);

            analyzeInside(pieces, mayAddParenthesesInside, tokenVectors);

            boolean addParentheses = false;
            // The terms are wrapped only when a unary operator precedes a single piece that
            // analyzed to more than one term. Then the operator covers all of them: foobar
            // analyzed to foo and bar gives (foo* bar* ) .
            if (mayAddParentheses[i] && pieces.length == 1
                    && tokenVectors[0].size() > 1) {
                addParentheses = true;
                stringBuilder.append("(");
            }
            for (int j = 0; j < tokenVectors.length; j++) {
                Vector<String> t = tokenVectors[j];

                boolean addParenthesesInside = false;

                // Within one element, a piece next to a binary operator or after a unary operator
                // is wrapped when it holds several terms.
                if (mayAddParenthesesInside[j] && t.size() > 1) {
                    addParenthesesInside = true;
                    stringBuilder.append("(");
                }

                for (int k = 0; k < t.size(); k++) {
                    stringBuilder.append(t.get(k)).append(' ');
                }

                if (addParenthesesInside) {
                    stringBuilder.append(") ");
                }

            }
            if (addParentheses) {
                stringBuilder.append(") ");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Fills tokenVectors[j] for every j, even for reserved pieces, so addAsterisk can read every
     * slot without a null check.
     */
    private void analyzeInside(String[] pieces,
            boolean[] mayAddParenthesesInside,
            Vector<String>[] tokenVectors) throws IOException {
        for (int j = 0; j < pieces.length; j++) {
            Vector<String> t = new Vector<String>();
            tokenVectors[j] = t;

            if (SearchTermConstants.isReserved(pieces[j])) {

                t.add(pieces[j]);
                if (SearchTermConstants.isBinaryOperator(pieces[j])) {
                    setTrue(mayAddParenthesesInside, j - 1);
                    setTrue(mayAddParenthesesInside, j + 1);
                } else if (SearchTermConstants.isUnaryOperator(pieces[j])) {
                    setTrue(mayAddParenthesesInside, j + 1);
                }
                continue;
            }

            // Analyzing under the word_content field name selects which analysis the shared
            // analyzer applies.
            TokenStream tokenStream = _analyzer.tokenStream("word_content",
                    new StringReader(pieces[j]));
            TermAttribute termAtt = tokenStream
                    .addAttribute(TermAttribute.class);
            try {
                while (tokenStream.incrementToken()) {

                    // single ideographic characters get no wildcard
                    if (termAtt.term().length() == 1
                            && Character.getType(termAtt.term().charAt(0)) == Character.OTHER_LETTER) {
                        t.add(termAtt.term());
                        continue;
                    }
                    // Every other term becomes a prefix match.
                    t.add(termAtt.term() + "*");

                }
            } catch (IOException e1) {
                // A failure while reading tokens is only logged; the piece keeps the terms read
                // before it.
                LoggerFactory.logger.error(getClass(), e1);
            }
        }

    }

}
