// Stand-in for VivoAccountCallback of vivo's union SDK (com.vivo.unionsdk.open, a vendor AAR not served by any
// registry). Written from what CommonSdkImplVivo calls; see VivoUnionSDK for the stand-in's behaviour.
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String username, String openid, String authToken);

    void onVivoAccountLogout(int code);

    void onVivoAccountLoginCancel();
}
