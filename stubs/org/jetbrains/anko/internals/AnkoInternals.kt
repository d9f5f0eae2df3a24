// Replacement for Anko's AnkoInternals: starts an Activity with the given pairs as Intent extras.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        // Null or unlisted types are dropped, while Anko puts null and throws on others.
        for ((key, value) in params) {
            // Checked in this order; arrays and ArrayLists are Serializable, so they go in there.
            when (value) {
                is Int -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
            }
        }
        ctx.startActivity(intent)
    }
}
