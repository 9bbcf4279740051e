// Stand-in for Fabric, the crash-reporting service's set-up (not served): it keeps the kits it is given.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

object Fabric {
    val kits = mutableListOf<Kit>()

    @JvmStatic
    fun with(context: Context, vararg kits: Kit) {
        this.kits.addAll(kits)
    }
}
