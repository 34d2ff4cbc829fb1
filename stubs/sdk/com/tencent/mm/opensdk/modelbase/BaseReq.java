/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served): a request to the WeChat
 * app. Only the members the app calls.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
