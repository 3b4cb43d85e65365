package com.spark.tim.imistnew.control.music.play;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * Bound service that plays the song list with one MediaPlayer. The player tab and the song list
 * bind to it and hand it the songs and the current index.
 */
public class MusicPlayService extends Service {
    private static final String TAG = MusicPlayService.class.getSimpleName();

    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private Context context;
    private List<MusicBean> songs;
    private int currentListItme = 0;
    /** true once the current song is prepared, so start/pause are allowed */
    private boolean prepared = false;
    /** the url whose picture is cached in picture (the tabs poll getPicture every 100 ms) */
    private String pictureUrl;
    private Bitmap picture;

    public class LocalBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // the next song follows when one ends
                nextMusic();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSongs(List<MusicBean> songs) {
        this.songs = songs;
    }

    public List<MusicBean> getSongs() {
        return songs;
    }

    public void setCurrentListItme(int currentListItme) {
        this.currentListItme = currentListItme;
    }

    /**
     * Loads the song at url and starts it when play is true.
     */
    public void playMusic(String url, boolean play) {
        if (mediaPlayer == null || url == null) {
            return;
        }
        prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            prepared = true;
            if (play) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            Log.e(TAG, "playMusic " + url, e);
        }
    }

    public boolean isPlay() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Pauses a playing song, otherwise (re)starts the current one.
     */
    public void pausePlay() {
        if (mediaPlayer == null) {
            return;
        }
        if (isPlay()) {
            mediaPlayer.pause();
        } else if (prepared) {
            mediaPlayer.start();
        } else if (hasSongs()) {
            playMusic(songs.get(currentIndex()).getUrl(), true);
        }
    }

    /** the previous song, the last one before the first */
    public void frontMusic() {
        if (!hasSongs()) {
            return;
        }
        currentListItme = (currentIndex() - 1 + songs.size()) % songs.size();
        playMusic(songs.get(currentListItme).getUrl(), true);
    }

    /** the next song, the first one after the last */
    public void nextMusic() {
        if (!hasSongs()) {
            return;
        }
        currentListItme = (currentIndex() + 1) % songs.size();
        playMusic(songs.get(currentListItme).getUrl(), true);
    }

    /** the current song's title, or null without songs */
    public String getSongName() {
        if (!hasSongs()) {
            return null;
        }
        return songs.get(currentIndex()).getName();
    }

    /** the current song's embedded album picture, or null */
    public Bitmap getPicture() {
        if (!hasSongs()) {
            return null;
        }
        String url = songs.get(currentIndex()).getUrl();
        if (url == null) {
            return null;
        }
        if (!url.equals(pictureUrl)) {
            pictureUrl = url;
            picture = readPicture(url);
        }
        return picture;
    }

    private Bitmap readPicture(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            byte[] data = retriever.getEmbeddedPicture();
            if (data != null) {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception e) {
            Log.e(TAG, "getPicture " + url, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private boolean hasSongs() {
        return songs != null && songs.size() > 0;
    }

    /** the current index, kept inside the list */
    private int currentIndex() {
        if (currentListItme < 0 || currentListItme >= songs.size()) {
            currentListItme = 0;
        }
        return currentListItme;
    }
}
