/*
 * Data-source contract for fetching a channel list with results reported through a
 * RequestCallback.
 */
package com.lorririx.newsvideo.fragment.channel.data;

import java.util.HashMap;

import com.lorririx.newsvideo.common.callback.RequestCallback;

public interface ChannelModel {

    void loadChannels(String url, HashMap<String, String> params, RequestCallback callback);
}
