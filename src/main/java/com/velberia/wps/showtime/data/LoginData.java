/*
 * Keeps the login session in one lazily created instance, together with a YunAccount client that
 * fetches the user profile for that session.
 */
package com.velberia.wps.showtime.data;

import cn.norvavio.yunkit.YunAccount;
import cn.norvavio.yunkit.model.account.UserProfile;
import cn.norvavio.yunkit.model.session.Session;

public class LoginData {

	 
	static private LoginData data =null;
	private YunAccount accountApi = null;
	private Session session = null;
	private UserProfile userProfile = null;
	
	/**
	 * 私有的默认构造子
	 */
	private LoginData() {
		accountApi = new YunAccount();
	}
	
	public static LoginData instance()
	{
		if (data == null)
		{
			data = new LoginData();
		}
		return data;
	}
	
	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Being logged in means only that a session has been stored; the session itself is not
	 * checked.
	 */
	public boolean isLogin()
	{
		if(session ==null)
			return false;
		else
			return true;
	}
	
	/**
	 * With a session, fetches and stores the profile for its id; every path returns an empty
	 * string, including a failed fetch.
	 */
	public String UserInfo() {
		String sessionId = "";
		
		if (session != null) {
			sessionId = session.getWpsSid();
			try {
	        	userProfile = accountApi.getQueryApi().getUserProfile(sessionId);
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}
	
}
