// Stand-in for the IronSource SDK's banner view, an ad service that can't run here: a FrameLayout that
// holds its listener and knows whether the SDK destroyed it.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    BannerListener bannerListener;
    boolean destroyed;

    public IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
