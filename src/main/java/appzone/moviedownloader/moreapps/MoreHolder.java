package appzone.moviedownloader.moreapps;

/**
 * An entry of the app lists in Apis.
 */
public class MoreHolder {
}
