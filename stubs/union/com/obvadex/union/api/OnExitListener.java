/*
 * Stand-in for the union SDK (the host that loads this plug-in): told when the channel has let
 * the game exit.
 */
package com.obvadex.union.api;

public interface OnExitListener {
    void onSdkExit();
}
