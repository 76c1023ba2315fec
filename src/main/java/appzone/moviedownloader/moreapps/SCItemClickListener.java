/*
 * Callback that receives a URL string when an item is clicked.
 */
package appzone.moviedownloader.moreapps;

public interface SCItemClickListener {
    void onSCItemClick(String url);
}
