/*
 * Token filter that splits each incoming term at @ . , and / into separate tokens with matching
 * offsets. A term that splits yields its first piece at once and parks the rest in _tokenQueues,
 * which next drains before reading more input. incrementToken copies each result into the token
 * field, which addAttribute hands out for every attribute type.
 */
package com.welrerio.search.adapt.tokenizer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.Attribute;

public class SearchFilter extends TokenFilter
{
	private static char[] SEARCH_DELIMITERS = { '@', '.', ',', '/' };

	private Queue<Token> _tokenQueues = new LinkedList<Token>();

	private boolean isContainsDel(char tempChar)
	{
		boolean isContains = false;
		for (int i = 0, length = SEARCH_DELIMITERS.length; i < length; i++)
		{
			if (SEARCH_DELIMITERS[i] == tempChar)
			{
				isContains = true;
				break;
			}
		}
		return isContains;
	}

	/**
	 * j marks where the current piece starts. E.g. a.b@c gives a and b at the delimiters, then the
	 * tail c, and returns a with b and c queued. Splitting counts only once a non-empty piece
	 * precedes a delimiter, so .abc is returned unsplit.
	 */
	private Token splitTokens(Token t)
	{
		char[] termBuffer = t.termBuffer();
		int termLength = t.termLength();
		int i = 0;
		boolean isContains = false;
		char tempChar;
		int j = 0;

		for (; i < termLength; i++)
		{
			tempChar = termBuffer[i];
			if (isContainsDel(tempChar))
			{
				if (i > j)
				{
					Token subToken = new Token(termBuffer, j, i - j, t.startOffset() + j, t.startOffset() + i);
					subToken.setType(t.type());
					_tokenQueues.offer(subToken);
					isContains = true;
				}
				j = i + 1;
			}
		}

		if (isContains)
		{
			if (j < termLength)
			{
				Token subToken = new Token(termBuffer, j, termLength - j, t.startOffset() + j, t.endOffset());
				subToken.setType(t.type());
				_tokenQueues.offer(subToken);
			}

			t = _tokenQueues.poll();
		}
		
		return t;
	}

	private Token token = new Token();
	private Token reusableToken = new Token();
	private TermAttribute termAtt;
	private OffsetAttribute offsetAtt;
    private TypeAttribute typeAtt;
	
    public SearchFilter(TokenStream in)
	{
		super(in);
        // These call input.addAttribute, not the override below, so they read the wrapped stream's
        // own attributes.
        termAtt = input.addAttribute(TermAttribute.class);
        offsetAtt = input.addAttribute(OffsetAttribute.class);
        typeAtt = input.addAttribute(TypeAttribute.class);
	}

	private final Token next() throws IOException
	{
		Token t;
		if (_tokenQueues.peek() == null)
		{
			if (input.incrementToken())
			{
				reusableToken.reinit(termAtt.term(), offsetAtt.startOffset(),
						offsetAtt.endOffset(), typeAtt.type());
				reusableToken = splitTokens(reusableToken);
				t = reusableToken;
			}
			else
				t = null;
		}
		else
		{
			t = _tokenQueues.poll();
		}
		return t;
	}

	public final boolean incrementToken() throws IOException
	{
		Token t = next();
		if (t != null)
		{
			t.copyTo(token);
			return true;
		}
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <A extends Attribute> A addAttribute(
			Class<A> attClass)
	{
		// Every attribute type gets the same Token; a type that Token does not implement fails
		// with ClassCastException.
		return attClass.cast(token);
	}
}
