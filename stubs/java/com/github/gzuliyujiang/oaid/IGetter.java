// Stand-in for com.github.gzuliyujiang.oaid.IGetter of the OAID library
// (com.github.gzuliyujiang:oaid, not served by any registry here). Only what FuseSdkImpl implements.
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
