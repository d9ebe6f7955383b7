/* Stand-in for com.umeng.socialize.sso.SinaSsoHandler of the Umeng share SDK (no registry serves it); inert, see UMSsoHandler. */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
