package com.torralia.viewer.login;

import com.torralia.viewer.http.bean.JsonReturn;

/**
 * Reply of user/login: the code plus the session id and recommendation URL in desc.
 */
public class UserLoginResponse extends JsonReturn {
	private Desc desc;

	public Desc getDesc() {
		return desc;
	}

	public static class Desc {
		private String sessionid;
		private String recommandurl;

		public String getSessionid() {
			return sessionid;
		}

		public String getRecommandurl() {
			return recommandurl;
		}
	}
}
