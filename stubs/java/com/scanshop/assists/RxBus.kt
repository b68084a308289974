// Stand-in for the RxBus helper of com.scanshop.assists (no registry serves it): an app-wide event bus on RxJava 2.
package com.scanshop.assists

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Every published event goes to each current subscriber of its type, on the publishing thread.
 * Publishing is serialized, so any thread may publish.
 */
object RxBus {

    private val publisher: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    /** The events published from now on that are instances of [eventType]. */
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
