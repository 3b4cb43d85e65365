/*
 * One shared instance, built on the first getInstance call, holds a single pinyin4j output format:
 * upper case, no tone marks, and "v" for ü. getSelling converts text one character at a time with
 * that format. MusicUtils takes the first letter of its result as a song's sort letter.
 */
package com.spark.tim.imistnew.control.music.list;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into pinyin, for sorting and searching song names.
 */
public class CharacterParser {
    /**
     * Built lazily; getInstance is synchronized so two threads cannot each build one.
     */
    private static CharacterParser instance;
    private final HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * The text with each Chinese character replaced by its (first) pinyin without tone, and every
     * other character kept; all in upper case. Null gives "".
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String[] pinyin = null;
            // Characters up to 127 are never looked up and fall through to upper-casing, so "Hi 2"
            // gives "HI 2".
            if (c > 127) {
                try {
                    // pinyin4j returns null for a character that is not a Chinese character. A
                    // character with several readings returns several entries, and only the first
                    // is kept below.
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // After the exception, pinyin stays null and the character is kept in upper
                    // case.
                    e.printStackTrace();
                }
            }
            if (pinyin != null && pinyin.length > 0 && pinyin[0] != null) {
                buffer.append(pinyin[0]);
            } else {
                buffer.append(String.valueOf(c).toUpperCase());
            }
        }
        return buffer.toString();
    }
}
