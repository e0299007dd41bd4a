/*
 * Declares the server call that verifies a store purchase from its signed data, signature, chosen
 * bonus id and a Cookie value.
 */
package billing;

import r6.c_2;
import r6.e_2;
import r6.i_2;
import r6.o_2;

public interface PaymentApi {

    @o_2("api/payment/google")
    @e_2
    s6.c_2<PaymentResult> verifyPurchase(
            @i_2("Cookie") String cookieString,
            @c_2("signedData") String data,
            @c_2("signature") String signature,
            @c_2("bonusId") int bonusId);
}
