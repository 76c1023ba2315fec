/*
 * Shows one list of stored URLs in a ListView built in code rather than from a layout. Which list
 * is shown is decided once, in onCreate, from the bookmarks extra of the starting intent.
 */
package appzone.moviedownloader.viewer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import appzone.moviedownloader.cont.adapter.ListViewHisBookAdapter;
import appzone.moviedownloader.cont.database.HisBookHelper;

/**
 * Lists the bookmarks, or the history when the starting intent does not ask for bookmarks. A
 * tapped row finishes this screen with its URL for MainActivity.onActivityResult.
 */
public class HisBookActivity extends AppCompatActivity {
    public static final String EXTRA_BOOKMARKS = "bookmarks";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HisBookHelper dbHelper = HisBookHelper.getInstance(this);
        ListView lvHisBook = new ListView(this);
        // Without the extra, the default of false selects the history. The entries are read from
        // the database only at this point.
        lvHisBook.setAdapter(new ListViewHisBookAdapter(this, getIntent().getBooleanExtra(EXTRA_BOOKMARKS, false)
                ? dbHelper.getBookmarks() : dbHelper.getHistory()));
        setContentView(lvHisBook);
    }
}
