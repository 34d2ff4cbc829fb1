/*
 * Presenter entry point that starts loading the channel list.
 */
package com.lorririx.newsvideo.fragment.channel.presenter;

import java.util.HashMap;

public interface ChannelPresenter {

    void loadChannels(String url, HashMap<String, String> params);
}
