/*
 * Overlay drawn over a camera preview for barcode scanning with ZXing result points. setFraming
 * supplies the scan frame in view coordinates and the same frame in preview coordinates; nothing
 * is drawn until a frame is set. Without a result bitmap it masks the area outside the frame,
 * draws corner marks and fading dots that addDot time-stamps; once drawResultBitmap supplies an
 * image, the mask changes colour and the bitmap fills the frame instead.
 */
package com.pelreria.kaybee.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.pelreria.kaybee.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * This view is overlaid on top of the camera preview. It masks the area outside the frame,
 * marks the frame corners and shows the result points.
 */
public class ScannerView extends View {
  private static final long LASER_ANIMATION_DELAY_MS = 100L;
  private static final int DOT_SIZE = 5;
  private static final int DOT_OPACITY = 0xa0;
  private static final int DOT_TTL_MS = 500;
  /* colors*/
  private final int maskColor;
  private final int resultColor;
  /* paints*/
  private final Paint maskPaint;
  private final Paint linePaint;
  private final Paint dotPaint;
  /* Positions*/
  private Rect frame, framePreview;
  /* Dots*/
  private final Map<ResultPoint, Long> dots;
  /* Bitmap*/
  private Bitmap resultBitmap;


  public ScannerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    Resources res = getResources();
    this.maskColor = res.getColor(R.color.scan_mask);
    this.resultColor = res.getColor(R.color.scan_result_view);
    int dotColor = res.getColor(R.color.scan_dot);
    this.maskPaint = new Paint();
    this.maskPaint.setStyle(Paint.Style.FILL);
    this.linePaint = new Paint();
    this.linePaint.setStyle(Paint.Style.STROKE);
    this.dotPaint = new Paint();
    this.dotPaint.setColor(dotColor);
    this.dotPaint.setAlpha(DOT_OPACITY);
    this.dotPaint.setStyle(Paint.Style.STROKE);
    this.dotPaint.setStrokeWidth(DOT_SIZE);      
    this.dotPaint.setAntiAlias(true);  
    // Maps each point to the time addDot stored it, in milliseconds, which onDraw turns into an
    // age.
    this.dots = new HashMap<ResultPoint, Long>(16);
  }

  public void setFraming(Rect frame, Rect framePreview) {
    this.frame = frame;
    this.framePreview = framePreview;
    invalidate();
  }

  public void drawResultBitmap(Bitmap bitmap) {
	resultBitmap = bitmap;  
	invalidate();
  }

  public void addDot(ResultPoint dot) {
    dots.put(dot, System.currentTimeMillis());
    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
	
	if(frame != null){
	    long now = System.currentTimeMillis();
	    int width = canvas.getWidth();
	    int height = canvas.getHeight();
	    maskPaint.setColor(resultBitmap != null ? resultColor : maskColor);
	    // The four bands overlap the frame by 20 px on each side, so the clear window is the frame
	    // shrunk by 20 px, e.g. a frame from 100 to 500 leaves 120 to 480 unmasked.
	    canvas.drawRect(0, 0, width, frame.top+20, maskPaint);
	    canvas.drawRect(0, frame.top+20, frame.left+20, frame.bottom-20, maskPaint);
	    canvas.drawRect(frame.right-20, frame.top+20, width, frame.bottom-20, maskPaint);
	    canvas.drawRect(0, frame.bottom-20, width, height, maskPaint);
	    
	    if (resultBitmap != null) {
	      // Passing a null source rect draws the whole bitmap scaled to fill frame.
	      canvas.drawBitmap(resultBitmap, null, frame, maskPaint);
	    } else {
	      linePaint.setColor(getResources().getColor(R.color.scan_laser));
	      linePaint.setStrokeWidth(5);
	        
	      // Draw the frame corners
	      canvas.drawLine(frame.left, frame.top, frame.left + 50, frame.top, linePaint);
	      canvas.drawLine(frame.left, frame.top, frame.left, frame.top + 50, linePaint);
	        
	      canvas.drawLine(frame.right, frame.top, frame.right - 50, frame.top, linePaint);
	      canvas.drawLine(frame.right, frame.top, frame.right, frame.top + 50, linePaint);
	        
	      canvas.drawLine(frame.left, frame.bottom, frame.left + 50, frame.bottom , linePaint);
	      canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - 50, linePaint);
	        
	      canvas.drawLine(frame.right, frame.bottom, frame.right - 50, frame.bottom , linePaint);
	      canvas.drawLine(frame.right, frame.bottom, frame.right , frame.bottom - 50, linePaint);
	            
	      // Draw the result points, fading out and dropping them once expired
	      int frameLeft = frame.left;
	      int frameTop = frame.top;
	      // Dot coordinates are in preview space and get scaled into the frame, e.g. a 600 px
	      // frame over a 300 px preview gives scaleX 2, so x 100 draws at frame.left + 200.
	      float scaleX = frame.width() / (float) framePreview.width();
	      float scaleY = frame.height() / (float) framePreview.height();
	      // While dots remain, onDraw schedules the next frame so they fade and expire.
	      Iterator<Map.Entry<ResultPoint, Long>> i = dots.entrySet().iterator();
	      while (i.hasNext()) {
	    	Map.Entry<ResultPoint, Long> entry = i.next();
	        long age = now - entry.getValue();
	        if (age < DOT_TTL_MS) {
	          // Opacity falls linearly with age over the 500 ms lifetime, e.g. age 250 gives
	          // (500-250)*256/500 = 128.
	          dotPaint.setAlpha((int) ((DOT_TTL_MS - age) * 256 / DOT_TTL_MS));
	          ResultPoint point = entry.getKey();
	          canvas.drawPoint((int)(point.getX() * scaleX) + frameLeft, (int)(point.getY() * scaleY) +  frameTop, dotPaint);	          
	        } else {
	          // Removing through the iterator avoids a ConcurrentModificationException from
	          // changing the map during the loop.
	          i.remove();
	        }
	      }
	      // At a 100 ms delay a dot gets about five redraws before its 500 ms lifetime ends.
	      if (!dots.isEmpty()) postInvalidateDelayed(LASER_ANIMATION_DELAY_MS);
	    }
	}
  }
}
