/*
 * Registers an activity result launcher straight on the activity's registry, outside lifecycle
 * registration.
 */
package dev.torverex.mobile.feedback

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import java.util.UUID

public fun <I, O> ComponentActivity.registerActivityResultLauncher(
    contract: ActivityResultContract<I, O>,
    callback: ActivityResultCallback<O>,
): ActivityResultLauncher<I> {
    // A fresh random key per call keeps registrations from clashing; launchers registered this way
    // must be unregistered by the caller.
    val key = UUID.randomUUID().toString()
    return activityResultRegistry.register(key, contract, callback)
}
