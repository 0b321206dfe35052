/*
 * Reads the default display's pixel size once, at construction, through Contextor's shared
 * context. The getters return that snapshot, so a later rotation is not reflected.
 */
package com.pelreria.kaybee.utility;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.pelreria.kaybee.manager.Contextor;

public class ScreenSizeHelper {

    private Point size;
    private Context context = Contextor.getInstance().getContext();

    public ScreenSizeHelper(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        size = new Point();
        display.getSize(size);
    }

    public int getWidth(){
        return size.x;
    }

    public int getHeight(){
        return size.y;
    }
}
