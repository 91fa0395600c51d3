/*
 * Adds a poll method to the SimpleQueue contract of offer, isEmpty and clear.
 */
package app.queue;

public interface PollableQueue<T> extends SimpleQueue<T> {
    T poll();
}
