package com.spark.tim.imistnew.control.music;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TabHost;

import com.spark.tim.imistnew.control.music.play.MusicPlayService;
import com.spark.tim.imistnew.control.tab_new.ControlNewActivity;
import com.spark.tim.imistnew.control.tab_new.ct_MusicActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test help: the phone's music store (MediaStore.Audio) holding the songs a test makes, each at
 * /sdcard/Music/&lt;title&gt;.mp3 and playable by MediaPlayer, and MusicPlayService served for bindService.
 */
public class SongStore extends ContentProvider {

    private static final List<String> TITLES = new ArrayList<>();
    private static final AtomicInteger QUERIES = new AtomicInteger();

    /** Puts these songs in the store and serves the player service; returns that service. */
    public static MusicPlayService serve(Application app, String... titles) {
        TITLES.clear();
        TITLES.addAll(Arrays.asList(titles));
        QUERIES.set(0);
        Robolectric.setupContentProvider(SongStore.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        Intent bind = new Intent(app, MusicPlayService.class);
        // for this Intent only: setComponentNameAndServiceForBindService would answer every bindService
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        return service;
    }

    /** How often the app has read the songs since serve. */
    public static int queries() {
        return QUERIES.get();
    }

    public static String path(String title) {
        return "/sdcard/Music/" + title + ".mp3";
    }

    /** Opens ControlNewActivity with this Intent and builds the music tab's activity (tab "4") from its spec. */
    public static ct_MusicActivity openMusicTab(Intent controlIntent) {
        ControlNewActivity control = Robolectric.buildActivity(ControlNewActivity.class, controlIntent).setup().get();
        TabHost.TabSpec spec = Shadow.<ShadowTabHost>extract(control.findViewById(android.R.id.tabhost)).getSpecByTag("4");
        Intent tab = Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getContentAsIntent();
        return Robolectric.buildActivity(ct_MusicActivity.class, tab).setup().get();
    }

    /**
     * Runs the main looper until the app's background threads have made this true (up to 10 s), then
     * once more for what those threads post right after.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QUERIES.incrementAndGet();
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            for (String title : TITLES) {
                cursor.newRow().add(MediaStore.Audio.Media.TITLE, title)
                        .add(MediaStore.Audio.Media.DATA, path(title))
                        .add(MediaStore.Audio.Media.ALBUM, "Album");
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
