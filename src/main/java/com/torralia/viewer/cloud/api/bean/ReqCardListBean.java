/*
 * Request body holding a session value and a language, plus three numbered session fields;
 * toString prints only the first two.
 */
package com.torralia.viewer.cloud.api.bean;

public class ReqCardListBean {
 /**
  * This field is read and written through getSession_id and setSession_id, whose names differ from
  * it.
  */
 String sessionid;
    public String getSession_id() {
        return sessionid;
    }

    public void setSession_id(String session_id) {
        this.sessionid = session_id;
    }
    String language;
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * These three are left out of toString, so logged output never shows them.
     */
    String session_id1;
    String session_id2;
    String session_id3;

    public String getSession_id1() {
        return session_id1;
    }

    public void setSession_id1(String session_id1) {
        this.session_id1 = session_id1;
    }

    public String getSession_id2() {
        return session_id2;
    }

    public void setSession_id2(String session_id2) {
        this.session_id2 = session_id2;
    }

    public String getSession_id3() {
        return session_id3;
    }

    public void setSession_id3(String session_id3) {
        this.session_id3 = session_id3;
    }


    @Override
    public String toString() {
        // Prints sessionid under the label session_id, followed by language.
        return "ReqCardListBean{" +
                "session_id='" + sessionid + '\'' +
                ", language='" + language + '\'' +
                '}';
    }
}
