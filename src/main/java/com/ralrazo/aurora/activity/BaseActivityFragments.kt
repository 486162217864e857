package com.ralrazo.aurora.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import com.ralrazo.aurora.fragment.BaseFragment

abstract class BaseActivityFragments : BaseActivity() {

    abstract val containerId: Int
    abstract val fragments: Array<BaseFragment>

    var currentPosition: Int = 0
        private set

    /**
     * currentPosition is stored even when there are no fragments. startPosition must be a valid
     * index, because fragments[targetPosition] is read without a bounds check.
     */
    open fun initFragments(startPosition: Int) {
        currentPosition = startPosition
        if (fragments.isEmpty()) return

        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in fragments) {
            // Fragments without a tag fall back to their class's simple name, so two untagged
            // fragments of the same class share a tag.
            val tag = fragment.tag ?: fragment::class.java.simpleName
            addOrShowFragment(transaction, fragment, tag)
        }
        configureTransaction(transaction, currentPosition).commitAllowingStateLoss()
    }

    private fun configureTransaction(
        transaction: FragmentTransaction, targetPosition: Int
    ): FragmentTransaction {
        transaction.show(fragments[targetPosition])
        fragments.forEachIndexed { index, fragment ->
            if (index != targetPosition) {
                transaction.hide(fragment)
            }
            // Only the fragment at targetPosition may reach RESUMED
            val state = if (targetPosition == index) Lifecycle.State.RESUMED
            else Lifecycle.State.STARTED
            transaction.setMaxLifecycle(fragment, state)
        }
        return transaction
    }

    open fun findFragmentByTag(tag: String): Fragment? {
        return supportFragmentManager.findFragmentByTag(tag)
    }

    fun addOrShowFragment(
        transaction: FragmentTransaction,
        fragment: Fragment,
        tag: String
    ) {
        val existingFragment = supportFragmentManager.findFragmentByTag(tag)
        // When another fragment already holds the tag, it is handled and the given one is added
        // under that tag. The same instance is left as it is.
        if (existingFragment == null) {
            transaction.add(containerId, fragment, tag)
        } else if (existingFragment != fragment) {
            transaction.remove(existingFragment)
            transaction.add(containerId, fragment, tag)
        }
    }

    open fun switchFragment(position: Int) {
        // Positions out of range are ignored and leave currentPosition unchanged.
        if (position !in fragments.indices) return
        currentPosition = position
        val transaction = supportFragmentManager.beginTransaction()
        configureTransaction(transaction, currentPosition).commitAllowingStateLoss()
    }
}
