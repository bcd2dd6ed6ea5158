// Stand-in for com.youth.banner:banner (listener.OnBannerListener).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
