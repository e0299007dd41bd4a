/*
 * Runs tasks on one shared thread pool and keeps a count, per PoolKey, of tasks submitted but not
 * yet finished. add raises the key's count before submitting, and the pooled task lowers it
 * afterwards, then passes the new count to an optional listener on the worker thread. The counts
 * start at zero for every key and change only under the instance lock.
 */
package jp.zenvania.support

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

/**
 * シングルトンでインスタンス化して、Thread生成量を抑える
 */
class ThreadPoolManager private constructor() {
    companion object {
        @JvmStatic
        val instance = ThreadPoolManager()
    }

    enum class PoolKey {
        Init,
        Release,
        Dialog,
        Download,
        Delete
    }

    private val queue = LinkedBlockingQueue<Runnable>()
    private val numberOfCores = Runtime.getRuntime().availableProcessors()
    /**
     * Core and maximum sizes both equal the processor count, and the unbounded queue holds any
     * extra tasks, so the pool never grows past that size.
     */
    private val threadPool = ThreadPoolExecutor(numberOfCores, numberOfCores, 1, TimeUnit.SECONDS, queue)
    private val poolCountMap = HashMap<PoolKey, Int>()

    // ThreadPool種別の実行情報のカウントを行う
    @Synchronized private fun incrementPoolCountMap(key: PoolKey, invert: Boolean): Int {
        val calc = if (invert) -1 else 1
        val count = (poolCountMap[key]!! + calc)
        poolCountMap[key] = count
        return count
    }

    init {
        for (key in PoolKey.values()) {
            poolCountMap[key] = 0
        }
    }

    interface CompleteListener {
        fun onComplete(runningCount: Int)
    }

    /**
     * キー別の実行数を数えながらスレッドプールで実行し、完了時に残りの実行数を通知する
     */
    fun add(key: PoolKey, runnable: Runnable, completeListener: CompleteListener?){
        incrementPoolCountMap(key, false)
        threadPool.execute {
            try {
                runnable.run()
            } finally {
                // This runs even when the runnable throws, so the count still goes back down. A
                // result of 0 means no task with this key is pending.
                val remaining = incrementPoolCountMap(key, true)
                completeListener?.onComplete(remaining)
            }
        }
    }
}
