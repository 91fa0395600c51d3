/*
 * Inflates a scanner layout into this RelativeLayout, finds the barcode surface and the viewfinder
 * in it, and adds four corner images on top. The viewfinder reports the framing rect through
 * onFramingRectChanged, and the first report places the corners around it. Decoding, resume and
 * pause are passed to the barcode surface. Decode callbacks are wrapped so that each possible
 * result point also reaches the viewfinder before the caller's callback sees it.
 */
package com.qualevo.ui.qrcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.DalmeVia.ScooterHelper.R;

import java.util.ArrayList;
import java.util.List;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

public class QualevoDecoratedBarcodeView extends RelativeLayout {

  /**
   * positionCorners reads exactly four entries, indexes 0 to 3, so this count must stay at least
   * four.
   */
  private static final int NUM_CORNERS = 4;

  private Context context;
  private QualevoViewfinderView viewfinderView;
  private QualevoBarcodeView barcodeView;
  private Rect framingRect;
  private List<ImageView> corners = new ArrayList<>(NUM_CORNERS);

  public QualevoDecoratedBarcodeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    this.context = context;
    // The styleable is read once and only for the layout resource; if the attribute is absent, the
    // default scanner layout is used.
    TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.zxing_view);
    // The layout can be replaced through the zxing_scanner_layout attribute. The attributes are
    // recycled right after reading.
    int layoutResId = styledAttributes.getResourceId(R.styleable.zxing_view_zxing_scanner_layout, R.layout.zxing_barcode_scanner);
    styledAttributes.recycle();

    // The layout is attached directly to this view, so findViewById below searches its children.
    inflate(context, layoutResId, this);

    barcodeView = findViewById(R.id.zxing_barcode_surface);
    // Both views are required; a layout without either id fails construction with
    // IllegalArgumentException.
    if (barcodeView == null) {
      throw new IllegalArgumentException(
          "There is no a com.journeyapps.barcodescanner.BarcodeView on provided layout "
              + "with the id \"zxing_barcode_surface\".");
    }

    viewfinderView = findViewById(R.id.zxing_viewfinder_view);
    if (viewfinderView == null) {
      throw new IllegalArgumentException(
          "There is no a com.journeyapps.barcodescanner.ViewfinderView on provided layout "
              + "with the id \"zxing_viewfinder_view\".");
    }

    // The corners are added after the layout, so they are drawn above the camera surface and
    // viewfinder. They must exist before the listener is set, because a framing rect report
    // positions them.
    addCorners(context);

    viewfinderView.setBarcodeView(barcodeView, this::onFramingRectChanged);
  }

  private void addCorners(Context context) {
    for (int i = 0; i < NUM_CORNERS; i++) {
      ImageView corner = new ImageView(context);
      corner.setImageResource(R.drawable.ic_qrcode_corner);
      corners.add(corner);
      addView(corner);
    }
  }

  private void onFramingRectChanged(Rect framingRect) {
    // Only the first framing rect is kept; later reports, which the viewfinder sends on each size
    // refresh, are ignored, so the corners are placed once.
    if (this.framingRect != null) return;
    
    this.framingRect = framingRect;

    positionCorners();
  }

  private void positionCorners() {
    // Order matches addCorners: top-left, top-right, bottom-right, bottom-left. One drawable
    // rotated in 90 degree steps serves all four. The right and bottom images are shifted back by
    // their size to stay inside the rect; with right 800 and size 40, x becomes 760.
    ImageView topLeftCorner = corners.get(0);
    int cornerSize = topLeftCorner.getWidth();
    topLeftCorner.setX(framingRect.left);
    topLeftCorner.setY(framingRect.top);
    ImageView topRightCorner = corners.get(1);
    topRightCorner.setRotation(90f);
    topRightCorner.setX(framingRect.right - cornerSize);
    topRightCorner.setY(framingRect.top);
    ImageView bottomRightCorner = corners.get(2);
    bottomRightCorner.setRotation(180f);
    bottomRightCorner.setX(framingRect.right - cornerSize);
    bottomRightCorner.setY(framingRect.bottom - cornerSize);
    ImageView bottomLeftCorner = corners.get(3);
    bottomLeftCorner.setRotation(270f);
    bottomLeftCorner.setX(framingRect.left);
    bottomLeftCorner.setY(framingRect.bottom - cornerSize);
  }

  public void decodeContinuous(BarcodeCallback callback) {
    barcodeView.decodeContinuous(new ForwardingDecoderCallback(callback));
  }

  public void setCornersTinted(boolean tinted) {
    if (tinted) {
      int actionColor = ContextCompat.getColor(context, R.color.qrCodeBackground);
      for (ImageView corner : corners) {
        corner.setColorFilter(actionColor);
      }
    } else {
      for (ImageView corner : corners) {
        corner.clearColorFilter();
      }
    }
  }

  public void resume() {
    barcodeView.resume();
  }

  public void pause() {
    barcodeView.pause();
  }

  @Override public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
    // Camera and focus keys are consumed here and not passed to the parent handling.
    if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS) {
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Passes each possible point to viewfinderView.addPossibleResultPoint() before forwarding the list unchanged to the
   * delegate.
   */
  private class ForwardingDecoderCallback implements BarcodeCallback {
    private BarcodeCallback delegate;

    public ForwardingDecoderCallback(BarcodeCallback delegate) {
      this.delegate = delegate;
    }

    /**
     * Every point goes to the viewfinder first, then the same list goes to the delegate unchanged.
     */
    @Override public void possibleResultPoints(List<ResultPoint> resultPoints) {
      for (ResultPoint p : resultPoints) {
        viewfinderView.addPossibleResultPoint(p);
      }
      delegate.possibleResultPoints(resultPoints);
    }

    @Override public void barcodeResult(BarcodeResult result) {
      delegate.barcodeResult(result);
    }
  }

}
