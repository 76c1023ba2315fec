/*
 * Holds one process-wide static int counter, ratecnt, which starts at zero.
 */
package appzone.moviedownloader.Utilities;

public class Utility {

	public static int ratecnt=0;

}
