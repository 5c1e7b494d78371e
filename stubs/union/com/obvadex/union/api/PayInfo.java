/*
 * Stand-in for the union SDK (the host that loads this plug-in): one payment as the game asks for
 * it; serverPayData is the game server's order JSON.
 */
package com.obvadex.union.api;

public class PayInfo {
    private final String serverPayData;

    public PayInfo(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getServerPayData() {
        return serverPayData;
    }
}
