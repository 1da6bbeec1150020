/*
 * Holds twelve composable lambdas as vals of one object, so each is built once and every read
 * returns the same instance. Each lambda only forwards to its matching ProfileScreenLambda
 * function.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsProfileScreen {
    /**
     * Lambdas 1–7 and 10 take a RowScope receiver, so they fit row-content slots. Lambdas 8, 9, 11
     * and 12 take no receiver.
     */
    val lambda_1: @Composable RowScope.() -> Unit = { ProfileScreenLambda1() }

    val lambda_2: @Composable RowScope.() -> Unit = { ProfileScreenLambda2() }

    val lambda_3: @Composable RowScope.() -> Unit = { ProfileScreenLambda3() }

    val lambda_4: @Composable RowScope.() -> Unit = { ProfileScreenLambda4() }

    val lambda_5: @Composable RowScope.() -> Unit = { ProfileScreenLambda5() }

    val lambda_6: @Composable RowScope.() -> Unit = { ProfileScreenLambda6() }

    val lambda_7: @Composable RowScope.() -> Unit = { ProfileScreenLambda7() }

    val lambda_8: @Composable () -> Unit = { ProfileScreenLambda8() }

    val lambda_9: @Composable () -> Unit = { ProfileScreenLambda9() }

    val lambda_10: @Composable RowScope.() -> Unit = { ProfileScreenLambda10() }

    val lambda_11: @Composable () -> Unit = { ProfileScreenLambda11() }

    val lambda_12: @Composable () -> Unit = { ProfileScreenLambda12() }
}
