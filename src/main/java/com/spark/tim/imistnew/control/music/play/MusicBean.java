package com.spark.tim.imistnew.control.music.play;

/**
 * One song of the device's music library.
 */
public class MusicBean {
    /** title shown in the player and the list */
    private String name;
    /** file path, handed to MediaPlayer.setDataSource */
    private String url;
    private String album;
    /** upper-case first letter of the title's pinyin, or "#" */
    private String sortLetters;

    public MusicBean() {
    }

    public MusicBean(String name, String url, String album, String sortLetters) {
        this.name = name;
        this.url = url;
        this.album = album;
        this.sortLetters = sortLetters;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
