/*
 * Builds JSON request bodies for account, session and device-binding calls and passes each one,
 * with an action name, to the inherited doRequest, returning the raw response string. A lazily
 * created singleton sets the static user_url to the CN template when it is first created. setCnUrl
 * later switches user_url between the CN and global templates and copies the choice into
 * userUrlForBuy, from which getUserUrlForBuy strips the last path segment. Call getInstance before
 * setCnUrl, because the first getInstance puts user_url back to the CN template.
 */
package com.torralia.viewer.http;

import android.os.Build;
import android.util.Log;

import java.text.MessageFormat;

import org.json.JSONObject;

public class UserHttpApi extends HttpApi
{
	private static UserHttpApi instance;
	
	/**
	 * Both templates end in a {0} placeholder as their last path segment, and getUserUrlForBuy
	 * cuts that segment off.
	 */
	private static final String cnUrl = "http://wap.service-cn.example/user/{0}";
	private static final String comUrl = "http://wap.service-global.example/user/{0}";
	
	
    /**
     * Stays empty until setCnUrl runs, since getInstance never sets it.
     */
    private static String userUrlForBuy = "";
    
	/**
	 * Template with two placeholders, rewritten on every getInstance call and filled in by
	 * send_testEmail.
	 */
	static String test_email;
	
	
	/**
	 * The instance is created only once, so user_url is forced to the CN template only on that
	 * first call; later calls leave user_url alone but rewrite test_email each time.
	 */
	public static UserHttpApi getInstance()
	{
		if(instance == null)
		{
			instance = new UserHttpApi();
			user_url = cnUrl;
		}
		
		test_email = "http://member3.push-service.example/push/{0}/{1}/@testmail";
		
		return instance;
	}
	
	public static void setCnUrl(boolean isCN)
	{

	    if(isCN)
	    {
	    	Log.i("UserHttpApi", "UserHttpApi setCnUrl:" + cnUrl);
	    	user_url = cnUrl;
	    }
	    else 
	    {
	    	Log.i("UserHttpApi", "UserHttpApi setCnUrl:" + comUrl);
	    	user_url = comUrl;
	    }
	    
	    // Only this method fills userUrlForBuy, so the purchase URL follows the last region chosen
	    // here, not the default set by getInstance.
	    userUrlForBuy = user_url;
	}
	
	
    public static String getUserUrlForBuy()
    {
	    String userBuyUrl = userUrlForBuy;
	    // String.isEmpty exists only from API level 9, so older devices get the stored URL back
	    // unchanged.
	    if(Build.VERSION.SDK_INT>=9)
	    {
		    if(userUrlForBuy!=null && !userUrlForBuy.isEmpty())
		    {
		        if(userUrlForBuy.contains("/"))
		        {
		            int len = userUrlForBuy.lastIndexOf("/");
		            userBuyUrl=userUrlForBuy.substring(0, len);
		        }
		    }
	    }
	    return userBuyUrl;
    }
    
    /**
     * Compares by value against the CN template, so it stays true after the first getInstance
     * until setCnUrl(false) runs.
     */
    public static boolean isUsedCnUrl() {
    	if(user_url.equals(cnUrl))
    		return true;
    	return false;
    }
	

	/**
	 * Always sends language "1" in the reg, retrieve and send_testEmail bodies.
	 */
	private String getLanguage()
	{
		return "1";
	}
	
	public String reg(String email,String pwd,String cid,String userkey,int service, String company_id, long company_key, String appid) throws Exception
	{
		// Values are spliced into the JSON text as they are. company_key, a long, goes out as a
		// quoted string, while service stays a bare number.
		String content = "{\"account\":\"" + email  + "\",\"password\":\"" + pwd  + "\",\"language\":\"" + getLanguage() + "\",\"cid\":\""+cid+"\",\"userkey\":\""+userkey+"\",\"service\":"+ service +",\"appid\":\""+appid+"\",\"company_id\":\"" + company_id + "\",\"company_key\":\"" + company_key + "\"}";
		return doRequest(content, "reg");
	}
	public String login(String email,String pwd,String cid, int service, String company_id, long company_key, String appid) throws Exception
	{
		String content = "{\"account\":\"" + email  + "\",\"password\":\"" + pwd  + "\",\"cid\":\""+cid+"\",\"service\":"+ service +",\"appid\":\""+appid+"\",\"company_id\":\"" + company_id + "\",\"company_key\":\"" + company_key + "\"}";
		return doRequest(content, "login");
	}
	
	public String loginToTcl(String account,String token,String cid,int service) throws Exception
	{
		// third_symbol is fixed here and the action is loginthird, whereas loginWithOther takes
		// the symbol as a parameter and posts to thirdparty/loginthird.
		String content = "{\"account\":\"" + account  + "\",\"token\":\"" + token  + "\",\"third_symbol\":\"TCL\",\"cid\":\""+cid+"\",\"service\":"+ service + "}";
		return doRequest(content, "loginthird");
	}
	
	

	public String logout(String sessionid) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionid  + "\"}";
		return doRequest(content, "logout");
	}
	public String retrieve(String email, String company_id, long company_key, String appid) throws Exception
	{
		String content = "{\"account\":\"" + email  + "\",\"language\":\"" + getLanguage() + "\",\"appid\":\""+appid+"\",\"company_id\":\"" + company_id + "\",\"company_key\":\"" + company_key + "\"}";
		return doRequest(content, "retrieve");
	}
	
	public String synccid(String sessionid,String ts) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionid  + "\",\"ts\":\""+ts+"\"}";
		Log.i("UserSync","ts:" + ts);
		return doRequest(content, "synccid");
	}
	
	public String addCid(String sessionid,String cid,String cuser,String pwd) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionid  + "\",\"cid\":\""+cid+"\",\"cpasswd\":\""+pwd+"\",\"cuser\":\""+cuser+"\"}";
		return doRequest(content, "cid_add");
	}
	
	public String cid_update(String sessionId,String cid,String cuser,String cpasswd) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionId  + "\",\"cid\":\""+cid+"\",\"cuser\":\""+cuser+"\",\"cpasswd\":\""+cpasswd+"\"}";
		return doRequest(content, "updatecid");
	}
	
	public String delCid(String cid,String sessionid) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionid  + "\",\"cid\":\""+cid+"\"}";
		return doRequest(content, "cid_del");
	}
	
	
	public String checkProVersion(String sessionid) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionid  + "\"}";
		return doRequest(content, "isprouser");
	}
	
	
	/**
	 * Unlike the other calls, this declares no checked exception and bypasses doRequest: the full
	 * URL is built from test_email with "encrypt" as {0} and avscid as {1}, then handed to
	 * doRequest2.
	 */
	public String send_testEmail(String receiver, String avscid)
	{
		String content = "{\"language\":\"" + getLanguage()  + "\",\"receiver\":\"" + receiver  + "\"}";
		
		return doRequest2(content, MessageFormat.format(test_email, "encrypt", avscid));
	}
	
	public String getCidByCode(String licensecode) throws Exception
	{
		String content = "{\"licensecode\":\"" + licensecode +  "\"}";
		return doRequest(content, "getcidbycode");
	}
	public String loginWithOther(String account,String token,String thirdSymbol,String nickName, int sex,String cid,int service, String companyid, long companyKey, String appId) throws Exception 
	{
		
		// JSONObject quotes and escapes each value, and company_key goes out here as a JSON number
		// rather than as a string as in login.
		JSONObject json = new JSONObject();
		
		json.put("account", account);
		json.put("token", token);
		json.put("third_symbol", thirdSymbol);
		json.put("nickname", nickName);
		json.put("sex", sex);
		json.put("cid", cid);
		json.put("service", service);
		json.put("appid", appId);
		json.put("company_id", companyid);
		json.put("company_key", companyKey);
		
		String content = json.toString();
		
		return doRequest(content, "thirdparty/loginthird");
	}
	
	/**
	 * Each binding action has an overload that also sends appid, and both forms post to the same
	 * action name.
	 */
	public String bindCid(String cid,String sessionid) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionid  + "\",\"cid\":\""+cid+"\"}";
		return doRequest(content, "bindcid");
	}
	
	public String bindCid(String cid,String sessionid, String appId) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionid  + "\",\"cid\":\""+cid+"\",\"appid\":\""+appId+"\"}";
		return doRequest(content, "bindcid");
	}
	
	public String forceBindCid(String cid,String sessionid) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionid  + "\",\"cid\":\""+cid+"\"}";
		return doRequest(content, "forcebindcid");
	}
	
	public String forceBindCid(String cid,String sessionid, String appId) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionid  + "\",\"cid\":\""+cid+"\",\"appid\":\""+appId+"\"}";
		return doRequest(content, "forcebindcid");
	}
	
	public String liftCidBind(String cid,String sessionid) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionid  + "\",\"cid\":\""+cid+"\"}";
		return doRequest(content, "liftcidbind");
	}
	
	public String liftCidBind(String cid,String sessionid, String appId) throws Exception
	{
		String content = "{\"sessionid\":\"" + sessionid  + "\",\"cid\":\""+cid+"\",\"appid\":\""+appId+"\"}";
		return doRequest(content, "liftcidbind");
	}
	
	public String cidAddCheck(String cid) throws Exception
	{
		String content = "{\"cid\":\"" + cid  + "\"}";
		return doRequest(content, "cid_add_check");
	}
	
}
