package com.qualevo.ui.qrcode;

import app.util2.DisplayUtils;
import app.util.ContextKtKt;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.BarcodeView;

import com.journeyapps.barcodescanner.Size;

public class QualevoBarcodeView extends BarcodeView {

  public QualevoBarcodeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The frame always starts 80dp from the top. When getFramingRectSize() returns a size, the frame has that size
   * and is centred in the container width. Otherwise a 230dp square is centred on the screen
   * width.
   */
  @Override protected Rect calculateFramingRect(Rect container, Rect surface) {
    Context context = getContext();
    Rect newContainer = new Rect(container);
    Size frameSize = getFramingRectSize();
    if (frameSize != null) {
      newContainer.left = (newContainer.width() - frameSize.width) / 2;
      newContainer.top = DisplayUtils.dpToPx(context, 80f);
      newContainer.right = newContainer.left + frameSize.width;
      newContainer.bottom = newContainer.top + frameSize.height;
    } else {
      int length = DisplayUtils.dpToPx(context, 230f);
      int screenWidth = ContextKtKt.getScreenWidth(context);
      newContainer.left = (screenWidth - length) / 2;
      newContainer.top = DisplayUtils.dpToPx(context, 80f);
      newContainer.right = screenWidth - newContainer.left;
      newContainer.bottom = newContainer.top + length;
    }
    return newContainer;
  }
}
