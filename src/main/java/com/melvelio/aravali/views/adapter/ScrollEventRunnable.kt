/*
 * Publishes a RECYCLER_VIEW_SCROLL action with value true on RxBus each time it is run, using one
 * shared instance.
 */
package com.melvelio.aravali.views.adapter

import com.scanshop.assists.RxBus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent

object ScrollEventRunnable: Runnable{
    override fun run() {
        RxBus.publish(RxEvent.Action(RxEventType.RECYCLER_VIEW_SCROLL,true))
    }
}
