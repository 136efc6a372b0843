// Stand-in for ChannelInfoCallback of vivo's union SDK (com.vivo.unionsdk.open, a vendor AAR not served by any
// registry). Written from what CommonSdkImplVivo calls; see VivoUnionSDK for the stand-in's behaviour.
package com.vivo.unionsdk.open;

public interface ChannelInfoCallback {
    void onReadResult(String channelInfo);
}
