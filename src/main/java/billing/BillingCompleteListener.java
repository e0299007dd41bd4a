/*
 * Callbacks through which the billing repository reports payment outcomes and consumed products.
 */
package billing;

public interface BillingCompleteListener {
    void onPaymentComplete(PaymentStatus status);
    void onProductConsumed(Product product);
}
