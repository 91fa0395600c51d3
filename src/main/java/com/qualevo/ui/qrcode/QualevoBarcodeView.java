package com.qualevo.ui.qrcode;

import app.util.DisplayUtils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.BarcodeView;

import scanner.FrameSize;

public class QualevoBarcodeView extends BarcodeView {

  public QualevoBarcodeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The frame always starts 80dp from the top. When r() returns a size, the frame has that size
   * and is centred in the container width. Otherwise a 230dp square is centred on the screen
   * width.
   */
  @Override protected Rect k(Rect container, Rect surface) {
    Context context = getContext();
    Rect newContainer = new Rect(container);
    FrameSize cameraResolution = r();
    if (cameraResolution != null) {
      newContainer.left = (newContainer.width() - cameraResolution.width) / 2;
      newContainer.top = DisplayUtils.dpToPx(context, 80f);
      newContainer.right = newContainer.left + cameraResolution.width;
      newContainer.bottom = newContainer.top + cameraResolution.height;
    } else {
      int length = DisplayUtils.dpToPx(context, 230f);
      int screenWidth = DisplayUtils.getScreenWidth(context);
      newContainer.left = (screenWidth - length) / 2;
      newContainer.top = DisplayUtils.dpToPx(context, 80f);
      newContainer.right = screenWidth - newContainer.left;
      newContainer.bottom = newContainer.top + length;
    }
    return newContainer;
  }
}
