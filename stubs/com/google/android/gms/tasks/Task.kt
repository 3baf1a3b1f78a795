// Stand-in for Play services' Task: a task that is already complete with its result.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

class Task<T>(private val value: T) {
    val isComplete = true
    val isCanceled = false
    val result: T get() = value
    val exception: Exception? = null

    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>): Task<T> {
        executor.execute { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
