package db

import com.youth.banner.listener.OnPageChangeListener

/** A banner page listener that ignores every callback; subclasses override the ones they need. */
open class PageChangeListenerBase : OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
