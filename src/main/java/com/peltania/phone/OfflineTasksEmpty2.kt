/*
 * Runnable that passes null to onResult when there is no body to deliver.
 */
package com.peltania.phone

internal class OfflineTasksEmpty2(
    private val onResult: (String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onResult(null)
    }
}
