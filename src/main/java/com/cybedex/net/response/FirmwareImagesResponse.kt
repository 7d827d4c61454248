/*
 * A mutable list of Image items whose overrides each return the ArrayList result unchanged.
 */
package com.cybedex.net.response

import com.cybedex.net.model.Image

class FirmwareImagesResponse : ArrayList<Image>() {
    override fun contains(element: Image): Boolean {
        return super.contains(element)
    }

    override val size: Int get() {
        return super.size
    }

    override fun indexOf(element: Image): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Image): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 until size; later elements shift
     * left by one.
     */
    override fun removeAt(index: Int): Image {
        return super.removeAt(index)
    }

    override fun remove(element: Image): Boolean {
        return super.remove(element)
    }
}
