/*
 * Abstraction that takes a Runnable to execute.
 */
package jp.zenvania.web

interface IWebViewHelper {
    fun execute(runnable: Runnable)
}
