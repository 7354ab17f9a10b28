/*
 * Sorts StringSortable items by the pinyin of their names. sortTo must run first: it fills each
 * item's full pinyin and a one-character key from its name via CharacterParser. The comparator
 * only reads those stored values. It orders by the key group first, then by compareStr on the full
 * pinyin, so calling it on items that never went through sortTo depends on whatever keys they
 * already hold.
 */
package com.elrolor.hdbaselibrary.common.sort;

import android.text.TextUtils;

import java.util.Comparator;
import java.util.List;

/**
 * 拼音比较
 */
public class PinyinComparator implements Comparator<StringSortable> {
    @Override
    public int compare(StringSortable o1, StringSortable o2) {

        return sort(o1, o2);
    }

    private int sort(StringSortable key1, StringSortable key2) {
        // charAt(0) needs a non-empty first key; sortTo always stores exactly one character,
        // either an upper-case letter or "#".
        char char1 = key1.getFirstPinyinChar().toUpperCase().charAt(0);
        char char2 = key2.getFirstPinyinChar().toUpperCase().charAt(0);
        // Letters sort after everything else; two non-letter ("#") keys compare equal.
        if (char1 >= 'A' && char1 <= 'Z') {
            if (char2 >= 'A' && char2 <= 'Z') {
                // Two letter keys fall through to the whole pinyin, so "LI" and "LIU" are ordered
                // by their later letters and not left tied on 'L'.
                return compareStr(key1.getPinYin(), key2.getPinYin());
            }
            return 1;
        }
        return char2 >= 'A' && char2 <= 'Z' ? -1 : 0;
    }

    /**
     * 拼音排序
     */
    public static List<? extends StringSortable> sortTo(List<? extends StringSortable> sortAble) {
        if (sortAble != null) {
            for (StringSortable sortData : sortAble) {
                // The pinyin is stored as well as its first letter, because the comparator needs
                // the whole string to break ties within a letter group.
                String pinyin = CharacterParser.getPingYin(sortData
                        .getName());
                // Takes the first character of the pinyin; an empty name has none and goes under "#".
                String sortString = pinyin.substring(0, Math.min(1, pinyin.length())).toUpperCase();
                sortData.setPinYin(pinyin);
                // The regex must match the whole one-character string, so a digit, a symbol or an
                // empty pinyin all land under "#".
                if (sortString.matches("[A-Z]")) {
                    sortData.setFirstPinYin(sortString);
                } else {
                    sortData.setFirstPinYin("#");
                }

            }
        }
        return sortAble;

    }

    /**
     * Compares upper-cased strings one character at a time, with an empty string sorting before
     * anything else. For example, "ZHANG" vs "ZHAO" first differ at index 3, giving 'N' - 'O' =
     * -1, so ZHANG comes first.
     */
    public static int compareStr(String s1, String s2) {

        s1 = s1.toUpperCase();
        s2 = s2.toUpperCase();
        if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2))
            return 0;

        if (TextUtils.isEmpty(s1))
            return -1;
        if (TextUtils.isEmpty(s2))
            return 1;

        int length1 = s1.length();
        int length2 = s2.length();
        // Only the common prefix length is scanned, so the loop never indexes past the shorter
        // string.
        int len = length1 > length2 ? length2 : length1;

        for (int i = 0; i < len; i++) {
            if (s1.charAt(i) != s2.charAt(i))
                return s1.charAt(i) - s2.charAt(i);
        }

        // With an equal prefix the shorter string sorts first: "LI" vs "LIN" returns -1.
        if (length1 == length2)
            return 0;
        else if (length1 > length2)
            return 1;
        else
            return -1;
    }
}
