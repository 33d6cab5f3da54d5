/*
 * Counts ongoing transfers from the live and cached lists of NetDiskManager and drives a badge
 * TextView from that count. refreshBadge adds up both lists and sends the total to a BadgeHandler,
 * which updates the view and calls refreshBadge again every 500 ms while the count stays above
 * zero. hasOngoingTransfers is a separate static check over the same two lists.
 */
package com.lenovo.ledriver.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;

import java.util.ArrayList;

/**
 * 传输数量气泡
 */

public class TransferBadge {
    private static final String TAG = TransferBadge.class.getSimpleName();
    TextView badgeView;
    /**
     * The handler is created with no Looper argument, so it binds to the thread that calls create.
     * That thread needs a Looper, and all badge updates run on it.
     */
    Handler handler = new BadgeHandler(this);
    private static TransferBadge instance;

    private TransferBadge(TextView badgeView) {
        this.badgeView = badgeView;
    }

    /**
     * Each call builds a new instance with its own handler and replaces the stored one.
     */
    public static TransferBadge create(TextView badgeView) {
        synchronized (TransferBadge.class) {
            instance = new TransferBadge(badgeView);
        }
        return instance;
    }

    /**
     * 是否存在类型值为1的进行中传输
     */
    public static boolean hasOngoingTransfers() {
        boolean isOutSide = false;
        int size = 0;
        ArrayList<TransferItem> cachedOngoing = NetDiskManager.getCachedTransfers(TRANSFER_STATE.ONGOING);
        ArrayList<TransferItem> ongoing = NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING);
        size = cachedOngoing.size() + ongoing.size();

        boolean result = false;
        if (size >= 1) {
            // Scans the live list first and skips the cached list once a live item with state 1 is
            // found. For example, no live match but one cached item with state 1 still gives true.
            for (int i = 0; i < ongoing.size(); i++) {
                TransferItem item = ongoing.get(i);
                if (item.getState() == 1) {
                    isOutSide = true;
                    result = true;
                    break;
                }
            }
            if (!isOutSide) {
                for (int i = 0; i < cachedOngoing.size(); i++) {
                    TransferItem item = cachedOngoing.get(i);
                    if (item.getState() == 1) {
                        result = true;
                        break;
                    }
                }
            }
        } else {
            result = false;
        }

        if (isOutSide) {
            result = true;
        }
        return result;
    }

    public void refreshBadge() {
        int count = 0;
        ArrayList<TransferItem> cachedOngoing = NetDiskManager.getCachedTransfers(TRANSFER_STATE.ONGOING);
        ArrayList<TransferItem> ongoing = NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING);
        // A total of 0 makes the handler hide the badge and stop polling.
        count = cachedOngoing.size() + ongoing.size();
        Message msg = Message.obtain();
        msg.what = count;
        // Sending through the handler moves the view update onto the handler's thread, so
        // refreshBadge itself can be called from any thread.
        handler.sendMessage(msg);
    }
}
