// Stand-in for the IronSource SDK's banner size, an ad service that can't run here: SMART, full width.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize SMART = new ISBannerSize();
}
