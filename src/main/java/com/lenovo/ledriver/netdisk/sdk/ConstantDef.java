/*
 * Enum constants that SDK callers pass in or get back: network availability and type, transfer
 * progress state, file ordering, and the file categories used for listing.
 */
package com.lenovo.ledriver.netdisk.sdk;

/**
 * SDK外部接口使用的常量定义
 */
public class ConstantDef {
    /**
     * 当前网络状态
     */
    public enum  NETWORK_STATE{
        AVAILABLE,
        UNAVAILABLE
    }

    public enum TRANSFER_STATE {
        ONGOING,            //正在传输
        FINISHED
    }

    /**
     * 文件排序方式
     */
    public enum ORDER_METHOD{
        NAME,
        TIME
    }

    public enum LIST_FILE{
        PICTURE,
        DOC,
        VIDEO,
        MUSIC,
        OTHER
    }

    public enum  NETWORK_TYPE{
        WIFI,
        MOBILE
    }

}
