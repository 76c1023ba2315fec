/*
 * An immutable pair of a detected video's address and its display size label, both read only
 * through the getters.
 */
package appzone.moviedownloader.moder;

/**
 * A video found on the current page: its address and a size label such as "5.5 MB" or "720p".
 */
public class URLVideo {
    private String url;
    private String size;

    public URLVideo(String url, String size) {
        this.url = url;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }
}
