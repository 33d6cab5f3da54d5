/*
 * Watches the SMS content provider and, once messages change, pulls a numeric verification code
 * from the newest matching unread inbox message and passes it to a callback. The constructor
 * registers the observer at once and records the creation time, so only messages dated at or after
 * that moment count. Each change notification is delayed one second through MyHandler. Then
 * processMessage reads the inbox, calls onReceive only if a code was found, and unregisters either
 * way. regist can attach the observer again for another read.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LenovoSMSReceiver extends ContentObserver {
    private static final int SMS_RECEIVED = 1;
    /**
     * 短信的manager
     */
    private ContentResolver contentResolver;
    /**
     * 短信的Handler
     */
    private MyHandler mHandler;

    /**
     * 短信的observer
     */
    private SmsVerifyCodeReceiver smsVerifyCodeReceiver;

    /**
     * 短信的uri
     */
    private Uri uri = Uri.parse("content://sms/");

    /**
     *
     * @param context
     * @param smsVerifyCodeReceiver
     */
    public LenovoSMSReceiver(Activity context, SmsVerifyCodeReceiver smsVerifyCodeReceiver) {
        // The observer's handler uses the main looper, so onChange and the delayed processing both
        // run on the UI thread.
        super(new Handler(context.getMainLooper()));
        this.mContext = context;



        mHandler = new MyHandler(this);

        contentResolver = context.getContentResolver();
        contentResolver.registerContentObserver(uri, true, this);

        this.smsVerifyCodeReceiver = smsVerifyCodeReceiver;

        // Cut-off for getVerifyCode: messages whose date column is earlier than this are skipped.
        curentTime = System.currentTimeMillis();
    }

    /**
     * 接收验证码短信广播
     */
    public interface SmsVerifyCodeReceiver {
        public void onReceive(String VerifyCode);
    }



    /**
     * 获得验证码
     *
     * @param longintoCode
     * @return
     */
    private String match(String longintoCode) {

        // 获取验证码
        Pattern patterns = Pattern.compile("[^0-9]");
        // Removes every non-digit and joins what remains, so a body such as "Code 4821, valid 5
        // min" gives "48215"; a body with no digits gives null.
        Matcher matchers = patterns.matcher(longintoCode);

        // 替换所有的不是数字的字符
        String middleCode = matchers.replaceAll("");
        if (!middleCode.trim().equals("")) {
            middleCode = matchers.replaceAll("").trim();
        } else {
            middleCode = null;
        }

        return middleCode;
    }





    /**
     * 只处理此时间之后收到的短信
     */
	private Long curentTime;
	
	private Context mContext;

    
    /**
     * 检查短信是否符合条件
     */
    final void processMessage() {

                // 查询出收件箱中所有短信
                String code = null;
                code = getVerifyCode();
                if (code != null) {
                    // 返回回调函数
                    smsVerifyCodeReceiver.onReceive(code);
                }
                unRegist();

    }



    /**
     * 查找和读取验证码
     * @return
     */
    public String getVerifyCode()
    {
        String verifyCode = null;
        String[] projection = { "_id", "address", "person", "body", "date",
                "type" };
        // Only unread received messages, newest first, so the loop stops at the most recent one
        // that matches.
        String selection = "type = 1 and read = 0";
        String sortOrder = "date desc";
        Cursor cur = contentResolver.query(uri, projection, selection, null,
                sortOrder);
        if (cur != null) {
            // 读取指定的短信
            int indexBody = cur.getColumnIndex(projection[3]);
            int dateBody = cur.getColumnIndex(projection[4]);

            while (cur.moveToNext()) {
                if(mContext == null)
                {
                    break;
                }
                
                Long smsDate = Long.valueOf(cur.getLong(dateBody));
                // A message must be no older than construction time and contain the name string
                // plus one of three verification-code phrases from resources; the first such
                // message that has any digit supplies the code.
                if (smsDate >= curentTime) {
                    String smsbody = cur.getString(indexBody);
                    if (smsbody.contains(mContext.getString(ResourceProxy.getResource(mContext, "string", "com_lenovo_lsf_lenovo_name")))
                            && ((smsbody.contains(mContext.getString(ResourceProxy.getResource(mContext, "string", "com_lenovo_lsf_register_string_verifycode_sms"))))
                                    || smsbody.contains(mContext.getString(ResourceProxy.getResource(mContext, "string", "com_lenovo_lsf_active_string_verifycode_sms"))) || smsbody.contains(mContext.getString(ResourceProxy.getResource(mContext, "string", "com_lenovo_lsf_active_string_verifycode_sms_union"))))) {
                        verifyCode = match(smsbody);
                        if (verifyCode != null) {

                            break;
                        }
                    }

                }

            }
            cur.close();
            return verifyCode;
        }
        else
        {
            return null;
        }

    }

    @Override
    public void onChange(boolean selfChange) {
            // Waits one second before reading the inbox, and each change posts its own delayed
            // message, so several quick changes can lead to several reads.
            mHandler.sendEmptyMessageDelayed(SMS_RECEIVED, 1000);
    }



    public void regist() {
        contentResolver.registerContentObserver(uri, true, this);
    }

    public void unRegist() {
        contentResolver.unregisterContentObserver(this);
    }



    static class MyHandler extends Handler
    {
        /**
         * Weak reference, so pending delayed messages do not keep the observer alive; if it has
         * been collected, the message is dropped.
         */
        private final WeakReference<LenovoSMSReceiver> mActivity;

        MyHandler(LenovoSMSReceiver activity)
        {
         mActivity = new WeakReference<LenovoSMSReceiver>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LenovoSMSReceiver activity = mActivity.get();
            if (activity != null) {
           switch (msg.what)
            {
            case SMS_RECEIVED:
                activity.processMessage();
                break;
            default:
                break;
            }
            }
        }
    }

}
