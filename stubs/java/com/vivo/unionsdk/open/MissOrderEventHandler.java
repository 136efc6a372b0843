// Stand-in for MissOrderEventHandler of vivo's union SDK (com.vivo.unionsdk.open, a vendor AAR not served by any
// registry). Written from what CommonSdkImplVivo calls; see VivoUnionSDK for the stand-in's behaviour.
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    /** orders: OrderResultInfo items of payments the game has not confirmed */
    void process(List orders);
}
