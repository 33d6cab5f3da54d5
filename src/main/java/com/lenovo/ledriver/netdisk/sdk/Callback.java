package com.lenovo.ledriver.netdisk.sdk;

/*
 * This class plays a role of monitoring
 *
 *
 */
public abstract class Callback<Type> {
    /**
     * Opaque value carried for the caller. The onResult method does nothing unless a subclass
     * overrides it.
     */
    private Object tag = null;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 执行结果为Type
     * @param obj
     */
    public void onResult(Type obj, int result) {}
}
