/*
 * Binds the header row of the ranking list. The constructor wires the copy, share and
 * no-apprentice views to the adapter's listener. It also loads a banner from the preference
 * "global_inviteBanner", using a placeholder while it loads. initData fills in the invite code and
 * the apprentice count, and shows the no-apprentice view only when the count is zero.
 */
package com.lorririx.newsvideo.activity.apprentice.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.R;

public final class ShareViewHolder extends RecyclerView.ViewHolder {

  private ImageView bannerImage;
  private Button shareButton;

  TextView codeText;
  TextView discipleCountView;
  TextView noApprenticeView;
  String inviteCode;

  public ShareViewHolder(View itemView, View.OnClickListener listener) {
    super(itemView);
    TextView copyCode = (TextView) itemView.findViewById(R.id.copy_code);
    codeText = (TextView) itemView.findViewById(R.id.code_text);
    noApprenticeView = (TextView) itemView.findViewById(R.id.noApprentice);
    shareButton = (Button) itemView.findViewById(R.id.share_btn);
    discipleCountView = (TextView) itemView.findViewById(R.id.tuDiNum);
    bannerImage = (ImageView) itemView.findViewById(R.id.mShouTuBanner);
    // One listener serves all three views, so it has to tell them apart by the clicked view.
    copyCode.setOnClickListener(listener);
    shareButton.setOnClickListener(listener);
    noApprenticeView.setOnClickListener(listener);
    String banner =
        AppPreferences.getInstance(itemView.getContext()).getString("global_inviteBanner");
    // If the preference is empty, no load is started and the layout's own banner image stays.
    if (!TextUtils.isEmpty(banner)) {
      Glide.with(itemView.getContext())
          .load(banner)
          .placeholder(R.drawable.shoutu_banner)
          .into(bannerImage);
    }
  }

  public final void initData(int tudiCount, String code) {

    inviteCode = code;
    codeText.setText(inviteCode);
    // Example: a count of 3 gives the label "我的徒弟(3)".
    discipleCountView.setText("我的徒弟(" + tudiCount + ")");
    //无徒弟
    if (tudiCount == 0) {
      noApprenticeView.setVisibility(View.VISIBLE);
    } else {
      noApprenticeView.setVisibility(View.GONE);
    }
  }
}
