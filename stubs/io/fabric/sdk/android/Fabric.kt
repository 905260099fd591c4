// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which Maven Central does not serve: starting
// the kits only logs their names.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

object Fabric {
    fun with(context: Context, vararg kits: Any): Fabric {
        Log.i("Fabric", "Started for ${context.packageName}: ${kits.joinToString { it.javaClass.simpleName }}")
        return this
    }
}
