package com.torralia.viewer.cloud.api;

import com.torralia.viewer.cloud.api.bean.PostCardListApi;
import com.torralia.viewer.http.HttpRequestAddress;
import com.torralia.viewer.http.UserHttpApi;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base URLs of the store pages and the Retrofit client of the card calls. A base URL is read from
 * the system property store.url.cn or store.url.com (so it can point at this machine), else it is
 * the region's address from HttpRequestAddress. Neither ends with "/". The client posts to the
 * base URL of the region in use when this class is first touched.
 */
public class RetrofitService {
    public static String BASEURL_CN = baseUrl("store.url.cn", HttpRequestAddress.domestic_url);
    public static String BASEURL_COM = baseUrl("store.url.com", HttpRequestAddress.foreign_url);

    public static PostCardListApi sPostCardListApi = new Retrofit.Builder()
            .baseUrl((UserHttpApi.getInstance().isUsedCnUrl() ? BASEURL_CN : BASEURL_COM) + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(PostCardListApi.class);

    private static String baseUrl(String property, String fallback) {
        String url = System.getProperty(property, fallback);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
