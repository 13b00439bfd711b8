/*
 * Looks up resource ids by name; returns 0 when the name is unknown or the context is null.
 */
package utils

import android.content.Context

object ResUtils {

    fun getLayoutRes(context: Context?, name: String) = getRes(context, name, "layout")

    fun getIdRes(context: Context?, name: String) = getRes(context, name, "id")

    private fun getRes(context: Context?, name: String, type: String) =
        context?.resources?.getIdentifier(name, type, context.packageName) ?: 0
}
