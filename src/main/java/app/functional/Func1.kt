/*
 * One-argument function type returning R, callable with invoke syntax.
 */
package app.functional

import v7.c

interface Func1<P1, R> : c<R> {
    operator fun invoke(p1: P1): R
}
