/*
 * Outcomes of a payment attempt, each carrying a dotted message string (empty for Ignore). Only
 * Success and SuccessOOAP count as successful, which triggers consuming the purchase and clearing
 * its order data.
 */
package billing;

public enum PaymentStatus {
    Success("payment.success"),
    SuccessOOAP("payment.success.ooap"),
    Failed("payment.failed"),
    InProgress("payment.error.inprogress"),
    Owned("payment.error.owned"),
    UserCanceled("payment.cancel"),
    Ignore(""),
    InvalidPayment("payment.error.invalid"),
    UnknownError("payment.error.unknown");

    private final String message;

    public final String getMessage() {
        return message;
    }

    public final boolean isSuccess() {
        return this == Success || this == SuccessOOAP;
    }

    PaymentStatus(String message) {
        this.message = message;
    }
}
