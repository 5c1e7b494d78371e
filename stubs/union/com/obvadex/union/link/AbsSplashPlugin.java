/*
 * Stand-in for the union SDK (the host that loads this plug-in): the base class of a channel's
 * splash. It shows the plug-in's splash image for the activity's orientation.
 */
package com.obvadex.union.link;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class AbsSplashPlugin {
    private final Context context;

    public AbsSplashPlugin(Context context) {
        this.context = context;
    }

    public void showSplash(Activity activity) {
        boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        String name = land ? "eg_img_splash_land" : "eg_img_splash_port";
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
        activity.addContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
