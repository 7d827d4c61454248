/*
 * A mutable list of AccountSubscription items; every override just returns the ArrayList result,
 * so behaviour is unchanged.
 */
package com.cybedex.net.response

import com.cybedex.net.model.response.AccountSubscription

class AccountSubscriptionResponse : ArrayList<AccountSubscription>() {
    override fun contains(element: AccountSubscription): Boolean {
        return super.contains(element)
    }

    override val size: Int get() {
        return super.size
    }

    /**
     * Returns -1 when no element equals the argument.
     */
    override fun indexOf(element: AccountSubscription): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: AccountSubscription): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): AccountSubscription {
        return super.removeAt(index)
    }

    /**
     * Removes only the first equal element and returns false if none matched.
     */
    override fun remove(element: AccountSubscription): Boolean {
        return super.remove(element)
    }
}
