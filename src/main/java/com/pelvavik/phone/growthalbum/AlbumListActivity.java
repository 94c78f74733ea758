package com.pelvavik.phone.growthalbum;

import android.app.Activity;

/**
 * The growth album's list of albums (extra isTeacher).
 */
public class AlbumListActivity extends Activity {
}
