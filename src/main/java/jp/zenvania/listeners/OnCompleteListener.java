/*
 * No-argument callback; ResourceManager.startDownload fires it once every queue is empty.
 */
package jp.zenvania.listeners;

public interface OnCompleteListener {
        void onComplete();
    }
