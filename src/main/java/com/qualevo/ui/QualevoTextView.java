/*
 * Draws the text itself, since onDraw never calls super.onDraw. When currentLocale() matches
 * Locale.TAIWAN, the text is split at newlines, each piece is cut character by character into
 * lines that fit the padded width, and the lines are drawn one line height apart. Any other locale
 * gets a StaticLayout over the same width.
 */
package com.qualevo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class QualevoTextView extends AppCompatTextView {

  public QualevoTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @NonNull
  private String[] wrapText(String text, Paint paint, float maxWidth) {
    String[] splitLineText = text.split("\\n");
    // Only a text with no newline that fits the width is returned as is; a text that is too wide,
    // or any text with newlines, goes through splitLinesToWidth.
    if (splitLineText.length < 2) {
      if (paint.measureText(text) <= maxWidth) {
        //確定只有一行並且存得下
        return new String[]{text};
      }
    }

    //逐字拆分
    return splitLinesToWidth(splitLineText, paint, maxWidth);
  }

  private Locale currentLocale() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // From API 24 the first entry of the configuration's locale list is used; older versions
      // read the single locale field.
      return getResources().getConfiguration().getLocales().get(0);
    } else {
      return getResources().getConfiguration().locale;
    }
  }

  @NonNull
  private String[] wrapTextToWidth(String text) {
    return wrapText(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight());
  }

  @NonNull
  private String[] splitLinesToWidth(String[] lines,
                                     Paint paint,
                                     float maxWidth) {
    // A line wraps into at most one entry per character plus one, so the output has room for
    // that. Unused trailing slots stay null, and onDraw stops at the first empty entry.
    int size = 0;
    for (String line : lines) size += line.length() + 1;
    String[] finalStrings = new String[size];
    int finalStringsIndex = 0;
    for (String line : lines) {
      // An empty line, such as one from two newlines in a row, ends the loop, so no later line is
      // added.
      if (TextUtils.isEmpty(line)) {
        break;
      }
      if (paint.measureText(line) <= maxWidth) {
        finalStrings[finalStringsIndex] = line;
        finalStringsIndex++;
        continue;
      }

      int pointer = 0;
      int index = 1;
      // The substring grows from pointer one character at a time; once it is too wide, the piece
      // without its last character is stored and the next piece starts there. With room for two
      // characters in "abcde": "abc" is too wide, so "ab" is stored; "cde" is too wide, so "cd" is
      // stored; then index passes the end and "e" is stored.
      while (pointer < line.length()) {
        if (index > line.length()) {
          finalStrings[finalStringsIndex] =
              line.substring(pointer, line.length());
          finalStringsIndex++;
          break;
        }
        String subString = line.substring(pointer, index);
        if (paint.measureText(subString) > maxWidth) {
          finalStrings[finalStringsIndex] =
              line.substring(pointer, index - 1);
          pointer = index - 1;
          finalStringsIndex++;
        }
        index++;
      }
    }
    return finalStrings;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    String text = getText().toString();

    // Taiwan locale text is drawn line by line with character-level wrapping. Other locales use a
    // StaticLayout over the padded width, drawn inside the padding.
    if (currentLocale() == Locale.TAIWAN) {
      String[] lines = wrapTextToWidth(text);
      if (lines == null) return;

      int lineHeight = getLineHeight();
      float startX = getPaddingLeft();
      // drawText takes the baseline as y, so the first baseline sits one text size below the top
      // padding.
      float startY = getTextSize() + getPaddingTop();

      for (String line : lines) {
        if (TextUtils.isEmpty(line)) {
          break;
        }
        canvas.drawText(line, startX, startY, getPaint());
        startY = startY + lineHeight;
      }
    } else {
      StaticLayout staticLayout = new StaticLayout(text,
          getPaint(),
          getWidth() - getPaddingLeft() - getPaddingRight(),
          Layout.Alignment.ALIGN_NORMAL,
          1f,
          getLineSpacingExtra(),
          false);
      // Save and restore keep the padding translation from affecting anything drawn on the canvas
      // afterwards.
      canvas.save();
      canvas.translate(getPaddingLeft(), getPaddingTop());
      staticLayout.draw(canvas);
      canvas.restore();
    }
  }

}
