/*
 * Callback through which Payment reports a purchase outcome as a ResultType.
 */
package jp.zenvania.iab;

public interface IabResultListener {
	// 購入処理が終了した際に呼び出される
	void onPaymentFinished(final ResultType result);
}
