/*
 * Locates the app's folder inside the public Downloads directory and offers static helpers that
 * split a file name at its last dot and read or delete a file by path. Each getInstance call
 * builds a new object, and every folder access recreates the directory if it is gone.
 */
package appzone.moviedownloader.cont.util;

import android.content.Context;
import android.os.Environment;

import appzone.moviedownloader.R;

import java.io.File;

/**
 * The app's downloads folder, named after the app inside the public Downloads folder, and the
 * file name helpers that the downloads screen uses.
 */
public class FileUtils {
    private File folder;

    private FileUtils(Context context) {
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                context.getString(R.string.app_name));
    }

    public static FileUtils getInstance(Context context) {
        // Not cached: each call returns a fresh instance that points at the same folder.
        return new FileUtils(context);
    }

    /**
     * The folder DownloadAsync saves into, made when it is missing.
     */
    public File getFolder() {
        // mkdirs does nothing when the folder already exists, and its result is ignored either
        // way.
        folder.mkdirs();
        return folder;
    }

    /**
     * The files of the downloads folder; never null.
     */
    public File[] getListVideo() {
        // listFiles gives null when the path is not a readable directory. Every file is listed,
        // whatever its extension.
        File[] files = getFolder().listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * "a.b.mp4" gives "mp4"; a name without a dot gives "".
     */
    public static String getFileType(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * "a.b.mp4" gives "a.b"; a name without a dot is kept whole.
     */
    public static String getFileName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static long getFileLastModified(String path) {
        // File.lastModified gives 0 when the file does not exist.
        return new File(path).lastModified();
    }

    /**
     * True when the file was deleted.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
