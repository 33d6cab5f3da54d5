/*
 * Runs a one-tap phone sign-in on a background AsyncTask. It fetches registration data, sends an
 * SMS built from it, then polls the server once a second until the server reports a result, the
 * time limit passes or stop() is called. A reported result leads to a user login and, when a realm
 * ID is set, an STInfo fetch. Every outcome is posted to the caller's Handler under one of the
 * ONEKEY_ codes. The task, the SMS receiver and the timer task share this object's state through a
 * back reference. isTimeout and isStop are volatile because the Timer thread and the caller's
 * thread set them while the polling thread reads them.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.Constants;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.Timer;
import java.util.TimerTask;

public class Onekey extends UserAuthMethod{
    private static final String TAG = "Onekey";
    public static final int ONEKEY_REG = 2007;
    public static final int ONEKEY_LOGIN = 2004;
    public static final int ONEKEY_LOGIN_SUCCESS = 2005;
    public static final int ONEKEY_LOGIN_FAILED = 2006;
    public static final int ONEKEY_FAILED = 2001;
    public static final int ONEKEY_SUCCESS = 2000;
    public static final int ONEKEY_SHOWNOTIFICATION = 2002;
    public static final int ONEKEY_TIMEOUT = 2003;
    public static final String ONEKEY = "onekey";
    public static final String AUTO = "auto";
    public static final String NATIVE = "native";
    private OnekeyTask task;
    private SmsReceiver receiver;
    private Handler mHandler;
    private String mRealmID;
    private String mAppPackageName;
    private String mAppSign;
    Timer cdTimer;
    /**
     * Set to true by OnekeyTimeoutTask on the Timer thread and cleared after scheduling and after
     * a successful login; the polling loop ends when it turns true.
     */
    volatile boolean isTimeout;
    /**
     * Set by stop(); while true, the guarded sendMessage overloads drop their messages and the
     * polling loop and startLoginProcess stop doing work.
     */
    volatile boolean isStop;
    /**
     * Filled by getOnkeyPre on the background thread; null means the server gave nothing back and
     * the run fails with "error connect server".
     */
    SmsOneKeyInfo oneKeyInfo;
    long mTimeLimit;
    String type;
    /**
     * Set only on the status-0 branch of the poll; when it is non-null after login, a preference
     * flag is written and ONEKEY_SHOWNOTIFICATION carries it.
     */
    String oneKeyPsw;
    Context mContext;
    /**
     * Start of the whole run, taken in doInBackground and used for the total-time analytics event.
     */
    long oneKeyTime;
    /**
     * Decides whether doInBackground does anything at all and whether the timing analytics events
     * are sent.
     */
    boolean isOnekey;
    private static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";
    public Onekey(Context context,Handler handler,long timeLimit,String realmID,String type,String packageName,String sign){
        this.type=type;
        mContext=context;
        mHandler=handler;
        mRealmID=realmID;
        mAppPackageName=packageName;
        mAppSign=sign;
    	mTimeLimit=timeLimit;
    	// Converted from seconds to milliseconds for Timer.schedule, so a limit of 60 gives 60000
    	// ms, which is about 60 one-second polls.
    	mTimeLimit*=1000;
        LogUtil.d(TAG, "[apk onekey background] limitTime:"+timeLimit);
    }

    /**
     * Listens for the SMS_SEND_ACTION sent-status broadcast so that a failed send can be retried
     * once; startOneKeyRegisterProgress registers it before sending the SMS.
     */
    void registSMSReceiver() {
        receiver=new SmsReceiver(this);
        IntentFilter filter = new IntentFilter("SMS_SEND_ACTION");
        // When called through the APK, the receiver goes on the application context and only
        // accepts broadcasts from senders that hold the given permission; otherwise it is
        // registered on mContext.
        if(Utility.isCalledByAPK(mContext))
        {
            mContext.getApplicationContext().registerReceiver(receiver, filter,
                    "com.lenovo.lsf.permission.sms_callback", null);
        }else{
            mContext.registerReceiver(receiver, filter);
        }
    }

     /**
      * Posts ONEKEY_REG with no payload; it is called only on the status-0 branch, just before
      * login starts.
      */
     void sendMessage() {
        Message msg = mHandler.obtainMessage();
        msg.what = ONEKEY_REG;
        mHandler.sendMessage(msg);
    }

    /**
     * Posts a code with a String payload unless stop() has been called, so a cancelled run stays
     * silent.
     */
    private void sendMessage(int what, String obj) {
        if (!isStop) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }
    /**
     * Posts ONEKEY_LOGIN_SUCCESS with the user name once the login call has succeeded.
     */
    private void sendMessage( String username) {
        Message msg = mHandler.obtainMessage();
        msg.what = ONEKEY_LOGIN_SUCCESS;
        msg.obj = username;
        mHandler.sendMessage(msg);
    }

    /**
     * Posts ONEKEY_SUCCESS wrapping a Result; startLoginProcess passes a null st when no realm ID
     * is set, so receivers must allow a null st and a null ttl.
     */
    private void sendMessage( String username, String st) {
        if(!isStop){
            Result result=new Result(this);
            result.st=st;
            result.username=username;
            Message msg = mHandler.obtainMessage();
            msg.what = ONEKEY_SUCCESS;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

/**
 * Like the overload above, but st and ttl are taken from the fetched STInfo, which must be
 * non-null.
 */
private void sendMessageInfo(String username, STInfo info) {
        if(!isStop){
            Result result=new Result(this);
            result.st=info.getSt();
            result.ttl=info.getStTTL();
            result.username=username;
            Message msg = mHandler.obtainMessage();
            msg.what = ONEKEY_SUCCESS;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

     /**
      * Takes the user name from field 0 of the split poll reply but the password from oneKeyInfo,
      * not from the reply; the caller has already checked that there are at least four fields.
      */
     void startLogin(String result[]) {
        sendMessage(ONEKEY_LOGIN, "start login");
        String userName = result[0];
        String password = oneKeyInfo.getPassword();
        boolean needServiceTicket = true;
        if(result[3] !=null && result[3].equalsIgnoreCase("0")){
            needServiceTicket = false;
        }
        // Writing a system setting can throw when the permission is missing; the exception is only
        // printed, so login still goes ahead.
        try {
            Settings.System.putString(mContext.getContentResolver(), LENOVO_PHONE_NUMBER_TAG, userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startLoginProcess(needServiceTicket, true, userName, password);
    }

    /**
     * Runs on the polling thread, so the blocking network calls here hold up that thread. On
     * success, messages go out in this order: ONEKEY_LOGIN_SUCCESS, then ONEKEY_SHOWNOTIFICATION
     * if oneKeyPsw is set, then ONEKEY_SUCCESS or ONEKEY_FAILED from the STInfo step.
     */
    private void startLoginProcess(boolean needST, boolean isOneKeyLogin,
                                   String userName, String password) {
        if (!isStop) {
            String failure = null;
            long step3TimeStart = System.currentTimeMillis();
            LoginResultInfo resultInfo = NormalSingleUserAuthHelper.loginUser(
                    mContext, userName, password, 1, true, isOneKeyLogin,
                    mRealmID);
            failure = resultInfo.getResultData();
            if (Utility.isFailed(failure)) {
                // A one-key login failure is reported as ONEKEY_LOGIN_FAILED and any other login
                // failure as ONEKEY_FAILED; startLogin always passes true.
                if(isOneKeyLogin){
                    sendMessage(ONEKEY_LOGIN_FAILED, failure);
                }else{
                    sendMessage(ONEKEY_FAILED, failure);
                }
                long step3TimeEnd = System.currentTimeMillis();
                long step3Time = step3TimeEnd - step3TimeStart;
                LogUtil.d(TAG, "step3#time#fail" + step3Time);
                if(isOnekey){
                    // Durations are sent as whole seconds and truncated, so 2999 ms is reported as
                    // 2.
                    AnalyticsDataHelper.trackEvent(
                            "lenovoid_login",
                            "clk_login_onekey_gettgt_time",
                            "clk_login_onekey_gettgt_time_fail",
                            (int) (step3Time / 1000),
                            new ParamMap());
                }
            } else {
                // Cancels the countdown so the Timer thread ends and cannot set isTimeout after
                // the login has succeeded.
                if(cdTimer !=null){
                    cdTimer.cancel();
                    cdTimer =null;
                    isTimeout=false;
                }
                long step3TimeEnd = System.currentTimeMillis();
                long step3Time = step3TimeEnd - step3TimeStart;
                LogUtil.d(TAG, "step3#time#suss:" + step3Time);
                if(isOnekey){
                    AnalyticsDataHelper.trackEvent(
                            "lenovoid_login",
                            "clk_login_onekey_gettgt_time",
                            "clk_login_onekey_gettgt_time_suss",
                            (int) (step3Time / 1000),
                            new ParamMap());
                }
                // Time measured from the start of doInBackground, so it covers the
                // pre-registration request, the SMS wait and the login.
                long all=System.currentTimeMillis()-oneKeyTime;
                LogUtil.d(TAG, "step all#suss:" + all);
                if(isOnekey){
                    AnalyticsDataHelper.trackEvent(
                            "lenovoid_login",
                            "onekey_suss_time",
                            "onekey_suss_time",
                            (int) (all / 1000),
                            new ParamMap());
                }
                sendMessage(userName);
                if (oneKeyPsw !=null){
                    LogUtil.d(TAG, "[apk onekey background] ONEKEY_SHOWNOTIFICATION");
                    mContext.getSharedPreferences(Constants.REG_PWD, Context.MODE_PRIVATE).edit()
                            .putString(Constants.REG_PWD_KEY, Constants.REG_PWD_VALUE).commit();
                    sendMessage(ONEKEY_SHOWNOTIFICATION, oneKeyPsw);
                }
                // With a realm ID, the STInfo is requested for the user name the login result
                // returned, not for the one passed in.
                if(!TextUtils.isEmpty(mRealmID)){
                    long getStTime = System.currentTimeMillis();
                    STInfo stInfo = NormalSingleUserAuthHelper.getStDataInfo(
                            mContext, mRealmID, resultInfo.getUsername(), null,
                            mAppPackageName, mAppSign);
                    if (!stInfo.isStinfo()) {
                        failure = stInfo.getErrorCode();
                        LogUtil.d(TAG, "[apk onekey background] st USS:"+failure);
                        sendMessage(ONEKEY_FAILED, failure);
                    } else {
                        // The user name is cached only when the STInfo fetch succeeds, or on the
                        // no-realm branch below.
                        DataCache.getInstance().setValue(mContext,
                                "DataCache", "UserName",
                                userName, null);
                        LogUtil.d(TAG, "[apk onekey background] st finishLogin");
                        sendMessageInfo(userName, stInfo);
                    }
                    LogUtil.d(TAG, "getStTime == "+ (System.currentTimeMillis() - getStTime));
                }else {
                    LogUtil.i(TAG, "rid = null");
                    DataCache.getInstance().setValue(mContext,
                            "DataCache", "UserName", userName, null);
                    sendMessage(userName,null);
                    LogUtil.d(TAG, "getTgtTime == "+ (System.currentTimeMillis() - step3TimeStart));
                }
            }
        }
    }

     /**
      * Unregisters once and clears the field, so the second call (SmsReceiver and stop() can both
      * call it) does nothing; any unregister failure is ignored.
      */
     void unRegistSMSReceiver() {
        if(receiver!=null){
            try{
                mContext.unregisterReceiver(receiver);
            }catch(Exception e){
            }
            receiver=null;
        }
    }

    /**
     * Makes a fresh Timer on every run, because a cancelled Timer cannot be scheduled again. If
     * isOneKey is false, the task returns without doing anything.
     */
    public void start(boolean isOneKey) {
        cdTimer =new Timer();
        isStop=false;
        isOnekey=isOneKey;
        task=new OnekeyTask(this);
        task.execute();
    }
    
    /**
     * Sets isStop before cancel(true) interrupts the sleeping poll. The InterruptedException then
     * lands in the catch, and its failure message is dropped because isStop is already set. If
     * start() was never called, only the receiver is unregistered.
     */
    public void stop(){
        if(task!=null){
            isStop=true;
            task.cancel(true);
            task=null;
            LogUtil.d(TAG , "user canceld");
        }
        unRegistSMSReceiver();
    }

    /**
     * Payload of ONEKEY_SUCCESS; ttl stays null when sent through sendMessage(username, st), and
     * st is null too on the no-realm path.
     */
    public static class Result {
        public String username;
        public String st;
        public String ttl;
        final Onekey onekey;

        public Result(Onekey onekey) {
            this.onekey = onekey;
        }
    }

    // Marks the polling loop as timed out once the time limit has passed.
    static class OnekeyTimeoutTask extends TimerTask{
        final OnekeyTask task;

        OnekeyTimeoutTask(OnekeyTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            LogUtil.d("Onekey", "timer out");
            // Only sets the flag; the loop notices it after its current sleep and request, so a
            // timeout can arrive up to one poll cycle late.
            task.onekey.isTimeout=true;
        }

    }

    static class SmsReceiver extends BroadcastReceiver {
        final Onekey onekey;

        SmsReceiver(Onekey onekey) {
            this.onekey = onekey;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null)
                return;
            int retCode = getResultCode();
            LogUtil.d("Onekey", "send msg to SmsService retCode = " + retCode);
            if ("SMS_SEND_ACTION".equals(intent.getAction())) {
                // -1 is Activity.RESULT_OK; any other result code resends through the multi-SIM
                // path.
                if (retCode != -1) {
                    LogUtil.d("Onekey", "send msg to SmsService failed(error is !" + retCode + ")");
                    SMSUtility.sendMultiSimSms(onekey.mContext, onekey.oneKeyInfo);
                }
                // Unregisters after the first broadcast, so the resend's own result is not handled
                // and there is at most one retry.
                onekey.unRegistSMSReceiver();
            } 
        }
    }

    static class OnekeyTask extends AsyncTask<Void, Void, String> {
        final Onekey onekey;

        OnekeyTask(Onekey onekey) {
            this.onekey = onekey;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Timestamp for the total-time event sent after a successful login.
            onekey.oneKeyTime=System.currentTimeMillis();
            if(onekey.isOnekey){
                getOnkeyPre();
                startOneKeyRegisterProgress();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String reslut) {

        }
        /**
         * Stores the server's registration data in oneKeyInfo, which may be null; the elapsed
         * seconds are tracked whatever the outcome.
         */
        private void getOnkeyPre() {
            long step1TimeOnekeyPre = System.currentTimeMillis();
            onekey.oneKeyInfo = LenovoIdServerApi.getOneKeyRegisterDataNew(onekey.mContext.getApplicationContext());
            long step1TimeOnekeyPost = System.currentTimeMillis();
            long step1Time = step1TimeOnekeyPost - step1TimeOnekeyPre;
            LogUtil.d("Onekey", "step1#time:" + step1Time);
            AnalyticsDataHelper.trackEvent(
                    "lenovoid_login",
                    "clk_login_onekey_pre_reg_time",
                    "clk_login_onekey_pre_reg_time",
                    (int) (step1Time / 1000),
                    new ParamMap());
        }
        /**
         * Sends the SMS and polls for the server's verdict. Every exit posts a failure, a timeout
         * or the login messages, except when stop() has set isStop.
         */
        private void startOneKeyRegisterProgress() {
            // Stays empty unless the SMS was sent, so the finally block only deletes messages
            // after a send.
            String phoneNumber = "";
            onekey.oneKeyPsw=null;
            // The daily attempt counter is bumped for AUTO and NATIVE runs before any network
            // work, so it counts attempts, not successes.
            if (Onekey.AUTO.equals(onekey.type) || Onekey.NATIVE.equals(onekey.type)) {
                int onkeyLoginTimes = Utility.getOnkeyLoginTimes(onekey.mContext);
                try {
                    Settings.System.putInt(onekey.mContext.getContentResolver(), Utility.getOneKeyLoginTimesKeyInOneDay(), ++onkeyLoginTimes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                LogUtil.d(TAG, " startOneKeyRegisterProgress: oneKeyInfo == " + onekey.oneKeyInfo);

                if (onekey.oneKeyInfo != null) {
                    if (onekey.oneKeyInfo.isValid()) {
                        long step2TimeSmsPre = System.currentTimeMillis();
                        onekey.registSMSReceiver();
                        SMSUtility.sendMessage(onekey.mContext, onekey.oneKeyInfo);
                        phoneNumber = (String) onekey.oneKeyInfo.getNumberSendList().get(0);
                        
                        // The countdown starts only after the SMS has gone out, so the time spent
                        // sending does not count against the limit.
                        onekey.cdTimer.schedule(new OnekeyTimeoutTask(this), onekey.mTimeLimit);
                        onekey.isTimeout=false;
                        // poll the server once a second until a result arrives or the time limit passes
                        while(!onekey.isTimeout&&!onekey.isStop){
                            Thread.sleep(1000);
                            String getOn = LenovoIdServerApi.getOneKeyRegisterResultNew(onekey.mContext.getApplicationContext(), onekey.oneKeyInfo.getQueryMessage());
                            
                            // USS-0-1 keeps polling; any other USS-0 reply ends the loop with
                            // ONEKEY_LOGIN_FAILED carrying the reply text.
                            if (getOn.startsWith("USS-0")) {
                                LogUtil.i(TAG, "getOneKeyRegisterResultNew failed : "
                                        + getOn);
                                if ("USS-0-1".equals(getOn)) {
                                    continue;
                                }
                                onekey.sendMessage(ONEKEY_LOGIN_FAILED, getOn);
                                break;
                            }else{
                                // Any other reply is colon-separated: field 0 is the user name,
                                // field 1 is kept as oneKeyPsw on status 0, field 2 is an integer
                                // status and field 3 goes to startLogin. A non-numeric status
                                // throws and ends in the catch with "error data".
                                String[] result = getOn.split(":");
                                if (result != null && result.length >= 4) {
                                    switch (Integer.valueOf(result[2])) {
                                    // Status 0 stores field 1 as oneKeyPsw, posts ONEKEY_REG, logs
                                    // in and returns, so the timeout check below is skipped.
                                    case 0:
                                    {
                                    onekey.oneKeyPsw=result[1];
                                    long step2TimeSmsSuss = System.currentTimeMillis();
                                    long step2TimeReg = step2TimeSmsSuss - step2TimeSmsPre;
                                    LogUtil.d(TAG, "step2#time#success:" + step2TimeReg);
                                    AnalyticsDataHelper.trackEvent(
                                            "lenovoid_login",
                                            "clk_login_onekey_sms_time",
                                            "clk_login_onekey_sms_reg_time_suss",
                                            (int) (step2TimeReg / 1000),
                                            new ParamMap());
                                    onekey.sendMessage();
                                    onekey.startLogin(result);
                                    return;
                                    }
                                    // This break leaves only the switch, so polling continues; the
                                    // default case for unknown statuses does the same.
                                    case -1:
                                        LogUtil.d(TAG, "retry 1s later");
                                        break;
                                    // Statuses 1 and 2 log in without ONEKEY_REG, and oneKeyPsw
                                    // stays null, so no notification is sent.
                                    case 1:
                                    case 2:{
                                        long step2TimeSmsSuss = System.currentTimeMillis();
                                        long step2TimeLogin = step2TimeSmsSuss - step2TimeSmsPre;
                                        LogUtil.d(TAG, "step2#time#success:" + step2TimeLogin);
                                        AnalyticsDataHelper.trackEvent(
                                                "lenovoid_login",
                                                "clk_login_onekey_sms_time",
                                                "clk_login_onekey_sms_time_suss",
                                                (int) (step2TimeLogin / 1000),
                                                new ParamMap());
                                        onekey.startLogin(result);
                                        return;
                                    }
                                    case -2:{
                                        long step2TimeSmsFail = System.currentTimeMillis();
                                        long step2TimeSmsPost = step2TimeSmsFail - step2TimeSmsPre;
                                        LogUtil.d(TAG, "step2#time#fail:" + step2TimeSmsPost);
                                        AnalyticsDataHelper.trackEvent(
                                                "lenovoid_login",
                                                "clk_login_onekey_sms_time",
                                                "clk_login_onekey_sms_time_fail",
                                                (int) (step2TimeSmsPost / 1000),
                                                new ParamMap());
                                        LogUtil.d(TAG, "register progress at server failed");
                                        onekey.sendMessage(ONEKEY_LOGIN_FAILED, "register progress at server failed");
                                        return;
                                    }
                                    default:
                                        LogUtil.d(TAG, "getOneKeyRegisterResult=" + result[2]);
                                    }
                                } else {
                                    // This break leaves the while loop, so a reply with fewer than
                                    // four fields ends polling with a single failure.
                                    onekey.sendMessage(ONEKEY_LOGIN_FAILED, "error data");
                                    break;
                                }
                            }
                        }
                        // After a break, or after stop() ends the loop, the flag is normally still
                        // false, so ONEKEY_TIMEOUT comes only from the timer firing.
                        if(onekey.isTimeout) {
                            LogUtil.d(TAG, "getOneKeyRegisterResult time out");
                            onekey.sendMessage(ONEKEY_TIMEOUT, "time out");
                        }
                    } else {
                        String errorStr = onekey.oneKeyInfo.getErrorMessage();
                        LogUtil.d(TAG, "One Key Login: get key value from server error!--" + errorStr);
                        onekey.sendMessage(ONEKEY_LOGIN_FAILED, errorStr);
                    }
                } else {
                    onekey.sendMessage(ONEKEY_LOGIN_FAILED, "error connect server");
                }
            } catch (Exception e) {
                // This also catches the InterruptedException from stop(), a null reply and a bad
                // status number; the message below is dropped when isStop is set.
                e.printStackTrace();
                LogUtil.d(TAG, e.toString());
                onekey.sendMessage(ONEKEY_LOGIN_FAILED, "error data");
            } finally {
                LogUtil.d(TAG, "finally");
                // Runs on every exit, including a successful login, so sent messages to the first
                // number in the send list are deleted once a send has happened.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    LogUtil.d(TAG, "finally and del SMS");
                    SMSUtility.deleteLenovoSMS(onekey.mContext, phoneNumber);
                }
            }
        }
    }
}
