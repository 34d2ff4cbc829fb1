/*
 * Shows the home page's channel titles. onCreateView inflates the layout, builds a
 * ChannelPresenterImpl with this fragment as its view, and starts a load. The presenter answers
 * through the ChannelView methods: showChannels fills the layout with one title per channel and
 * hides the tip, while the network, data and empty answers show the tip with their own message. A
 * tap on the tip hides it and loads again. Showing and hiding report to PageTracker under "home",
 * the same name given to setPageName.
 */
package com.lorririx.newsvideo.fragment.channel.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.base.BaseFragment;
import com.lorririx.newsvideo.fragment.channel.model.bean.ChannelBean;
import com.lorririx.newsvideo.fragment.channel.presenter.ChannelPresenter;
import com.lorririx.newsvideo.fragment.channel.presenter.ChannelPresenterImpl;
import com.lorririx.newsvideo.statistics.page.ExtraIntents;
import com.lorririx.newsvideo.statistics.page.PageTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页: the channel titles, or a tip saying why there are none; a tap on the tip loads again.
 */
public final class HomeFragment extends BaseFragment implements ChannelView, View.OnClickListener {
    static final String CHANNEL_URL = "http://api.videonews.example/channel/index";

    private LinearLayout channelsLayout;
    private TextView tipView;
    private ChannelPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same "home" name that onFragmentShow and onFragmentHide pass to PageTracker.
        setPageName("home");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        channelsLayout = (LinearLayout) view.findViewById(R.id.home_channels);
        tipView = (TextView) view.findViewById(R.id.home_tip);
        tipView.setOnClickListener(this);
        // The views must be assigned before loadChannels runs, because the presenter's answers
        // write to channelsLayout and tipView.
        presenter = new ChannelPresenterImpl(this, hostActivity());
        loadChannels();
        return view;
    }

    private void loadChannels() {
        // A new map is built for each load, so params from an earlier load never carry over into a
        // retry.
        HashMap<String, String> params = new HashMap<>();
        CommonParams.append(appContext(), params);
        presenter.loadChannels(CHANNEL_URL, params);
    }

    @Override
    public void showChannels(ArrayList<ChannelBean> channels) {
        // Drops an answer that arrives once the fragment is no longer added to its activity,
        // because hostActivity is needed to inflate the titles.
        if (!isAdded()) return;
        // Clearing first makes a reload replace the titles instead of adding to them: 3 channels
        // followed by a reload that returns 2 leaves 2 titles.
        channelsLayout.removeAllViews();
        for (ChannelBean channel : channels) {
            // Inflating against channelsLayout without attaching gives the title the parent's
            // layout params; addView then attaches it.
            TextView title = (TextView) LayoutInflater.from(hostActivity()).inflate(R.layout.home_channel_title, channelsLayout, false);
            title.setText(channel.getTitle());
            channelsLayout.addView(title);
        }
        tipView.setVisibility(View.GONE);
    }

    @Override
    public void showNetworkError() {
        showTip(R.string.home_channel_tips_no_net);
    }

    @Override
    public void showDataError() {
        showTip(R.string.home_channel_data_error);
    }

    @Override
    public void showEmpty() {
        showTip(R.string.home_channel_empty);
    }

    private void showTip(int textId) {
        // Applies the same guard as showChannels, so a late error does not touch a detached
        // fragment's views.
        if (!isAdded()) return;
        tipView.setText(textId);
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The tip stays hidden until the next answer either shows titles or shows the tip again.
        tipView.setVisibility(View.GONE);
        loadChannels();
    }

    @Override
    protected void onFragmentShow(boolean isFirstShow) {
        PageTracker.onPageShow("home");
    }

    @Override
    protected void onFragmentHide() {
        // The extra is the page that PageTracker recorded as shown before "home".
        PageTracker.onPageHide(appContext(), "home", ExtraIntents.getExtra("home"));
    }
}
