/*
 * Looks up a string resource by its name, resolving the name to an id within the context's own
 * package.
 */
package jp.zenvania.support

import android.content.Context

/**
 * strings.xmlのKeyから文字列を取得する
 *
 * @property context リソースの取得に使用するContext
 */
class MessageManager(val context: Context) {
    /**
     * getIdentifier returns 0 for an unknown name, and getString then throws
     * Resources.NotFoundException.
     */
    fun get(key: String): String = context.resources.getString(getResourceId(key))

    private fun getResourceId(key: String): Int {
        return context.resources.getIdentifier(key, "string", context.packageName)
    }
}
