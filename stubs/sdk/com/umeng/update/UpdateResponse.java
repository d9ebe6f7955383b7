/*
 * Stand-in for com.umeng.update.UpdateResponse of the Umeng update SDK, which no registry serves:
 * the app server's answer to /version/check-update.
 */
package com.umeng.update;

public class UpdateResponse {

    public final String updateUrl;
    public final String description;

    public UpdateResponse(String updateUrl, String description) {
        this.updateUrl = updateUrl;
        this.description = description;
    }
}
