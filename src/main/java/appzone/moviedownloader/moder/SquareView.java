/*
 * Makes a view square by measuring it with its width spec in both directions.
 */
package appzone.moviedownloader.moder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A View as tall as it is wide, for the home grid's colour tiles.
 */
public class SquareView extends View {

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec too, so an exact width of 120 px also gives
        // a height of 120 px, whatever the layout asks for the height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
