/*
 * Five-parameter function type returning R; declares no invoke of its own.
 */
package app.functional

import v7.c

interface Func5<P1, P2, P3, P4, P5, R> : c<R>
