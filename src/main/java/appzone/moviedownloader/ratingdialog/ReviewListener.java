package appzone.moviedownloader.ratingdialog;

/**
 * Implemented by the host of the rating dialog to receive the chosen rating.
 */
public interface ReviewListener {
    /**
     * A callback fired when choosing rating stars.
     */
    void onReview(int rating);

}
