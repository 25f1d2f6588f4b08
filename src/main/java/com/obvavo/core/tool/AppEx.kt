/*
 * Helpers for detaching a view from its parent, looking up a view by id with the type inferred,
 * and resuming a coroutine at most once.
 */
package com.obvavo.core.tool

import android.view.View
import android.view.ViewGroup
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

fun <T : View> T.unBindFromViewTree(): T{
    this.parent.let {
        if (it is ViewGroup){
            it.removeView(this)
        }
    }
    return this
}

fun <T : View> View.findView(id:Int):T{
    return findViewById(id)
}

/**
 * 确保协程只会被恢复一次(未完成且未取消时)
 */
fun <T> CancellableContinuation<T>.singleResume(value:T) {
    // Resuming a continuation that has already completed would throw, so the state is checked
    // before resume is called.
    if (!isCompleted && !isCancelled){
        resume(value)
    }
}
