/*
 * Converts a number with an optional unit suffix into a count of base units for range bounds,
 * using the suffix-to-multiplier table each subclass returns from getUnitMap.
 */
package com.welrerio.search.adapt.tokenizer;

import java.util.Map;

public abstract class AbstractUnitRangeTokenTransformer extends RangeTokenTransformer
{
    /**
     * Returns the index of the first non-digit, or the length when every character is a digit.
     */
    private int findFirstNonnumeric(String input)
    {
        int step;

        for (step = 0; step < input.length(); step++){
            char ch = input.charAt(step);
            if (!(ch >= '0' && ch <= '9')){
                break;
            }
        }

        return step;
    }

	@Override
	protected String formatString(String input, boolean isStartField)
	{
        int unit = 1;
        int firstNonnumericPos = findFirstNonnumeric(input);

        String unitStr = input.substring(firstNonnumericPos, input.length())
                .toLowerCase();

        String amountStr = input.substring(0, firstNonnumericPos);

        Integer value = getUnitMap().get(unitStr);
        if (value != null) {
            unit = value;
        }

        // E.g. 10KB with a kb entry of 1024 gives 10240, while an unknown suffix keeps unit at 1
        // and returns just 10.
        if (unit != 1) {
            Long amount = Long.parseLong(amountStr);
            amount = amount * unit;
            amountStr = new Long(amount).toString();
        }

		return amountStr;
	}

	protected abstract Map<String, Integer> getUnitMap();
}
