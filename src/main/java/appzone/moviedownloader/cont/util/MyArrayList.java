/*
 * Searches a video list by URL equality, letting a caller skip a video whose address is already
 * listed. Two entries with different size labels but the same url count as one.
 */
package appzone.moviedownloader.cont.util;

import appzone.moviedownloader.moder.URLVideo;

import java.util.List;

public class MyArrayList {
    /**
     * True when an element of list has the same url as video.
     */
    public static boolean CheckExist(List<URLVideo> list, URLVideo video) {
        for (URLVideo item : list) {
            if (item.getUrl().equals(video.getUrl())) {
                return true;
            }
        }
        return false;
    }
}
