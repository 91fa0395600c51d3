/*
 * Static entry points for building and consuming Flowable sequences. Every method only forwards
 * its arguments to a static method of FlowableCreate, FlowableSources or FlowableOperators and
 * returns that result unchanged, and the class keeps no state of its own.
 */
package app.flow;

import core.Unit;

import java.util.Iterator;
import java.util.List;

import coroutines.Continuation;
import functions.FlowBody;
import functions.Transform;

/**
 * It extends FlowableOperators, yet still calls that class's static methods through the class
 * name.
 */
public final class Flows extends FlowableOperators {

    // The body receives an emitter and a continuation, so it may suspend between emissions.
    public static <T> Flowable<T> create(FlowBody<? super Emitter<? super T>, ? super Continuation<? super Unit>, ? extends Object> body) {
        return FlowableCreate.create(body);
    }

    public static <T> Flowable<T> fromIterable(Iterator<? extends T> iter) {
        // It takes an Iterator rather than an Iterable and passes it on as given.
        return FlowableSources.fromIterable(iter);
    }

    public static <T> Flowable<T> iterate(T start, Transform<? super T, ? extends T> next) {
        return FlowableSources.iterate(start, next);
    }

    public static <T> Iterable<T> toIterable(Flowable<? extends T> source) {
        return FlowableOperators.toIterable(source);
    }

    public static <T,R> Flowable<R> map(Flowable<? extends T> source, Transform<? super T, ? extends R> body) {
        return FlowableOperators.map(source, body);
    }

    public static <T> List<T> toList(Flowable<? extends T> source) {
        return FlowableOperators.toList(source);
    }
}
