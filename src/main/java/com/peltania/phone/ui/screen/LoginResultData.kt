/*
 * Three data-free outcomes, approved, pending or error, which a `when` matches exhaustively.
 */
package com.peltania.phone.ui.screen

sealed class LoginResultData {
    object Approved : LoginResultData()
    object Pending : LoginResultData()
    object Error : LoginResultData()
}
