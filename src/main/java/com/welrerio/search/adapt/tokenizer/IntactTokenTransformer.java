/*
 * Copies a field and value into the query text unchanged as field:value followed by a space, and
 * adds * after location values so they match as prefixes.
 */
package com.welrerio.search.adapt.tokenizer;

import com.welrerio.search.adapt.SearchQuery;
import com.welrerio.search.util.StringUtil;

public class IntactTokenTransformer implements SearchTokenTransformer
{
    public static final IntactTokenTransformer INSTANCE = new IntactTokenTransformer();

    @Override
    public void transformToken(String tokenField, String tokenValue,
            SearchQuery searchQuery)
    {
        searchQuery.appendQuery(tokenField);
        // With an empty field, only the value is written, without a colon.
        if (StringUtil.isNotEmpty(tokenField)) 
        {
            searchQuery.appendQuery(':');
        }
        
        if (tokenField.equalsIgnoreCase("location"))
        {
            searchQuery.appendQuery(tokenValue).appendQuery("* ");
        }
        else 
        {
            searchQuery.appendQuery(tokenValue).appendQuery(" ");
        }
    }
}
