/*
 * Twelve-parameter function type returning R; declares no invoke of its own.
 */
package app.functional

import v7.c

interface Func12<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, P12, R> : c<R>
