package com.qualevo.ui.qrcode;

import app.util2.DisplayUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;
import com.journeyapps.barcodescanner.CameraPreview;

public class QualevoViewfinderView extends ViewfinderView {

  public interface FramingRectListener {
    void onFramingRectUpdated(Rect framingRect);
  }

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path path = new Path();
  private int cornerRadius;
  private float[] cornerRadii;
  private Rect framingRect;
  private Rect previewFramingRect;
  private RectF framingRectF;
  private QualevoBarcodeView barcodeView;
  private FramingRectListener framingRectListener;
  private int scanLineY;
  private boolean scanLineDown;


  public QualevoViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    cornerRadius = DisplayUtils.dpToPx(context, 8);
    // Eight values give an x and a y radius for each of the four corners, the layout
    // Path.addRoundRect expects.
    cornerRadii = new float[8];
    for (int i = 0; i < cornerRadii.length; i++) {
      cornerRadii[i] = cornerRadius;
    }
  }

  /**
   * Uses the rects from getFramingRect() and getPreviewFramingRect() when both exist. Otherwise it
   * computes the frame with calculateFramingRect() over
   * the measured size. The container starts at 0,0 with the view's own size, so the offset is zero
   * and scaling keeps values: left 100 in a 1080-wide view stays 100*1080/1080 = 100. The listener
   * is notified on every call, including each onDraw.
   */
  @Override
  protected void refreshSizes() {
    CameraPreview barcodeView = this.barcodeView;
    if (barcodeView == null) return;

    Rect framingRect = barcodeView.getFramingRect();
    Rect previewFramingRect = this.barcodeView.getPreviewFramingRect();

    if (framingRect == null || previewFramingRect == null) {
      int width = getMeasuredWidth();
      int height = getMeasuredHeight();
      Rect container = new Rect(0, 0, width, height);

      framingRect = this.barcodeView.calculateFramingRect(container, null);

      // Adjustment of the framing Rect to the current preview area.
      Rect framingPreview = new Rect(framingRect);
      framingPreview.offset(-container.left, -container.top);
      previewFramingRect = new Rect(framingPreview.left * width / container.width(),
          framingPreview.top * height / container.height(),
          framingPreview.right * width / container.width(),
          framingPreview.bottom * height / container.height());

    }

    this.framingRect = framingRect;
    this.previewFramingRect = previewFramingRect;
    this.framingRectF = new RectF(framingRect);
    if (framingRectListener != null) framingRectListener.onFramingRectUpdated(framingRect);
  }

  public void setBarcodeView(QualevoBarcodeView view, FramingRectListener listener) {
    barcodeView = view;
    framingRectListener = listener;
    // Only previewSized() does work: it recomputes the rects and redraws.
    view.addStateListener(new CameraPreview.StateListener() {
      @Override public void previewStarted() {

      }

      @Override public void previewStopped() {

      }

      @Override public void previewSized() {
        QualevoViewfinderView.this.refreshSizes();
        invalidate();
      }

      @Override public void cameraError(Exception e) {

      }

      @Override public void cameraClosed() {

      }
    });
  }

  @Override
  public void onDraw(Canvas canvas) {
    refreshSizes();

    if (framingRect == null || previewFramingRect == null || framingRectF == null) {
      return;
    }

    if (laserVisibility) {
      // The line bounces between a tenth of the frame height from the top and from the bottom,
      // moving 6px per frame. For a 500px frame the tenth is 50, so it travels between 50 and 450.
      // It is 5px tall and inset by the tenth on each side.
      int tenth = framingRect.height() / 10;
      if (scanLineY < tenth) {
        scanLineY = tenth;
        scanLineDown = false;
      } else if (scanLineY > framingRect.bottom - framingRect.top - tenth) {
        scanLineY = framingRect.bottom - framingRect.top - tenth;
        scanLineDown = true;
      } else {
        if (!scanLineDown) {
          scanLineY = scanLineY + 6;
        } else {
          scanLineY = scanLineY - 6;
        }
      }
      paint.setColor(laserColor);
      canvas.drawRect(framingRect.left + tenth, framingRect.top + scanLineY,
          framingRect.right - tenth, framingRect.top + scanLineY + 5, paint);
    }

    paint.setColor(Color.TRANSPARENT);
    //遮罩用的貼圖
    
    path.reset();
    path.addRoundRect(framingRectF, cornerRadii, Path.Direction.CW);
    // Inverse fill makes the path cover everything outside the rounded frame, so after clipping
    // drawColor(maskColor) shades only the surroundings.
    path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    canvas.drawRoundRect(framingRectF, cornerRadius, cornerRadius, paint);
    //重點 邊框用path
    canvas.clipPath(path);
    // 掃描區背景色
    canvas.drawColor(maskColor);

    // Redraws only the frame area about every 16 ms to animate the scan line. Each pass also
    // reruns refreshSizes().
    postInvalidateDelayed(
        16L, framingRect.left, framingRect.top, framingRect.right, framingRect.bottom
    );

  }
}
