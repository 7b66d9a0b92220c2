/*
 * Range transformer for durations counted in seconds: suffix s keeps the number, m multiplies by
 * 60 and h by 3600, so 2h becomes 7200.
 */
package com.welrerio.search.adapt.tokenizer;

import java.util.HashMap;
import java.util.Map;

public class DurationTokenTransformer extends AbstractUnitRangeTokenTransformer
{
    public static final DurationTokenTransformer INSTANCE = new DurationTokenTransformer();
    private static Map<String, Integer> _unitMap;

    @Override protected Map<String, Integer> getUnitMap() { return _unitMap; }
    static
    {
        _unitMap = new HashMap<String, Integer>();
        _unitMap.put("s", 1);
        _unitMap.put("m", 60);
        _unitMap.put("h", 3600);
    }
}
