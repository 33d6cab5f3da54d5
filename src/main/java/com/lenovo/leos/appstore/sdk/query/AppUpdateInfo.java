/*
 * Holds one app's update record for the update dialog: package name, new version code and version
 * name, update description, and store metadata kept mostly as strings. DialogHelper reads the
 * package name and version to decide whether a dialog can be built. It then puts the version in
 * the title and the description in the body. The package name and version code go into the store
 * link.
 */
package com.lenovo.leos.appstore.sdk.query;

/**
 * 应用的基本信息
 */
public class AppUpdateInfo {

    /**
     * 应用包名
     */
    private String        packageName;
    
    /**
     * 新版本versioncode
     */
    private String        versionCode;
    
    /**
     * 是否乐商店自带应用
     */
    private String        systemAppFlag;
    
    /**
     * 应用的价格
     */
    private String        price;
    
    /**
     * 应用的大小
     */
    private String        size;
    
    /**
     * 应用图标
     */
    private String        iconAddr;
    
    /**
     * 应用平均评分
     */
    private String        averageStar;
    
    /**
     * 应用发布时间
     */
    private String        publishDate;
    
    /**
     * 应用名称
     */
    private String        name;
    
    /**
     * 是否为付费
     */
    private String        ispay;
    
    /**
     * 打折应用的折扣
     */
    private String        discount;
    
    /**
     * 应用的最新版本version
     */
    private String        version;
    
    /**
     * 是否为智能更新
     */
    private int           isSmart;

    private String        tmd5;
    
    /**
     * 补丁大小
     */
    private long          patchSize;
    
    /**
     * 更新描述
     */
    private String        updateDesc;
    
    /**
     * 开发者信用等级
     */
    private int           credit;
    
    /**
     * 应用标签
     */
    private String        bizinfo;
    
    /**
     * 是否待回访
     */
    private int           reportVisit;
    
    /**
     * 最新版本应用的应用签名
     */
    private String        newVersionSignature;    
    
    private int lcaId;
    /**
     * Version name shown in the dialog title; createDialog returns null instead of a dialog when
     * this is null.
     */
    public String getVersion() {
		return version;
	}
    
    public void setVersion(String v) {
    	version  = v;
	}
    
    /**
     *
     * @return 返回应用的更新描述
     */
    public String getUpdateDesc() {
		// Placed unchanged into the dialog's desc view, so line breaks in the text show as
		// separate lines.
		return updateDesc;
	}
    
    /**
     *
     * @param desc 设置应用的更新描述
     */
    public void setUpdateDesc(String desc) {
    		updateDesc = desc;
	}

    /**
     * Must be non-null for createDialog to build a dialog; it is also sent as the packagename
     * parameter of the store link.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Kept as a string and concatenated into the store link without encoding, so a null value
     * appears there as the text null.
     */
    public String getVersionCode() {
        return versionCode;
    }

    /**
     *
     * @param versionCode 设置应用的versionCode
     */
    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Prints every field, including those without accessors, for logging; the label reads
     * Application, and null strings appear as null inside the quotes.
     */
    @Override
    public String toString() {
        return "Application{" +
                "packageName='" + packageName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", systemAppFlag='" + systemAppFlag + '\'' +
                ", price='" + price + '\'' +
                ", size='" + size + '\'' +
                ", iconAddr='" + iconAddr + '\'' +
                ", averageStar='" + averageStar + '\'' +
                ", publishDate='" + publishDate + '\'' +
                ", name='" + name + '\'' +
                ", ispay='" + ispay + '\'' +
                ", discount='" + discount + '\'' +
                ", version='" + version + '\'' +
                ", isSmart=" + isSmart +
                ", newVersionSignture='" + newVersionSignature + '\'' +
                ", tmd5='" + tmd5 + '\'' +
                ", patchSize=" + patchSize +
                ", updateDesc='" + updateDesc + '\'' +
                ", credit=" + credit +
                ", bizinfo='" + bizinfo + '\'' +
                ", reportVisit=" + reportVisit +
                ", lcaId=" + lcaId +
                '}';
    }
}
