/*
 * Four callbacks: a Subscription handed in, each value, completion, and a Throwable error.
 */
package app.reactive;

public interface Subscriber<T> {
    void onSubscribe(Subscription s);
    void onNext(T value);
    void onComplete();
    void onError(Throwable error);
}
