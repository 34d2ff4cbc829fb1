package com.lorririx.newsvideo.fragment.channel.view;

import com.lorririx.newsvideo.fragment.channel.model.bean.ChannelBean;

import java.util.ArrayList;

/**
 * A page that shows the channel list, or why there is none.
 */
public interface ChannelView {

    /**
     * Called with the parsed list; the other three are called when there is no list to show.
     */
    void showChannels(ArrayList<ChannelBean> channels);

    /** No reply and no cached list. */
    void showNetworkError();

    /** A reply that is not a channel list. */
    void showDataError();

    /** A reply without channels and no cached list. */
    void showEmpty();
}
