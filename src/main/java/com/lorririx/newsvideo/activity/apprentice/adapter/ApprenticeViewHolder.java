/*
 * Binds one ranking row: the rank number and its styling, an avatar loaded through Glide, the user
 * name and the contribution text. Views are looked up once in the constructor. setUserInfo takes
 * the whole list plus the zero-based index that the adapter computes.
 */
package com.lorririx.newsvideo.activity.apprentice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.apprentice.repository.model.ApprenticeResponse.ApprenticeItem;

import java.util.List;

public final class ApprenticeViewHolder extends RecyclerView.ViewHolder {

  Context context;
  TextView rankView;
  ImageView headerImage;
  TextView userNameView;
  TextView contributionView;

  public ApprenticeViewHolder(View itemView) {
    super(itemView);
    context = itemView.getContext();
    rankView = (TextView) itemView.findViewById(R.id.ranking);
    headerImage = (ImageView) itemView.findViewById(R.id.header);
    userNameView = (TextView) itemView.findViewById(R.id.userName);
    contributionView = (TextView) itemView.findViewById(R.id.contribution);
  }

  public final void setUserInfo(List<ApprenticeItem> data, int position) {
    // Indexes 0–2 get white text on their own background shapes. Every later rank gets black text.
    if (position < 3) {
      rankView.setTextColor(context.getResources().getColor(R.color.colorWhite));
    } else {
      rankView.setTextColor(context.getResources().getColor(R.color.colorBlack));
    }
    switch (position) {
      case 0:
        rankView.setBackgroundResource(R.drawable.shape_apprentice_no1);
        break;
      case 1:
        rankView.setBackgroundResource(R.drawable.shape_apprentice_no2);
        break;
      case 2:
        rankView.setBackgroundResource(R.drawable.shape_apprentice_no3);
        break;
      default:
        // Clearing the background matters because holders are recycled: a holder that last showed
        // rank 1 would otherwise keep that shape.
        rankView.setBackgroundResource(0);
        break;
    }
    ApprenticeItem item = data.get(position);
    Glide.with(context).load(item.userImg).into(headerImage);
    // The rank shown is the index plus one, so index 0 displays "1".
    rankView.setText(String.valueOf(position + 1));
    userNameView.setText(item.username);
    contributionView.setText(item.devoteGolds);
  }
}
