/*
 * Account details and storage usage parsed from JSON by fromJson; note is set separately.
 */
package com.lenovo.ledriver.netdisk.sdk.message;

import org.json.JSONObject;

public class AccountInfo2 {
    String email;
    String userName;
    String note;
    long usedBytes;
    long quotaBytes;
    String region;
    String accountId;

    public long getUsedBytes() {
        return usedBytes;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * All six reads share one try, so a missing or mistyped key stops parsing there. Fields before
     * it keep their new values, later fields keep their old ones, and the exception is only
     * printed.
     */
    public void fromJson(JSONObject jsonObject) {
        try {
            email = jsonObject.getString("email");
            userName = jsonObject.getString("name");
            usedBytes = jsonObject.getLong("used");
            quotaBytes = jsonObject.getLong("quota");
            region = jsonObject.getString("region");
            accountId = jsonObject.getString("account_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getQuotaBytes() {
        return quotaBytes;
    }
}
