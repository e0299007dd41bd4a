/*
 * Classifies the outcome of an in-app billing result and gives each outcome a reasonKey string.
 */
package jp.zenvania.iab

import kotlin.jvm.JvmStatic

enum class ResultType (val reasonKey: String) {
    Success("payment.success"),
    Failed("payment.failed"),
    InProgress("payment.error.inprogress"),
    Owned("payment.error.owned"),
    UserCanceled("payment.cancel"),
    Ignore(""),
    InvalidPayment("payment.error.invalid"),
    UnknownError("payment.error.unknown");
    
    companion object {
        @JvmStatic
        fun fromIabResult(iabResult: IabResult): ResultType {
            // Response codes -1005 and 0 become Ignore, 7 becomes Owned, and every other code
            // becomes UnknownError, so the remaining constants are never returned from here.
            return when (iabResult.response) {
                -1005, 0 -> Ignore
                7 -> Owned     //ITEM_ALREADY_OWNED
                else -> UnknownError
            }
        }
    }
}
