/*
 * Serializable model of one cloud file or folder. It is filled from a server JSON object by
 * fromString, or partly built by the three-argument constructor. Besides the server fields it
 * carries UI state (selected, checked and shown flags, plus an error message), which only its
 * setters change and which toString leaves out.
 */
package com.lenovo.ledriver.netdisk.sdk.message;

import java.io.Serializable;

import org.json.JSONObject;

import com.lenovo.ledriver.netdisk.utils.JsonHelper;

public class FileItem implements Serializable{

    /**
     * A fixed UID lets Java serialization keep reading stored instances after the class is
     * recompiled with compatible changes.
     */
    private static final long serialVersionUID = -6919461967497580385L;
	private String path;
	private int neid;
	private String modified;
	private long bytes;
	private String desc;
	private String hash;
	private boolean is_deleted;
	private boolean is_dir;
	private String mime_type;
	private String rev;
	private int rev_index;
	private String size;
	private boolean thumb_exist;
	/**
	 * fromString never sets isSelected, isChecked, errorMsg or isShow; they change only through
	 * their setters.
	 */
	private int isSelected;
	private boolean isChecked;
	private String errorMsg;
	private boolean isShow;
	
	public FileItem() {

	}

	/**
	 * Stores filesize in rev, so getRevision returns it, and sets thumb_exist to true; every other
	 * field keeps its default.
	 */
	public FileItem(String dataBaseKey, String itemHash, String filesize) {
		this.path = dataBaseKey;
		this.hash = itemHash;
		this.rev = filesize;
		this.thumb_exist = true;
	}

	public void fromString(JSONObject jsonObject){
		try {
		 //{"path": "/test/Dyson.jpg", "neid": 355585, "modified": "2016-06-02 15:18:22", "bytes": 12628, "desc": "", "hash": "BKLZZ5QB6U66MMA3N2NL7Q", 
		 //"is_deleted": false, "is_dir": false, "mime_type": "image/jpeg", "rev": "31c8e-536d7fcbd70c0", "rev_index": 1, 
		 //"size": "12.3kb", "thumb_exist": true}
			
			path = JsonHelper.getString(jsonObject, "path");
			// Unlike the other fields, neid is read with JSONObject.getInt, which throws if the
			// key is missing or not numeric. The catch then leaves every field after path at its
			// previous value.
			neid = jsonObject.getInt("neid");
			modified = JsonHelper.getString(jsonObject, "modified");
			desc = JsonHelper.getString(jsonObject, "desc");
			hash = JsonHelper.getString(jsonObject, "hash");
			mime_type = JsonHelper.getString(jsonObject, "mime_type");
			rev = JsonHelper.getString(jsonObject, "rev");
			size = JsonHelper.getString(jsonObject, "size");
			modified = JsonHelper.getString(jsonObject, "modified");
			// bytes holds the raw size returned by getSizeByte, while size holds the server's
			// display string for getSizeString, e.g. 12628 and "12.3kb" in the sample above.
			bytes = JsonHelper.getLong(jsonObject, "bytes");
			is_deleted = JsonHelper.getBoolean(jsonObject, "is_deleted");			
			is_dir = JsonHelper.getBoolean(jsonObject, "is_dir");
			rev_index = JsonHelper.getInt(jsonObject, "rev_index");
			thumb_exist = JsonHelper.getBoolean(jsonObject, "thumb_exist");
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	public String getDescription() {
		return desc;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public int getIsSelected() {
		return isSelected;
	}

	 public String getItemHash() {
		return hash;
	}

	public String getMimeType() {
		return mime_type;
	}

	public String getModifiedTime() {
		return modified;
	}

	public int getNeid() {
		return neid;
	}

	public String getPath() {
		return path;
	}

	public String getRevision() {
		return rev;
	}

	public int getRevisionIndex() {
		return rev_index;
	}

	public long getSizeByte() {
		return bytes;
	}

	public  String getSizeString() {
		return size;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isDeleted() {
		return is_deleted;
	}

	public boolean isFolder() {
		return is_dir;
	}

	public boolean isShow() {
		return isShow;
	}
	public boolean isThumbExist() {
		return thumb_exist;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setErrorMessage(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setFolderState(boolean is_dir) {
		this.is_dir = is_dir;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public String toString() {
		return "FileItem{" +
				"path='" + path + '\'' +
				", neid=" + neid +
				", modified='" + modified + '\'' +
				", bytes=" + bytes +
				", desc='" + desc + '\'' +
				", hash='" + hash + '\'' +
				", is_deleted=" + is_deleted +
				", is_dir=" + is_dir +
				", mime_type='" + mime_type + '\'' +
				", rev='" + rev + '\'' +
				", rev_index=" + rev_index +
				", size='" + size + '\'' +
				", thumb_exist=" + thumb_exist +
				'}';
	}
}
