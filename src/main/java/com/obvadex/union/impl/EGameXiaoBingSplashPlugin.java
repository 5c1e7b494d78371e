/*
 * Splash plugin that only passes its context on to AbsSplashPlugin.
 */
package com.obvadex.union.impl;

import android.content.Context;

import com.obvadex.union.link.AbsSplashPlugin;

public class EGameXiaoBingSplashPlugin extends AbsSplashPlugin {

    public EGameXiaoBingSplashPlugin(Context context) {
        super(context);
    }

}
