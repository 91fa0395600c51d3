/*
 * A minimal queue contract: offer returns a boolean, and there are an emptiness test and a clear.
 */
package app.queue;

public interface SimpleQueue<T> {
    boolean offer(T value);

    boolean isEmpty();

    void clear();
}
