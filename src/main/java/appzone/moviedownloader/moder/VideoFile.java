/*
 * A mutable record of a downloaded video. Its name and path can be changed in place after a
 * rename, while the type, duration and modification time stay fixed from construction.
 */
package appzone.moviedownloader.moder;

import java.text.DateFormat;
import java.util.Date;

/**
 * A downloaded video: its name without the extension, the extension as type, its path, its
 * duration in milliseconds and its last modification time.
 */
public class VideoFile {
    private String name;
    private String type;
    private String path;
    private long duration;
    private long lastModified;

    public VideoFile(String name, String type, String path, long duration, long lastModified) {
        this.name = name;
        this.type = type;
        this.path = path;
        this.duration = duration;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The name cut to its first length characters when it is longer.
     */
    public String getNameByLength(int length) {
        // Example: the name "holiday" with a length of 4 gives "holi". A length at or above the
        // name's length returns the name unchanged.
        return name.length() > length ? name.substring(0, length) : name;
    }

    public String getLastModifiedString() {
        // Formats with the device's default locale and time zone, so the text differs between
        // devices; a time of 0 prints the epoch.
        return DateFormat.getDateTimeInstance().format(new Date(lastModified));
    }
}
