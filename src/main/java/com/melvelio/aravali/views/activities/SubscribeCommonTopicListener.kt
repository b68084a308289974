/*
 * A completion listener for a topic subscription task that ignores the result, whether the task
 * succeeded or failed.
 */
package com.melvelio.aravali.views.activities

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object SubscribeCommonTopicListener : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        // No Op
    }
}
