/*
 * Wraps a server result string. Null or empty input maps to the shared EXCEPTION instance, whose
 * error message is a fixed text. Success means the text is exactly "200".
 */
package com.lenovo.lsf.lenovoid.net;

import android.text.TextUtils;

public class ResponseResult{

    private String mResult;


    public String getLogErrorMsg() {
        return mResult;
    }
    
    public String getErrorMessage() {
        return mResult;
    }

    public static ResponseResult getResponse(String pResultStr) {
        return TextUtils.isEmpty(pResultStr) ? EXCEPTION
                : new ResponseResult(pResultStr);
    }

    ResponseResult(String pResultStr) {
        mResult = pResultStr;
    }

    /**
     * getLogErrorMsg on this instance still returns the empty string; only getErrorMessage is
     * replaced.
     */
    public final static ResponseResult EXCEPTION = new ResponseResult("") {
        public String getErrorMessage() {
            return "未知异常";
        }
    };
    
    public boolean isSuccess(){
        if("200".equals(mResult)){
            return true;
        }else{
            return false;
        }
    }
}
