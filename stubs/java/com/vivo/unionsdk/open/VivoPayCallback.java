// Stand-in for VivoPayCallback of vivo's union SDK (com.vivo.unionsdk.open, a vendor AAR not served by any
// registry). Written from what CommonSdkImplVivo calls; see VivoUnionSDK for the stand-in's behaviour.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    /** code 0: paid; any other code: not paid */
    void onVivoPayResult(int code, OrderResultInfo orderInfo);
}
