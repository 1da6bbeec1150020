/*
 * Loads two bundled fonts from assets on first request and keeps them for reuse, falling back to
 * the platform default typeface.
 */
package com.peltania.phone

import android.content.Context
import android.graphics.Typeface

object FontUtil {

    private var zongYi: Typeface? = null
    private var qingTian: Typeface? = null

    fun getZongYi(ctx: Context): Typeface {
        // Only the first call reads the asset; later calls return the stored Typeface.
        if (zongYi == null) {
            zongYi = Typeface.createFromAsset(ctx.assets, "fonts/fzyzj.ttf") ?: Typeface.DEFAULT
        }
        return zongYi ?: Typeface.DEFAULT
    }

    fun getQingTian(ctx: Context): Typeface {
        if (qingTian == null) {
            qingTian = Typeface.createFromAsset(ctx.assets, "fonts/qingtian.ttf") ?: Typeface.DEFAULT
        }
        return qingTian ?: Typeface.DEFAULT
    }
}
