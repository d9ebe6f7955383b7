/* Stand-in for com.umeng.socialize.sso.TencentWBSsoHandler of the Umeng share SDK (no registry serves it); inert, see UMSsoHandler. */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
