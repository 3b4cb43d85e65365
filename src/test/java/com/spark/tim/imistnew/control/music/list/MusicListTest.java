/*
 * Walks the song list screen from the music tab's list button through the read-storage permission,
 * the sorted and lettered rows, the side index, the filter and a tap that plays a song. A second
 * test checks the pinyin, sort and section rules directly. SongStore supplies the songs and the
 * player service, and its query count tells when the list's background loading has read the store.
 * Rows are read through row, which includes the letter header only where it is shown.
 */
package com.spark.tim.imistnew.control.music.list;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.ShadowIndicatorTabHost;
import com.spark.tim.imistnew.control.music.SongStore;
import com.spark.tim.imistnew.control.music.play.MusicBean;
import com.spark.tim.imistnew.control.music.play.MusicPlayService;
import com.spark.tim.imistnew.control.music.play.MusicUtils;
import com.spark.tim.imistnew.control.tab_new.ControlNewActivity;
import com.spark.tim.imistnew.control.tab_new.ct_MusicActivity;
import com.spark.tim.library.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIndicatorTabHost.class)
public class MusicListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 2: the list button opens the sorted list; permission, filter, side index, tap to play. */
    @Test
    public void songList() throws Exception {
        // Latin, digit-first and Chinese titles, plus twelve Track titles (10 to 21), so one
        // letter spans many rows.
        List<String> titles = new ArrayList<>(Arrays.asList("Yesterday", "2 Become 1", "北京欢迎你", "安静"));
        for (int i = 10; i < 22; i++) {
            titles.add("Track " + i);
        }
        MusicPlayService service = SongStore.serve(app, titles.toArray(new String[0]));
        ct_MusicActivity tab = SongStore.openMusicTab(new Intent(app, ControlNewActivity.class)
                .putExtra("curTab", ControlNewActivity.MUSIC_MODE));
        tab.findViewById(R.id.music_list_ib).performClick();
        MusicListActivity screen = Robolectric.buildActivity(MusicListActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        // Without the permission, the screen shows a toast and requests READ_EXTERNAL_STORAGE.
        assertEquals(app.getString(R.string.music_require_granted), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is handed to onRequestPermissionsResult directly, using the request code the
        // screen asked with.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        ListView list = screen.findViewById(R.id.country_lvcountry);
        // the tab, the list before the grant and the list after it have each read the store
        SongStore.until(() -> SongStore.queries() == 3);
        // Rows are expected in letter order with # last: 安静 at 0, 北京欢迎你 at 1, the twelve tracks at
        // 2 to 13, Yesterday at 14 and 2 Become 1 at 15.
        assertEquals("A 安静", row(list, 0));
        assertEquals("B 北京欢迎你", row(list, 1));
        assertEquals("T Track 10", row(list, 2));
        // Track 11 follows another T row and shows no header, while Track 10 shows T.
        assertEquals("Track 11", row(list, 3));
        assertEquals("Y Yesterday", row(list, 14));
        assertEquals("# 2 Become 1", row(list, 15));

        SideBar index = screen.findViewById(R.id.sidrbar);
        // Each letter gets height / LETTERS.length of the bar; adding 0.5 to T's index puts the
        // touch halfway down T's slot.
        float letterT = (Arrays.asList(SideBar.LETTERS).indexOf("T") + 0.5f) * index.getHeight() / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, letterT, 0));
        // Running the looper for 100 ms lets the work the touch posted happen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("T", ((TextView) screen.findViewById(R.id.dialog)).getText().toString());
        // Touching T shows T in the dialog view and scrolls the list so the first T row, position
        // 2, is at the top.
        assertEquals(2, list.getFirstVisiblePosition());

        EditText filter = screen.findViewById(R.id.filter_edit);
        // bei is matched through the pinyin of 北京欢迎你, which is the one hit.
        filter.setText("bei");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("B 北京欢迎你", row(list, 0));
        filter.setText("Yes");
        assertEquals("Y Yesterday", row(list, 0));
        // Chinese text is matched inside the title, not only at its start.
        filter.setText("欢迎");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping the one filtered row plays it in the served service and closes the screen.
        shadowOf(list).performItemClick(0);
        assertEquals("北京欢迎你", service.getSongName());
        assertTrue(service.isPlay());
        assertTrue(screen.isFinishing());

        // Denied later, with a rationale due: the next opening asks again.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Permission denied, with a rationale due.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MusicListActivity again = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(again).getLastRequestedPermission().requestedPermissions);
        // The new screen's read of the store is the fourth.
        SongStore.until(() -> SongStore.queries() == 4);
    }

    /** Rules: pinyin of mixed titles, their sort letters and order ("#" last), the side index's row per letter. */
    @Test
    public void sortsAndIndexesMixedTitles() {
        CharacterParser parser = CharacterParser.getInstance();
        // Chinese characters become upper-case pinyin, Latin letters are upper-cased, and spaces
        // and digits stay.
        assertEquals("BEIJING MIX 2", parser.getSelling("北京 Mix 2"));
        SongStore.serve(app, "2 Become 1", "zebra", "北京", "安静", "Bad", "...");
        List<MusicBean> songs = MusicUtils.MusicAlbumList(app, parser);
        Collections.sort(songs, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (MusicBean song : songs) {
            order.append(song.getSortLetters()).append(' ').append(song.getName()).append(", ");
        }
        // Chinese titles sort in among Latin ones by their pinyin letter, and titles starting with
        // a digit or a dot get # and come last.
        assertEquals("A 安静, B 北京, B Bad, Z zebra, # 2 Become 1, # ..., ", order.toString());

        SortAdapter adapter = new SortAdapter(app, songs, app.getResources());
        // getPositionForSection gives the first row with a letter: B at 1, # at 4, and -1 for a
        // letter no song has.
        assertEquals(1, adapter.getPositionForSection('B'));
        assertEquals(4, adapter.getPositionForSection('#'));
        assertEquals(-1, adapter.getPositionForSection('C'));
    }

    /** A row as shown: its letter header (when shown), a space, the song's name. */
    private static String row(ListView list, int position) {
        // A null convertView asks the adapter for a new row rather than a recycled one.
        View view = list.getAdapter().getView(position, null, list);
        TextView letter = view.findViewById(R.id.music_sort_letter_tv);
        String name = ((TextView) view.findViewById(R.id.music_sort_name_tv)).getText().toString();
        return letter.getVisibility() == View.VISIBLE ? letter.getText() + " " + name : name;
    }
}
