/*
 * Mutable holder for one account's id, name, device id, country code, email-verified flag, error
 * text and bind-account details. Every field can be set on its own after the no-argument
 * constructor, so a caller may leave any of them null.
 */
package com.lenovo.lsf.lenovoid.net;

public class UserInfo {
	private String userId;
	/**
	 * Starts false and stays false unless setVerified(true) is called.
	 */
	private boolean verified = false;  // True 已验证邮箱account  false为未验证
	private String deviceID;
	private String userName;  // 用户中心返回的displayname
	private String error;
	private String location;  //国家代码
	private BindAccountInfo bindAccount;
	
	
	public BindAccountInfo getBindAccount() {
		return bindAccount;
	}
	public void setBindAccount(BindAccountInfo bindAccount) {
		this.bindAccount = bindAccount;
	}
	public UserInfo(){
	}
	
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public boolean isVerified() {
		return verified;
	}
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * Lists every field except error; bindAccount is printed through its own toString, or as
	 * "null" when unset.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("userId = ").append(this.getUserId()).append(" , Username = ").append(this.getUserName())
			.append(" , isVerified = ").append(isVerified()).append(" , deviceId = ").append(this.getDeviceID())
			.append(" , location = ").append(this.getLocation()).append(" , bindAccountInfo = ").append(this.getBindAccount());
		return sb.toString();
	}

}
