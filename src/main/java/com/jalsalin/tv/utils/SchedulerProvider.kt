/*
 * Lists the RxJava schedulers, by role, that an implementation must supply.
 */
package com.jalsalin.tv.utils

import io.reactivex.Scheduler

interface SchedulerProvider {
    fun computation(): Scheduler
    fun io(): Scheduler
    fun ui(): Scheduler
    fun newThread(): Scheduler
    fun trampoline(): Scheduler
}
