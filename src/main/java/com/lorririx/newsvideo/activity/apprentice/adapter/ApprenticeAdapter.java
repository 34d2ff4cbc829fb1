/*
 * Shows the apprentice ranking in a RecyclerView: a share header at position 0, one row per
 * apprentice after it, and an optional "load more" footer at the end. Adapter positions map to
 * list indexes as position − 1. The footer is counted only while footerState is 2. setDisciples
 * redraws just the header. setFooterState changes the item count, so it redraws everything. Footer
 * clicks are passed to itemClickListener.
 */
package com.lorririx.newsvideo.activity.apprentice.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.apprentice.repository.model.ApprenticeResponse.ApprenticeItem;

import java.util.List;

public final class ApprenticeAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final int TYPE_HEADER = 0;
  private final int TYPE_ITEM = 1;
  private final int TYPE_FOOTER = 2;

  public List<ApprenticeItem> apprentices;

  public ItemClickListener itemClickListener;

  private int discipleCount;
  private String inviteCode;

  private View.OnClickListener clickListener;

  /**
   * Number of extra slots beyond the apprentice list: 1 for the header alone, 2 for the header
   * plus the footer.
   */
  private int footerState = 1;
  /**
   * The footer starts hidden.
   */
  private int footerVisibility = View.GONE;

  public ApprenticeAdapter(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public final int getItemCount() {
    // With a null list only the header is shown. Example: 5 apprentices with the footer visible
    // gives 5 + 2 = 7 items: header at 0, rows at 1–5, footer at 6.
    return apprentices != null
        ? apprentices.size() + footerState
        : 1;
  }

  @Override
  public final int getItemViewType(int position) {
    int result;
    if (position == 0) {
      result = TYPE_HEADER;
    } else if ((position == getItemCount() - 1) && (footerState == 2)) {
      result = TYPE_FOOTER;
    } else {
      result = TYPE_ITEM;
    }
    return result;
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    if (viewType == TYPE_HEADER) {
      View v =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_info_share_holder,
              parent, false);
      viewHolder = new ShareViewHolder(v, clickListener);
    } else if (viewType == TYPE_ITEM) {
      View v =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apprentice, parent, false);
      viewHolder = new ApprenticeViewHolder(v);
    } else {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_click_load_more, parent, false);
      viewHolder = new FooterViewHolder(v);
    }
    return viewHolder;
  }

  public final void setDisciples(int count, String inviteCode) {
    this.discipleCount = count;
    this.inviteCode = inviteCode;
    notifyItemChanged(0);
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    try {
      if (holder instanceof ShareViewHolder) {
        ShareViewHolder viewHolder = (ShareViewHolder) holder;
        viewHolder.initData(this.discipleCount, this.inviteCode);
      } else if (holder instanceof ApprenticeViewHolder) {
        ApprenticeViewHolder viewHolder = (ApprenticeViewHolder) holder;
        // Subtracts 1 to skip the header, so adapter position 1 binds list index 0.
        viewHolder.setUserInfo(apprentices, position - 1);
      } else {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        footerViewHolder.footerView.setVisibility(footerVisibility);
      }
    } catch (Exception e) {
      // An exception while binding is printed, and the holder keeps whatever it showed before.
      e.printStackTrace();
    }
  }

  public final void setFooterState(int visibility) {
    // Any value other than VISIBLE, including INVISIBLE, removes the footer slot entirely.
    if (visibility == View.VISIBLE) {
      footerState = 2;
    } else {
      footerState = 1;
    }
    this.footerVisibility = visibility;
    // A full refresh is used because the item count itself changes.
    notifyDataSetChanged();
  }

  private final class FooterViewHolder extends RecyclerView.ViewHolder {

    View footerView;

    FooterViewHolder(View itemView) {
      super(itemView);
      footerView = itemView;
      // The whole footer view is the click target, and clicks are ignored while no listener is
      // set.
      footerView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (itemClickListener != null) {
            itemClickListener.onLoadMoreClick();
          }
        }
      });
    }
  }

  public interface ItemClickListener {
    void onLoadMoreClick();
  }
}
