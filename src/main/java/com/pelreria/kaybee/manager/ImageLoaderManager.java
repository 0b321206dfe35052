package com.pelreria.kaybee.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Loads remote images into views with Picasso. A null or empty url leaves the view as it is.
 */
public class ImageLoaderManager {

    private static ImageLoaderManager instance;

    public static ImageLoaderManager getInstance() {
        if (instance == null)
            instance = new ImageLoaderManager();
        return instance;
    }

    private ImageLoaderManager() {
    }

    private Picasso picasso() {
        // Picasso.with hands back one shared instance per process, so asking on every load creates
        // nothing new.
        return Picasso.with(Contextor.getInstance().getContext());
    }

    public void load(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) return;
        picasso().load(url).into(imageView);
    }

    /**
     * Scales and crops the image to size (x by y pixels); a size of 0 by 0 loads it as it is.
     */
    public void load(String url, Point size, ImageView imageView) {
        if (TextUtils.isEmpty(url)) return;
        RequestCreator request = picasso().load(url);
        // Both sides must be positive; a size with only one side at zero also loads unscaled.
        if (size.x > 0 && size.y > 0) {
            // Picasso's centerCrop needs a resize target, so it is only set here together with
            // one.
            request.resize(size.x, size.y).centerCrop();
        }
        request.into(imageView);
    }

    /**
     * A round image: the centre square of the picture cut to a circle.
     */
    public void loadCircle(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) return;
        picasso().load(url).transform(new CircleTransform()).into(imageView);
    }

    /**
     * The profile photo in the news drawer, round like the others.
     */
    public void loadProfile(String url, ImageView imageView) {
        loadCircle(url, imageView);
    }

    private static class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // For a 400 by 300 picture, size is 300 and the square is cut from x 50, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2, size, size);
            // createBitmap returns the source itself when the crop covers the whole picture. That
            // bitmap is then still needed for the shader and is recycled below instead. Picasso
            // expects the input recycled whenever another bitmap is returned.
            if (squared != source) source.recycle();

            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The radius is half the side, so the circle touches all four edges, and the corners
            // stay transparent in ARGB_8888.
            float r = size / 2f;
            new Canvas(result).drawCircle(r, r, r, paint);
            squared.recycle();
            return result;
        }

        @Override
        public String key() {
            // Picasso puts this key in its cache key, so it must differ from every other
            // transform's key.
            return "circle";
        }
    }
}
