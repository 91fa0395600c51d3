/*
 * Each subscription passes u6.a_2.b() to the observer's c, then delivers the stored value through
 * onSuccess.
 */
package app.single;

import t6.l_2;
import t6.m_2;

public final class SingleJust<T> extends l_2<T> {

  final T value;

  public SingleJust(T value) {
    this.value = value;
  }

  @Override
  protected void c(m_2<? super T> observer) {
    observer.c(u6.a_2.b());
    observer.onSuccess(value);
  }
}
