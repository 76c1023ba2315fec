/*
 * Checks the pure helpers and the history and bookmark database that the browsing and download
 * code rests on. It runs under AppCase, so each test starts with a fresh database.
 */
package appzone.moviedownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appzone.moviedownloader.cont.database.HisBookHelper;
import appzone.moviedownloader.cont.service.DownloadDailyMotion;
import appzone.moviedownloader.cont.util.URLUtils;
import appzone.moviedownloader.cont.util.VideoControl;
import appzone.moviedownloader.moder.URLItem;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends AppCase {

    @Test
    public void addressesGetASchemeAndSearchesJoinTheirWords() {
        assertEquals("http://example.com/a", URLUtils.stdUrl(" example.com/ a "));
        assertEquals("https://example.com", URLUtils.stdUrl("https://example.com"));
        // Runs of spaces collapse into one plus sign, and the ends are trimmed.
        assertEquals("https://google.com/search?q=funny+cat+videos", URLUtils.getGoogleSearchUrl(" funny   cat  videos "));
    }

    @Test
    public void durationsReadAsHoursMinutesSeconds() {
        // 3,725,400 ms is 3,725 s plus 400 ms, that is 1 h 2 min 5 s, and the extra milliseconds
        // are dropped.
        assertEquals("01:02:05", VideoControl.getDurationInSecond(3_725_400L));
        // 36,672,999 ms is 36,672 s with the 999 ms truncated rather than rounded, giving
        // 10:11:12.
        assertEquals("10:11:12", VideoControl.getDurationInSecond(36_672_999L));
    }

    @Test
    public void regexBackGivesTheFirstGroupOrNothing() {
        // Only the first match counts, so "720" is ignored, and no match gives an empty string.
        assertEquals("360", DownloadDailyMotion.getRegexBack("q=360&q=720", "q=(\\d+)"));
        assertEquals("", DownloadDailyMotion.getRegexBack("no quality", "q=(\\d+)"));
    }

    @Test
    public void aUrlIsHistoryOnceAndABookmarkOnceAndDeletedFromOneList() {
        HisBookHelper db = HisBookHelper.getInstance(context);
        assertTrue(db.insert(new URLItem("Page", "http://page.test/", 0)) >= 0);
        assertTrue(db.insert(new URLItem("Page", "http://page.test/", 1)) >= 0);
        // A URL that is already in history is refused with -1, even under a new title.
        assertEquals(-1, db.insert(new URLItem("Again", "http://page.test/", 0)));
        assertEquals("Page", db.getHistory().get(0).getTitle());
        assertTrue(db.getBookmarks().get(0).isBookmark());

        // Deletion matches the bookmark flag as well as the URL, so the history entry survives,
        // and a second delete finds nothing.
        assertTrue(db.delete(new URLItem("Page", "http://page.test/", 1)));
        assertEquals(1, db.getHistory().size());
        assertTrue(db.getBookmarks().isEmpty());
        assertFalse(db.delete(new URLItem("Page", "http://page.test/", 1)));
    }
}
