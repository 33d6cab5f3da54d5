/*
 * Gathers UI helpers that all reach the platform through the application object: resource lookups,
 * keyboard control, main-thread checks and posting, layout inflation, file-type icons and toasts.
 * Each toast is held in a static field, built once and then reused with new text. showToast and
 * showCustomToast run directly when already on the main thread; otherwise they post
 * ShowToastRunnable or ShowCustomToastRunnable through the application handler. setFileIcon picks
 * an icon from type strings classified by FileTypeUtils, and handleErrorCode turns a numeric code
 * into a toast.
 */
package com.lenovo.ledriver.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ledriver.R;
import com.lenovo.ledriver.base.BaseApplication;

/**
 * 弹出Toast的类
 */
public class ToastUtils {
    /**
     * The plain toast. showToastWithDuration builds it on first use and reuses it for every later
     * message.
     */
    private static Toast toast;
    /**
     * The text view inside customToast's layout, which showCustomToastInternal rewrites on each
     * call.
     */
    private static TextView customTextView;
    private static Toast customToast;

    /**
     * Scales by screen density and adds 0.5 before truncating, which rounds positive values to the
     * nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dp2px(int dp) {
        float density = ToastUtils.getResources().getDisplayMetrics().density;
        int px = (int) (dp * density + 0.5f);
        return px;
    }


    public static Context getContext() {
        return BaseApplication.getInstance();
    }

    /**
     * 显示软件盘
     *
     * @param ediText
     */
    public static void showKeyboard(EditText ediText) {
        InputMethodManager imm = (InputMethodManager) ediText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(ediText, 0);
    }

    /**
     * 隐藏软键盘
     *
     * @param editText
     */
    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs the view's window token rather than the view itself.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    /**
     * 获取资源
     */
    public static Resources getResources() {
        return getContext().getResources();
    }

    /**
     * 获取文本
     */
    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * 获取颜色
     */
    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static Handler getMainHandler() {
        return BaseApplication.getHandler();
    }

    /**
     * 获取主线程id
     */
    public static long getMainThreadId() {
        return BaseApplication.getMainThreadId();
    }

    /**
     * 判断当前线程是否在主线程
     *
     * @return
     */
    public static boolean isMainThread() {
        //1.获取主线程id
        //2.获取当前线程id
        //3.比较
        long mainThreadId = getMainThreadId();
        // myTid gives the calling thread's kernel thread id, not the Java Thread id.
        long currentThreadId = android.os.Process.myTid();
        return currentThreadId == mainThreadId;
    }

    /**
     * 在主线程上执行任务
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the task runs at once, before this method returns. Elsewhere it is
        // queued and runs later, so the caller cannot rely on its effects right after the call.
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * 在消息队列上，执行任务
     *
     * @param r
     * @return
     */
    public static boolean post(Runnable r) {
        // Returns false when the handler's queue does not accept the task.
        return getMainHandler().post(r);
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return getMainHandler().postDelayed(r, delayMillis);
    }

    /**
     * 将一个布局文件转成View
     */
    public static View inflateLayout(int resId) {
        // With no parent view, the layout_ attributes on the layout's root are not applied.
        View layoutView = LayoutInflater.from(getContext()).inflate(resId, null);
        return layoutView;
    }

    /**
     * 显示吐司
     *
     * @param msg
     */
    public static void showToast(String msg) {
        // On the main thread the long duration is used, but the posted ShowToastRunnable uses the
        // short one, so how long the toast stays depends on the calling thread.
        if (isMainThread()) {
            ToastUtils.showToastWithDuration(msg, Toast.LENGTH_LONG);
        } else {
            runOnUiThread(new ShowToastRunnable(msg));
        }
    }

    /**
     * 显示自定义样式的吐司
     *
     * @param msg
     */
    public static void showCustomToast(String msg) {
        if (isMainThread()) {
            showCustomToastInternal(msg);
        } else {
            runOnUiThread(new ShowCustomToastRunnable(msg));
        }
    }

    static void showCustomToastInternal(String msg) {
        // Built once: later calls skip this block, so gravity, layout and background alpha are set
        // only here. The static fields are used without locking, so this must run on the main
        // thread.
        if (null == customToast) {
            customToast = new Toast(getContext());
            customToast.setGravity(Gravity.CENTER, 0, 0);
            View view = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_notify_toast, null);
            customTextView = (TextView) view.findViewById(R.id.tv_custom_toast);

            customTextView.setText(msg);
            // Sets the background alpha to 150 on the 0 to 255 scale, so the text view's
            // background is partly see-through.
            customTextView.getBackground().setAlpha(150);
            customToast.setView(view);
            customToast.setDuration(Toast.LENGTH_SHORT);
        }
        // Also runs on the first call, so every call shows its own message even though the toast
        // is reused.
        customTextView.setText(msg);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.show();
    }

    public static void showToastWithDuration(String msg, int duration) {
        // The view comes from a throwaway makeText toast, so setText below has the standard
        // message view to write into; a toast made with new Toast has none of its own.
        if (null == toast) {
            //显示用户自定义view
            View toastView = Toast.makeText(getContext(), "", Toast.LENGTH_LONG).getView();
            toast = new Toast(getContext());
            toast.setView(toastView);
        }
        toast.setText(msg);
        toast.setDuration(duration);

        //要保证在主线程++++++++++++++++++++++++++
        toast.show();
        //要保证在主线程++++++++++++++++++++++++++
    }

    /**
     * 根据文件后缀展示相应的图标
     */
    public static void setFileIcon(String mime, ImageView ivImage) {
        // The order matters. Video, audio and archive types are tested first; anything else, image
        // types included, falls through to the document switch, whose default is the generic icon.
        if (FileTypeUtils.isVideoType(mime)) {
            ivImage.setImageResource(R.drawable.icon_video);
        } else if (FileTypeUtils.isAudioType(mime)) {
            ivImage.setImageResource(R.drawable.icon_music);
        } else if (FileTypeUtils.isArchiveType(mime)) {
            ivImage.setImageResource(R.drawable.icon_zip);
        } else {
            // The generic icon is set first, so a recycled ImageView drops its old image even
            // before the switch. mime must not be null here, because it is lower-cased below.
            ivImage.setImageResource(R.drawable.icon_other);
            // Lower-cased, so "DOC/.PPTX" reaches the ppt case.
            switch (mime.toLowerCase()) {
                case "doc/.pdf":
                    ivImage.setImageResource(R.drawable.icon_pdf);
                    break;
                case "doc/.txt":
                    ivImage.setImageResource(R.drawable.icon_txt);
                    break;
                case "doc/.ppt":
                case "doc/.pptx":
                    ivImage.setImageResource(R.drawable.icon_ppt);
                    break;
                case "doc/.xls":
                case "doc/.xlsx":
                    ivImage.setImageResource(R.drawable.icon_xls);
                    break;
                case "doc/.doc":
                case "doc/.docx":
                    ivImage.setImageResource(R.drawable.icon_doc);
                    break;
                default:
                    ivImage.setImageResource(R.drawable.icon_other);
                    break;
            }
        }
    }

    /**
     * 处理公共错误信息
     */
    public static boolean handleErrorCode(int code) {
        // Each listed code shows its own string and returns true. Any other code shows the
        // server_error_retry string and returns false, so callers can tell a known code from an
        // unknown one.
        switch (code) {
            case 404:
                ToastUtils.showToast(getString(R.string.share_no_item));
                break;
            case 504:
                ToastUtils.showToast(getString(R.string.network_lost_tryAgin));
                break;
            case 601:
                ToastUtils.showToast(getString(R.string.name_error_hints));
                break;
            case 602:
                ToastUtils.showToast(getString(R.string.name_error_forbidden));
                break;
            case 603:
                ToastUtils.showToast(getString(R.string.name_is_same));
                break;
            case 604:
                ToastUtils.showToast(getString(R.string.name_exist_deleted));
                break;
            case 611:
                ToastUtils.showToast(getString(R.string.move_target_is_same));
                break;
            case 612:
                ToastUtils.showToast(getString(R.string.move_err_target_is_child));
                break;
            case 700:
                ToastUtils.showToast(getString(R.string.not_have_network));
                break;
            default:
                ToastUtils.showToast(getString(R.string.server_error_retry));
                return false;
        }
        return true;
    }
}
