/*
 * Holds an authentication ticket's id, app, expiry, key and algorithm; it is built either empty
 * and filled by setters, or all at once through the five-argument constructor.
 */
package com.cybedex.model;

public class AuthTicket {
	
	private String mId;
	private String mApp;
	private long mExp;
	private String mKey;
	private String mAlgorithm;
	
	public AuthTicket(){}
	
	public AuthTicket(String id, String app, long exp, String key, String algorithm) {
		mId = id;
		mApp = app;
		mExp = exp;
		mKey = key;
		mAlgorithm = algorithm;
	}

	public String getId() {
		return mId;
	}
	public void setId(String id) {
		mId = id;
	}
	public String getApp() {
		return mApp;
	}
	public void setApp(String app) {
		mApp = app;
	}
	public long getExp() {
		return mExp;
	}
	public void setExp(long exp) {
		mExp = exp;
	}
	public String getKey() {
		return mKey;
	}
	public void setKey(String key) {
		mKey = key;
	}
	public String getAlgorithm() {
		return mAlgorithm;
	}
	public void setAlgorithm(String algorithm) {
		mAlgorithm = algorithm;
	}
	
}
