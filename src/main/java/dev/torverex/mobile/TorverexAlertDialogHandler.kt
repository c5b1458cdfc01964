/*
 * A fun interface, so a lambda can supply how TorverexAlertData is shown.
 */
package dev.torverex.mobile

import dev.torverex.mobile.ui.TorverexAlertData

fun interface TorverexAlertDialogHandler {
    fun show(data: TorverexAlertData)
}
