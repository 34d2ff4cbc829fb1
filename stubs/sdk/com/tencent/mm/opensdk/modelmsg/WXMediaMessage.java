/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served): the message of a share.
 * Only the members the app calls.
 */
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}
