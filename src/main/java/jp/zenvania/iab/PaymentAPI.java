package jp.zenvania.iab;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

// 決済結果をサーバーに送信するAPI
public interface PaymentAPI {
    // 以下のように、parameterにfieldを入れないとサーバーに値が飛んでいきません。
    @POST("submit/google-payment")
    @FormUrlEncoded
    Observable<PaymentResponse> save(@Header("Cookie") String appToken,
                                     @Field("signedData") String gasString,
                                     @Field("signature") String signature,
                                     @Field("bonusId") int bonusId);
}
