/*
 * An immutable record of a page title and URL, with a flag that tells a bookmark from a history
 * entry.
 */
package appzone.moviedownloader.moder;

/**
 * A history entry or a bookmark: bookmark is 1 for a bookmark and 0 for history, as stored by
 * HisBookHelper.
 */
public class URLItem {
    private String title;
    private String url;
    private int bookmark;

    public URLItem(String title, String url, int bookmark) {
        this.title = title;
        this.url = url;
        this.bookmark = bookmark;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isBookmark() {
        // Only exactly 1 counts as a bookmark; 0 or any other value reads as history.
        return bookmark == 1;
    }
}
