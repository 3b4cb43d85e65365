/*
 * Compares songs by their sort letters as plain strings, treating a null or empty letter as "#".
 * Every "#" goes after all other letters, so a sorted list ends with titles that do not start with
 * A to Z.
 */
package com.spark.tim.imistnew.control.music.list;

import com.spark.tim.imistnew.control.music.play.MusicBean;

import java.util.Comparator;

/**
 * Orders songs by sort letter, "#" after every letter.
 */
public class PinyinComparator implements Comparator<MusicBean> {

    @Override
    public int compare(MusicBean o1, MusicBean o2) {
        String l1 = letter(o1);
        String l2 = letter(o2);
        boolean hash1 = "#".equals(l1);
        boolean hash2 = "#".equals(l2);
        if (hash1 && hash2) {
            return 0;
        }
        if (hash1) {
            return 1;
        }
        if (hash2) {
            return -1;
        }
        // Plain string order, so "B" comes before "C".
        return l1.compareTo(l2);
    }

    private static String letter(MusicBean bean) {
        String letter = bean.getSortLetters();
        return letter == null || letter.length() == 0 ? "#" : letter;
    }
}
