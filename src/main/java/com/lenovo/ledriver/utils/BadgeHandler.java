/*
 * Shows a transfer count, passed in as Message.what, on the badge TextView. While the count is
 * above zero it schedules another refreshBadge after 500 ms, so the badge keeps polling until the
 * count reaches zero and is hidden.
 */
package com.lenovo.ledriver.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class BadgeHandler extends Handler {
    final TransferBadge outer;

    BadgeHandler(TransferBadge transferBadge) {
        outer = transferBadge;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        int count = msg.what;
        if (count > 0) {
            outer.badgeView.setVisibility(View.VISIBLE);
            // Counts above 99 show "99+" at a smaller size. For example, 150 shows "99+" at size 8
            // and 42 shows "42" at size 10.
            if (count > 99) {
                //不超过两位数
                outer.badgeView.setTextSize(8);
                outer.badgeView.setText("99+");
            } else {
                outer.badgeView.setTextSize(10);
                outer.badgeView.setText(count + "");
            }

            outer.handler.postDelayed(new BadgeRefreshRunnable(BadgeHandler.this), 500);
        } else {
            outer.badgeView.setVisibility(View.GONE);
        }
    }
}
