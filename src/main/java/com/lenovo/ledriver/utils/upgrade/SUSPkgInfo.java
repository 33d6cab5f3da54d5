/*
 * Holds the update package description that LeSUS.parseUpgradeInfo fills from the JSON reply. Each
 * field is one URL-decoded string, or null when it arrived empty. Nothing here is validated:
 * numeric fields stay text and callers parse them.
 */
package com.lenovo.ledriver.utils.upgrade;

public class SUSPkgInfo {
    /**
     * Compared as text with the stored version in LeSUS's default callback, and parsed as an int
     * in installExistingApk.
     */
    private String verCode;     //VerCode
    /**
     * A byte count kept as text and compared with the downloaded file's length written as a
     * decimal string. For example, "5242880" matches a 5242880-byte file but "05242880" does not.
     */
    private String size;        // Size
    private String updateDesc;  // UpdateDesc
    private String channelKey;  // ChannelKey
    private String verName;     // VerName
    private String downloadURL; // DownloadURL
    private String pkgId;   // PackageId
    /**
     * The file name from the FileName field, appended to the download directory; LeSUS rejects it
     * unless the result stays inside that directory.
     */
    private String pkgName; // fileName
    private String forceUpdate;

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public String toString() {
        return "SUSPkgInfo [verCode=" + verCode + ", size=" + size
                + ", updateDesc=" + updateDesc + ", channelKey=" + channelKey
                + ", verName=" + verName + ", downloadURL=" + downloadURL
                + ", pkgId=" + pkgId + ", pkgName=" + pkgName
                + ", forceUpdate=" + forceUpdate + "]";
    }
}
