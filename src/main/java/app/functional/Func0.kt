/*
 * Zero-argument function type returning R, callable with invoke syntax.
 */
package app.functional

import v7.c

interface Func0<R> : c<R> {
    operator fun invoke(): R
}
