/*
 * Mutable holder for a Weibo account's id, scrrenName and profile image URL, with a toString that
 * prints all three. Fields start null until the setters are called.
 */
package com.lenovo.lsf.lenovoid.net;

public class WeiboInfo {
	private String id;
	private String scrrenName;
	private String profileImageUrl = null;
	
	
	public String getId() {
		return id;
	}
	public String getProfileImageUrl() {
		return profileImageUrl;
	}
	public String getScrrenName() {
		return scrrenName;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}
	public void setScrrenName(String scrrenName) {
		this.scrrenName = scrrenName;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ID : ").append(id).append("  scrrenName : ").append(scrrenName).append("  profileImageUrl : ").append(profileImageUrl);
		return sb.toString();
	}
	
}
