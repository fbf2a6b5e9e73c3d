/*
 * Walks two iterables side by side, pairing their elements in order and stopping as soon as either
 * runs out, so any extra elements of the longer one are skipped.
 */
package com.velviren.app.util

class PairIterator<T, out U>(private val iterable1: Iterable<T>, private val iterable2: Iterable<U>): Iterable<Pair<T, U>> {
    override fun iterator(): Iterator<Pair<T, U>> {
        val iterator1 = iterable1.iterator()
        val iterator2 = iterable2.iterator()
        return object: Iterator<Pair<T, U>> {
            override final operator fun next(): Pair<T, U> = Pair(iterator1.next(), iterator2.next())
            override final fun hasNext(): Boolean = (iterator1.hasNext() && iterator2.hasNext())
        }
    }
}
