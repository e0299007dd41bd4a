package jp.wellario.iab;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

/**
 * アプリ内決済のサーバーへ決済完了を送信するAPI。（retrofit）
 * */
public interface PaymentAPI {
    /**
     * サーバーに決済完了を知らせる。
     *
     * @param session 認証キー
     * @param signedData 決済APIのdata.getString("INAPP_PURCHASE_DATA")で取得できるJSON文字列（破壊されていないことが必須）
     * @param signature 決済APIのdata.getString("INAPP_DATA_SIGNATURE")で取得できる署名
     * @param bonusId 購入ボーナスのID
     * @return シンプルなレスポンスのモデル
     */
    @FormUrlEncoded
    @POST("submit/google-payment")
    Observable<PaymentResponse> save(
            @Header("Cookie") String session,
            @Field("signedData") String signedData,
            @Field("signature") String signature,
            @Field("bonusId") int bonusId);
}
