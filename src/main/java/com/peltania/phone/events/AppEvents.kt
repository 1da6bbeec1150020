/*
 * Passes app-wide events to subscribers through two SharedFlows: login state changes and session
 * expiry. Session expiry is always emitted on the main thread, and a coroutine emit is used when
 * tryEmit fails.
 */
package com.peltania.phone.events

import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * 全局事件总线
 * 用于非 Compose 代码向 Compose UI 层发射事件
 */
object AppEvents {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 登录状态变化事件（true=登录成功, false=退出登录） */
    private val _loginState = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    /**
     * With no replay, a collector that subscribes late misses earlier events, and an event emitted
     * while nothing is collecting is dropped.
     */
    val loginState = _loginState.asSharedFlow()

    /** 会话过期事件 */
    private val _sessionExpired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val sessionExpired = _sessionExpired.asSharedFlow()

    /** 登录成功 */
    fun onLoggedIn() {
        // tryEmit never suspends; its result is ignored, so an event that fails to emit is lost.
        _loginState.tryEmit(true)
    }

    /** 退出登录 */
    fun onLoggedOut() {
        _loginState.tryEmit(false)
    }

    fun sessionExpired() {
        // Emits directly when already on the main thread; otherwise the emit is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doEmitSessionExpired()
        } else {
            mainHandler.post { doEmitSessionExpired() }
        }
    }

    private fun doEmitSessionExpired() {
        if (!_sessionExpired.tryEmit(Unit)) {
            // tryEmit 可能因 buffer 满或 collector 延迟而失败，
            // 使用 GlobalScope 启动协程 emit 作为兜底
            Log.e("DNZ", "AppEvents.sessionExpired tryEmit failed, using GlobalScope")
            GlobalScope.launch {
                // emit suspends until buffer space frees, so the event waits instead of being
                // dropped.
                _sessionExpired.emit(Unit)
            }
        }
    }
}
