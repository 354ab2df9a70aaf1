/*
 * Declares two Retrofit POST calls that return RxJava Observables: one for the coupon list and one
 * for paying by card.
 */
package com.torralia.viewer.cloud.api.bean;

import com.torralia.viewer.cloud.response.PaidOrderResp;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public  interface PostCardListApi {
    @POST("store/coupon/encrypt/list")
    Observable<ResponseCardlistBean> postCardListReq(
            @Body ReqCardListBean bean);

    /**
     * This has the same method name as the call above, so the compiler chooses between them by the
     * type of the body argument.
     */
    @POST("order/payforcard")
    Observable<PaidOrderResp> postCardListReq(
            @Body ReqPayCardBean bean);
}
