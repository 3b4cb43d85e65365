/*
 * Lists the songs found on the device in PinyinComparator order. The user can filter them by typed
 * text, jump to a letter with the SideBar, or tap one to play it through a bound MusicPlayService.
 * onCreate builds the views, binds the service and, from Android 6.0, asks for permission to read
 * storage. onResume and a granted permission each start a background load through
 * MusicUtils.MusicAlbumList; that thread stores the result in SourceDateList and signals
 * musicHandler. On the main thread, musicHandler sorts the list and builds the SortAdapter that
 * filtering and item clicks then use.
 */
package com.spark.tim.imistnew.control.music.list;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.control.music.play.MusicBean;
import com.spark.tim.imistnew.control.music.play.MusicPlayService;
import com.spark.tim.imistnew.control.music.play.MusicUtils;
import com.spark.tim.library.ClearEditText;
import com.spark.tim.library.MyFonts_TextView;
import com.spark.tim.library.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Music list activity: loads, sorts and filters local music and starts playback.
 */

public class MusicListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // data load | control
    private List<MusicBean> SourceDateList;
    private ProgressBar load_music_prgb;
    /**
     * Set only when onServiceConnected runs, so it stays null until the binding completes.
     */
    private MusicPlayService mService;
    // list | search
    private ClearEditText mClearEditText;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    // normal parameter
    private MyFonts_TextView back_tv;

    private static final String TAG = MusicListActivity.class.getSimpleName();
    private static final int REQUEST_STORE_REQ_CODE = 51;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_list_activity);
        initViews();
        bindMusic();
        checkStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        load_music_prgb.setVisibility(View.VISIBLE);
        // Loads again on every resume; the progress bar stays visible until musicHandler hides it
        // once a list has arrived.
        getMusicList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService();
    }

    /**
     * unbindService throws when the connection is not registered; catching it keeps onDestroy from
     * failing.
     */
    private void unbindService(){
        try {
            unbindService(mConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindMusic(){
        Intent intent = new Intent(this, MusicPlayService.class);
        bindService(intent,mConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MusicPlayService.LocalBinder binder = (MusicPlayService.LocalBinder) service;
            mService = binder.getService();
            // The service gets the application context, which outlives this activity.
            mService.setContext(getApplicationContext());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };

    private void initViews(){
        back_tv = (MyFonts_TextView) findViewById(R.id.music_back_tv);
        back_tv.setOnClickListener(MusicListActivity.this);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // Moves to the first row filed under the touched letter; a result of -1 means
                    // no such row and leaves the list where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(this);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is upper-cased before matching, so filterData always compares names
                // against upper-case text.
                filterData(s.toString().toUpperCase());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        load_music_prgb = (ProgressBar) findViewById(R.id.load_music_prgb);
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch the views; the loader
     * thread only sends an empty message.
     */
    Handler musicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            load_music_prgb.setVisibility(View.GONE);
            // Sorting before the adapter is built makes the rows appear in pinyinComparator order.
            Collections.sort(SourceDateList, pinyinComparator);
            adapter = new SortAdapter(MusicListActivity.this, SourceDateList,getResources());
            sortListView.setAdapter(adapter);
        }
    };

    private void getMusicList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed load is only logged, and SourceDateList keeps its previous value;
                    // when that is still null, no message is sent and the progress bar stays
                    // visible.
                    SourceDateList = MusicUtils.MusicAlbumList(MusicListActivity.this,characterParser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != SourceDateList) {
                    musicHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void filterData(String filterStr) {
        if (null != SourceDateList) {
            List<MusicBean> filterDateList = new ArrayList<>();
            // An empty query shows the full list by reusing SourceDateList itself, so the sort
            // below reorders the source in place.
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = SourceDateList;
            } else {
                filterDateList.clear();
                for (MusicBean sortModel : SourceDateList) {
                    String name = sortModel.getName();
                    // A song matches when its name contains the query anywhere, or when getSelling
                    // of the name starts with it; the query "AB" keeps a song named "XAB".
                    if (name.indexOf(filterStr) != -1
                            || characterParser.getSelling(name).startsWith(filterStr)) {
                        filterDateList.add(sortModel);
                    }
                }
            }
            Collections.sort(filterDateList, pinyinComparator);
            // Only the adapter's rows change; SourceDateList keeps every song, so onItemClick can
            // still find a filtered row's index in the full list.
            adapter.updateListView(filterDateList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.music_back_tv:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands the service the whole loaded list and the tapped song's index in it, then leaves
        // this screen. The rows may be a filtered list, so the song is read from the adapter.
        MusicBean song = (MusicBean) adapter.getItem(position);
        // If the filter leaves the rows [C, F], tapping row 1 passes F's index in SourceDateList,
        // not 1.
        mService.setCurrentListItme(SourceDateList.indexOf(song));
        mService.setSongs(SourceDateList);
        mService.playMusic(song.getUrl(),true);
        onBackPressed();
    }

    private void checkStoragePermission() {
        // Runtime permissions start at API 23; on older versions the install-time grant applies
        // and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, getResources().getString(R.string.music_require_granted), Toast.LENGTH_SHORT).show();

                // The toast above is the rationale, so the permission is requested either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    Log.i(TAG, "shouldShowRequestPermissionRationale ? TRUE");
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORE_REQ_CODE);

                } else {
                    Log.i(TAG, "shouldShowRequestPermissionRationale ? false");
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORE_REQ_CODE);
                }
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORE_REQ_CODE:
                // An empty grantResults means the request was interrupted, and nothing more is
                // done.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.e(TAG, "Permission");
                        load_music_prgb.setVisibility(View.VISIBLE);
                        // Loads again after a grant, because the load started from onResume may
                        // have run before access was allowed.
                        getMusicList();
                    } else {
                        Toast.makeText(this, R.string.scan_no_required_permission, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Denied");
                    }
                }
                break;
        }
    }
}
