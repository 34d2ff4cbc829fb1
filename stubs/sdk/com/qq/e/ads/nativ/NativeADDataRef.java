/*
 * Stand-in for Tencent GDT's native ad data (com.qq.e.ads.nativ.NativeADDataRef), which is not
 * served: the members the app calls.
 */
package com.qq.e.ads.nativ;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    boolean equalsAdData(NativeADDataRef other);
}
