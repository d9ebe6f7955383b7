/*
 * Stand-in for com.umeng.fb.model.DevReply of the Umeng feedback SDK, which no registry serves:
 * a developer's reply (none arrive here).
 */
package com.umeng.fb.model;

public class DevReply {
}
