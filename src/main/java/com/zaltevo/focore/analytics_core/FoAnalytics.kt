/*
 * Holds a shared FoEvent PublishSubject and a BehaviorSubject flag that starts false.
 */
package com.zaltevo.focore.analytics_core

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

object FoAnalytics {
    internal val bus = PublishSubject.create<FoEvent>()
    val isActive = BehaviorSubject.createDefault(false)
}
