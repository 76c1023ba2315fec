/*
 * Holds app-wide mutable static values: a service host, an app id, an API key, a device id,
 * privacy-policy and more-apps strings, and three lists of MoreHolder that start empty.
 */
package appzone.moviedownloader.moreapps;

import java.util.ArrayList;

public class Apis {

    public static String Host = "http://apps.example/diversity/service/app_link/";

    public static String GLOB_ID = "YOUR_APP_ID";

    public static String DEVICE_ID = "";
    public static String APIKEY = "YOUR_API_KEY";

    public static ArrayList<MoreHolder> apps_list = new ArrayList<>();

    // Privacy Policy
    public static String PRIVACY_POLICY = "";

    public static String MORE_APPS = "";

    public static ArrayList<MoreHolder> apps_trend = new ArrayList<>();

    public static ArrayList<MoreHolder> apps_like = new ArrayList<>();

}
