/*
 * Makes paging by swipe switchable. While locked, the horizontal scroll check, touch interception
 * and touch handling all return false without calling the ViewPager behaviour.
 */
package com.qualevo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class QualevoViewPager extends ViewPager {

  /**
   * Starts false, so swiping works until setSwipeEnabled(false) is called.
   */
  private boolean locked;

  public QualevoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setSwipeEnabled(boolean enabled) {
    locked = !enabled;
  }

  @Override
  public boolean canScrollHorizontally(int direction) {
    return !locked && super.canScrollHorizontally(direction);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return !locked && super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return !locked && super.onTouchEvent(ev);
  }
}
