// Stand-in for android-maps-utils' com.google.maps.android.ui.IconGenerator (served, but it needs
// the real Play services maps classes): makeIcon measures and lays out the content view (at the
// size its layout params fix, else its own) and draws it into a Bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public class IconGenerator {
    private View contentView;

    public IconGenerator(Context context) {
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * Draws the bare view, unlike the real generator, which puts it inside a padded bubble
     * background.
     */
    public Bitmap makeIcon() {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        contentView.measure(measureSpec(params == null ? -1 : params.width),
                measureSpec(params == null ? -1 : params.height));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        contentView.layout(0, 0, width, height);
        // A bitmap needs at least one pixel each way, even for an empty view.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        contentView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int measureSpec(int size) {
        return size >= 0
                ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
