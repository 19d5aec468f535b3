package com.velrevio.autoexpense.ui.activity.othersactivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Runs insertzTB_Other on the given scope, waits for it to complete, and only then finishes the
 * activity.
 */
internal suspend fun AddOtherActivity.saveDataAndFinish(scope: CoroutineScope) {
    val insertion = scope.async { insertzTB_Other() }
    insertion.await()
    finish()
}
