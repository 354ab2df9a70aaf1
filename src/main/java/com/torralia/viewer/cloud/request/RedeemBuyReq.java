/*
 * Carries a cid, a session id and a poid, plus optional URL and company fields, for the call at
 * the payforpointUrl address. Only requestUrl is overridden, so the method stays POST and the body
 * is the inherited JsonSerializer output of this object.
 */
package com.torralia.viewer.cloud.request;

import com.torralia.viewer.http.HttpRequestAddress;

public class RedeemBuyReq extends HttpPostRequest {

	private long cid;
	private String sessionid;
	private long poid;
	private String userurl;
	private String infourl;
	private String appid;
	private String companyid;
	private String company_key;

	/**
	 * cid and poid are long here, unlike the int poid in CreateSuborderReq. The remaining five
	 * string fields stay null until their setters run.
	 */
	public RedeemBuyReq(long cid, String sessionid, long poid) {
		this.cid = cid;
		this.sessionid = sessionid;
		this.poid = poid;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public long getPoid() {
		return poid;
	}

	public void setPoid(long poid) {
		this.poid = poid;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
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
		return HttpRequestAddress.getInstance().payforpointUrl();
	}
}
