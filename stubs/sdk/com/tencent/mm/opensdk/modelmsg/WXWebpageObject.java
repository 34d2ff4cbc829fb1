/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served): a shared web page.
 */
package com.tencent.mm.opensdk.modelmsg;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String url) {
        webpageUrl = url;
    }
}
