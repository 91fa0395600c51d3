/*
 * Two static entry points that pass their arguments unchanged to l_2.a and l_2.b and return what
 * those give back.
 */
package app.channel;

import app.channel.l_2;
import app.channel.v_2;
import l7.d_2;

public final class ChannelExtensionsKt {
  public static final void cancelChannel(v_2<?> channel, Throwable cause) {
    l_2.a(channel, cause);
  }
  
  public static final <E> Object awaitReceive(
          v_2<? extends E> channel, d_2<? super E> continuation) {
    return l_2.b(channel, continuation);
  }
}
