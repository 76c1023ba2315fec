/*
 * Returns group 1 of the first regex match in a response, or an empty string if nothing matches,
 * so the pattern must define a capture group.
 */
package appzone.moviedownloader.cont.service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadDailyMotion {
    public static String getRegexBack(String response, String regex){
        Matcher match = Pattern.compile(regex).matcher(response);
        String result="";
        if(match.find()){
            result=match.group(1);
        }
        return result;
    }
}
