/*
 * Four-argument function type returning R, callable with invoke syntax.
 */
package app.functional

import v7.c

interface Func4<P1, P2, P3, P4, R> : c<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
