/*
 * Callback for an audio player status change, tagged with a category and a trigger value.
 */
package jp.zenvania.listeners

interface AudioPlayerBaseListener {
    fun onStatusChanged(category: String, triggerValue: String, status: AudioPlayerBaseStatus)
}
