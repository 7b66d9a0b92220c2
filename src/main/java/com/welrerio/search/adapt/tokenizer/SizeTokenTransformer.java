/*
 * Range transformer for byte sizes: kb, mb and gb multiply by 1024, 1024 squared and 1024 cubed,
 * so 2mb becomes 2097152, while a bare number is kept as is.
 */
package com.welrerio.search.adapt.tokenizer;

import java.util.HashMap;
import java.util.Map;

public class SizeTokenTransformer extends AbstractUnitRangeTokenTransformer
{
    public static final SizeTokenTransformer INSTANCE = new SizeTokenTransformer();
    private static Map<String, Integer> _unitMap;

    @Override protected Map<String, Integer> getUnitMap()
    {
        return _unitMap;
    }
    static
    {
        _unitMap = new HashMap<String, Integer>();
        _unitMap.put("kb", 1024);
        _unitMap.put("mb", 1024 * 1024);
        _unitMap.put("gb", 1024 * 1024 * 1024);
    }

}
