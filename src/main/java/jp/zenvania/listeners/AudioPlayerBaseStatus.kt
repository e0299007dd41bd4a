/*
 * Status values passed to AudioPlayerBaseListener.onStatusChanged.
 */
package jp.zenvania.listeners

enum class AudioPlayerBaseStatus {
    Incapable,
    Failure,
    Finish
}
