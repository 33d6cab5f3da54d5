package com.lenovo.lsf.lenovoid.net;

/**
 * Entity class of bind account info
 * 
 */
public class BindAccountInfo {

    private String bindName;
    private String status;

    /**
     * @return the bindName
     */
    public String getBindName() {
        return bindName;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param bindName the bindName to set
     */
    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Either field prints as "null" when unset, because append of a null String writes the
        // four letters.
        sb.append("bindName = ").append(getBindName()).append(" , bindStatus = ").append(getStatus());
        return sb.toString();
    }
}
