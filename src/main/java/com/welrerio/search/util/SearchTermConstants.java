/*
 * Lists the tokens and characters that make up the query syntax, in fixed sets that are filled
 * once when the class loads. The static is* methods answer membership questions for a query
 * parser. trimGroupSymbol strips spaces and grouping symbols from both ends of a term. Matching is
 * exact and case-sensitive, so "and" is not reserved but "AND" is.
 */
package com.welrerio.search.util;

import java.util.HashSet;
import java.util.Set;

public class SearchTermConstants {
    
    /**
     * Holds every word and symbol with query meaning: the operators, the quote character, and the
     * three kinds of brackets.
     */
    private static Set<String> _reservedSet = new HashSet<String>();
    
    static {
        _reservedSet.add("AND");
        _reservedSet.add("OR");
        _reservedSet.add("NOT");
        _reservedSet.add("+");
        _reservedSet.add("-");
        _reservedSet.add("(");
        _reservedSet.add(")");
        _reservedSet.add("\"");
        
        _reservedSet.add("[");
        _reservedSet.add("]");
        _reservedSet.add("{");
        _reservedSet.add("}");
    }
    
    private static Set<Character> _groupSymbolSet = new HashSet<Character>();
    
    static {
        _groupSymbolSet.add('(');
        _groupSymbolSet.add(')');
        _groupSymbolSet.add('\"');
        
        _groupSymbolSet.add('[');
        _groupSymbolSet.add(']');
        _groupSymbolSet.add('{');
        _groupSymbolSet.add('}');
    }
    
    private static Set<String> _unaryOperatorSet = new HashSet<String>();
    
    static {
        _unaryOperatorSet.add("+");
        _unaryOperatorSet.add("-");
        _unaryOperatorSet.add("NOT");
    }
    
    private static Set<String> _binaryOperatorSet = new HashSet<String>();
    
    static {
        _binaryOperatorSet.add("OR");
        _binaryOperatorSet.add("AND");
    }
    
    /**
     * Holds the characters that can come right before a word: a space, a sign, a quote, or an
     * opening bracket.
     */
    private static Set<Character> _wordPrefixCharSet = new HashSet<Character>();
    
    static {
        _wordPrefixCharSet.add('+');
        _wordPrefixCharSet.add('-');
        _wordPrefixCharSet.add('(');
        _wordPrefixCharSet.add('\"');
        _wordPrefixCharSet.add(' ');
        
        _wordPrefixCharSet.add('[');
        _wordPrefixCharSet.add('{');
    }
    
    /**
     * Holds the characters that can come right after a word: a space, a quote, or a closing
     * bracket.
     */
    private static Set<Character> _wordPostfixCharSet = new HashSet<Character>();
    
    static {
        _wordPostfixCharSet.add('\"');
        _wordPostfixCharSet.add(' ');
        _wordPostfixCharSet.add(')');
        
        _wordPostfixCharSet.add(']');
        _wordPostfixCharSet.add('}');
    }
    
    public static boolean isGroupSymbol(char ch) {
        return _groupSymbolSet.contains(ch);
    }
    
    public static boolean isReserved(String str) {
        return _reservedSet.contains(str);
    }
    
    public static boolean isUnaryOperator(String str) {
        return _unaryOperatorSet.contains(str);
    }
    
    public static boolean isUnaryOperator(char ch) {
        // Turns the character into a one-character string, so '+' and '-' match but no single
        // character can match "NOT".
        return isUnaryOperator(new Character(ch).toString());
    }
    
    public static boolean isBinaryOperator(String str) {
        return _binaryOperatorSet.contains(str);
    }
    
    public static boolean isWordPrefix(char ch) {
        return _wordPrefixCharSet.contains(ch);
    }
    
    public static boolean isWordPostfix(char ch) {
        return _wordPostfixCharSet.contains(ch);
    }
    
    private static boolean canTrim(char ch) {
        return ch == ' ' || isGroupSymbol(ch);
    }
    
    /**
     * For example, "(foo) " has endIndex 5. The first loop skips '(' and stops at 'f' with
     * beginIndex 1. The second loop drops the space and ')' and stops at 'o' with endIndex 3. The
     * result is substring(1, 4) = "foo". The first loop stops one short of endIndex, so "()" ends
     * with beginIndex 1 and endIndex 0 and returns "". An empty input returns "" and neither loop
     * runs.
     */
    public static String trimGroupSymbol(String input) {
        int beginIndex = 0;
        int endIndex = input.length() - 1;
        
        for (; beginIndex < endIndex && canTrim(input.charAt(beginIndex)); beginIndex++)
            ;
        for (; beginIndex <= endIndex && canTrim(input.charAt(endIndex)); endIndex--)
            ;
        return beginIndex <= endIndex ? input.substring(beginIndex, endIndex + 1) : "";
    }
}
