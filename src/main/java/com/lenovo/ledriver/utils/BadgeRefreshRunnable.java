/*
 * A delayed task that calls refreshBadge on the TransferBadge behind the given handler, which
 * starts the next poll cycle.
 */
package com.lenovo.ledriver.utils;

class BadgeRefreshRunnable implements Runnable {
    final BadgeHandler outer;

    BadgeRefreshRunnable(BadgeHandler badgeHandler) {

        outer = badgeHandler;
    }

    @Override
    public void run() {
        outer.outer.refreshBadge();
    }
}
