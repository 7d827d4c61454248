/*
 * A mutable list of MarketMylet items; each override calls straight through to ArrayList.
 */
package com.cybedex.net.response

import com.cybedex.net.model.response.MarketMylet

class MarketMyletsResponse : ArrayList<MarketMylet>() {
    override fun contains(element: MarketMylet): Boolean {
        return super.contains(element)
    }

    override val size: Int get() {
        return super.size
    }

    /**
     * Searches from the start using MarketMylet equals, returning -1 if absent.
     */
    override fun indexOf(element: MarketMylet): Int {
        return super.indexOf(element)
    }

    /**
     * Searches from the end, so with duplicates it gives the highest index.
     */
    override fun lastIndexOf(element: MarketMylet): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): MarketMylet {
        return super.removeAt(index)
    }

    override fun remove(element: MarketMylet): Boolean {
        return super.remove(element)
    }
}
