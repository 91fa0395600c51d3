/*
 * Three-argument function type returning R, callable with invoke syntax.
 */
package app.functional

import v7.c

interface Func3<P1, P2, P3, R> : c<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
