package com.spark.tim.imistnew.control.music.play;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.spark.tim.imistnew.control.music.list.CharacterParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's music from MediaStore.
 */
public class MusicUtils {

    /**
     * All music (IS_MUSIC != 0) of the external store, in the store's order, each with its title,
     * file path, album and sort letter. Never null: an empty list when the store answers nothing.
     */
    public static List<MusicBean> MusicAlbumList(Context context, CharacterParser characterParser) {
        List<MusicBean> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor == null) {
            return list;
        }
        try {
            int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            while (cursor.moveToNext()) {
                String title = titleIndex == -1 ? null : cursor.getString(titleIndex);
                String url = dataIndex == -1 ? null : cursor.getString(dataIndex);
                String album = albumIndex == -1 ? null : cursor.getString(albumIndex);
                if (title == null) {
                    title = "";
                }
                list.add(new MusicBean(title, url, album, sortLetter(title, characterParser)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The first letter of the title's pinyin in upper case, "#" when it is not A to Z.
     */
    private static String sortLetter(String title, CharacterParser characterParser) {
        String pinyin = characterParser.getSelling(title);
        if (pinyin != null && pinyin.length() > 0) {
            String first = pinyin.substring(0, 1).toUpperCase();
            if (first.matches("[A-Z]")) {
                return first;
            }
        }
        return "#";
    }
}
