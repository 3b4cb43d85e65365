/*
 * Robolectric tests of the music player, first through the music tab's buttons and volume bar,
 * then by calling the service's frontMusic and nextMusic directly. SongStore serves a
 * MusicPlayService holding the named songs, and the tab or the test hands it its song list. The
 * first test reads back the song name, cover, play flag and stream volume. The second makes the
 * service unbindable, so the buttons run with no player and closing the tab must release its one
 * connection. After any step whose effect is posted to the main thread, the test idles the main
 * looper before it checks anything.
 */
package com.spark.tim.imistnew.control.music.play;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.ShadowIndicatorTabHost;
import com.spark.tim.imistnew.control.music.SongStore;
import com.spark.tim.imistnew.control.music.list.CharacterParser;
import com.spark.tim.imistnew.control.tab_new.ControlNewActivity;
import com.spark.tim.imistnew.control.tab_new.ct_MusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIndicatorTabHost.class)
public class MusicPlayerTest {

    /**
     * The Robolectric application used for the permission grant, system services, broadcasts and
     * serving the songs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 1: the music tab binds the service, readies the first song, plays, pauses, skips, sets the volume. */
    @Test
    public void playerTab() throws Exception {
        // Granted before the tab opens, because reading the songs needs external storage access
        // and the tab starts reading as soon as it is created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicPlayService service = SongStore.serve(app, "Yesterday", "北京", "Hello");
        ct_MusicActivity tab = SongStore.openMusicTab(new Intent(app, ControlNewActivity.class)
                .putExtra("curTab", ControlNewActivity.MUSIC_MODE));
        // The song list reaches the service asynchronously, so this waits until it is set; the
        // name checks below would otherwise read an empty tab.
        SongStore.until(() -> service.getSongs() != null);
        // 200 ms of main-looper time lets the tab's posted view updates run before the name and
        // cover are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        TextView name = tab.findViewById(R.id.music_song_name_tv);
        ImageView cover = tab.findViewById(R.id.music_riv);
        assertEquals("Yesterday", name.getText().toString());
        // The cover is compared by the resource its bitmap was decoded from, so the default big
        // icon is expected; the cast needs the drawable to be a BitmapDrawable.
        assertEquals(R.mipmap.icon_big_new,
                shadowOf(((BitmapDrawable) cover.getDrawable()).getBitmap()).getCreatedFromResId());
        // Readying the first song does not start it playing.
        assertFalse(service.isPlay());

        // The same button toggles between play and pause.
        tab.findViewById(R.id.music_play_ib).performClick();
        assertTrue(service.isPlay());
        tab.findViewById(R.id.music_play_ib).performClick();
        assertFalse(service.isPlay());
        // Next moves to the second served song and starts it playing even though the player was
        // paused.
        tab.findViewById(R.id.music_next_ib).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("北京", name.getText().toString());
        assertTrue(service.isPlay());
        // Previous returns to the first song, so the order of the songs given to serve decides
        // every name checked here.
        tab.findViewById(R.id.music_pre_ib).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Yesterday", name.getText().toString());

        AudioManager audio = app.getSystemService(AudioManager.class);
        SeekBar volume = tab.findViewById(R.id.music_voice_sb);
        // Bar progress maps one to one onto the music stream volume: 7 on the bar gives volume 7.
        volume.setProgress(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The reverse direction: the volume changes outside the bar and the volume-changed
        // broadcast is what tells the tab to move the bar to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(getMainLooper()).idle();
        assertEquals(3, volume.getProgress());
    }

    /** Rule: play, previous and next do nothing until the player is bound; closing the tab unbinds it. */
    @Test
    public void buttonsWaitForThePlayerAndClosingUnbindsIt() {
        // Makes any bind to the player fail, so the tab never gets a service and its buttons run
        // with nothing to control.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicPlayService.class));
        ActivityController<ct_MusicActivity> tab = Robolectric.buildActivity(ct_MusicActivity.class).setup();
        // Each click must be ignored rather than throw while no player is bound.
        for (int button : new int[]{R.id.music_play_ib, R.id.music_pre_ib, R.id.music_next_ib}) {
            tab.get().findViewById(button).performClick();
        }
        // The tab's connection is still registered even though the bind failed.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Destroying the tab must unbind it, which drops the count from 1 to 0.
        tab.pause().stop().destroy();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    /** Rule: previous from the first song is the last, next from the last (or its end) is the first. */
    @Test
    public void wrapsRoundAtBothEnds() {
        MusicPlayService service = SongStore.serve(app, "One", "Two", "Three");
        // The service gets its list straight from MusicUtils with CharacterParser and is put on
        // index 0 without any tab involved.
        service.setSongs(MusicUtils.MusicAlbumList(app, CharacterParser.getInstance()));
        service.setCurrentListItme(0);
        // Previous from index 0 wraps to the last song, "Three", and starts playing.
        service.frontMusic();
        assertEquals("Three", service.getSongName());
        assertTrue(service.isPlay());
        // Next from the last song wraps back to index 0.
        service.nextMusic();
        assertEquals("One", service.getSongName());

        service.frontMusic();
        // After going back to "Three" the looper runs past its end; the end of the last song moves
        // on to the first, and playing continues.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("One", service.getSongName());
        assertTrue(service.isPlay());
    }
}
