/*
 * Stand-in for com.umeng.update.UmengUpdateListener of the Umeng update SDK, which no registry
 * serves. Status: 0 an update exists, 1 up to date, 3 the check failed.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
