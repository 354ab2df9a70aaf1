/*
 * Describes the JSON body for a sub-order creation call: values come in through the constructor
 * and setters, requestUrl takes the address from the HttpRequestAddress singleton, and requestBody
 * serializes the whole object with JsonSerializer. The POST method comes from HttpPostRequest, so
 * a sender needs only this object's URL and body.
 */
package com.torralia.viewer.cloud.request;

import com.torralia.viewer.http.HttpRequestAddress;
import com.torralia.viewer.http.JsonSerializer;

public class CreateSuborderReq extends HttpPostRequest {
    private String sessionid;
    private String avscid;
    private String account;
    private int poid;// 定制随视卷id号
    private String currency;// 随视券币种
    private int paytype;// 支付类型
    private String payplatform;// 支付平台
    private String language;
    private String price;
    private String userurl;
    private String infourl;
    private String appid;
    private String companyid;
    private String company_key;

    /**
     * The cid argument is stored in avscid. Every other field stays null, or 0 for poid, until its
     * setter runs, and requestBody serializes whatever values are present at call time.
     */
    public CreateSuborderReq(String sessionid, String cid, int paytype) {
        this.sessionid = sessionid;
        this.avscid = cid;
        this.paytype = paytype;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvscid() {
        return avscid;
    }

    public void setAvscid(String avscid) {
        this.avscid = avscid;
    }

    public int getPoid() {
        return poid;
    }

    public void setPoid(int poid) {
        this.poid = poid;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public String getPayplatform() {
        return payplatform;
    }

    public void setPayplatform(String payplatform) {
        this.payplatform = payplatform;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUserurl(String url) {
        this.userurl = url;
    }

    public void setInfourl(String mInfourl) {
        this.infourl = mInfourl;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public void setCompany_key(String company_key) {
        this.company_key = company_key;
    }

    @Override
    public String requestUrl() {
        // Reads the address from the shared HttpRequestAddress instance on every call rather than
        // holding it in a field.
        return HttpRequestAddress.getInstance().createSuborderUrl();
    }

    @Override
    public String requestBody() {
        // Matches the inherited HttpPostRequest body. With either one, the body reflects the field
        // values at the moment of the call, so it can be rebuilt after setters change them.
        return JsonSerializer.serialize(this);
    }
}
