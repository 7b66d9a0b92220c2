package com.welrerio.search.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinyin of names for the index, so that a name is found by its pinyin: "张三" gives "zhang san".
 */
public class PinYinUtil {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        // Lower case, no tone digits, and ü written as v: "绿" gives "lv".
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Each Han character becomes its first reading, as a word of its own; other characters are
     * kept as they are.
     */
    public static String getIndexPinyinContent(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Stays null for a character that is not Han, which is then kept as it is.
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format is fixed above; if it fails, the character is kept as it is.
                LoggerFactory.logger.error(PinYinUtil.class, e);
            }
            if (readings == null || readings.length == 0) {
                sb.append(c);
            } else {
                // A character with several readings gets only the first. Spaces on both sides
                // split neighbours: "a张三b" gives "a zhang  san b", and the line below collapses
                // that to "a zhang san b".
                sb.append(' ').append(readings[0]).append(' ');
            }
        }
        return sb.toString().trim().replaceAll("\\s+", " ");
    }

    /**
     * The names of one message, whose pinyin is indexed together.
     */
    public static class NameList {
        private List<String> mNames = new ArrayList<String>();

        public void add(String name) {
            mNames.add(name);
        }

        /**
         * Empties the list so one NameList can serve the next message.
         */
        public void cleanPinyin() {
            mNames.clear();
        }

        public String getPinyin() {
            List<String> pinyins = new ArrayList<String>();
            for (String name : mNames) {
                pinyins.add(getIndexPinyinContent(name));
            }
            // ["张三", "李四"] gives "zhang san,li si"; no names gives "".
            return StringUtil.joinString(",", pinyins);
        }
    }
}
