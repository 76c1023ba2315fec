/*
 * Pairs a running DownloadAsync with an int id, and NotificationReceiver finds the task by this id
 * and uses the same id to cancel its notification.
 */
package appzone.moviedownloader.moder;

import appzone.moviedownloader.cont.service.DownloadAsync;

public class TaskItem {
    private DownloadAsync async;
    private int id;

    public TaskItem(DownloadAsync async, int id) {
        this.async = async;
        this.id = id;
    }

    public DownloadAsync getAsync() {
        return async;
    }

    public void setAsync(DownloadAsync async) {
        this.async = async;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
