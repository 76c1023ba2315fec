/*
 * Static helpers that turn typed text into a URL or a Google search URL, check the device API
 * level and show a short toast.
 */
package appzone.moviedownloader.cont.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class URLUtils {

    public static String stdUrl(String strURL){
        String url=strURL.trim().replaceAll(" ", "");
        if(!url.contains("http")){
            url="http://"+url;
        }
       return url;
    }

    public static String getGoogleSearchUrl(String strURL){
        // Runs of three and then two spaces are collapsed before each space becomes "+", so "cat
        // videos" yields q=cat+videos.
        String url="https://google.com/search?q="+strURL.trim().replaceAll("   ", " ").replaceAll("  ", " ").replaceAll(" ", "+");
        return url;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasLollipop(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
    }

    public static void ShowToast(Context context, String notify){
        Toast.makeText(context, notify, Toast.LENGTH_SHORT).show();
    }
}
