/*
 * Binds a topic detail list in which each row is one TopicDetailItem, and the item's type picks
 * one of six layouts: image, main text, like count, comment, auction status or reward block.
 * getItemViewType passes that type to the ListView, so a recycled view always comes back with the
 * same layout, and each branch of getView can cast the view tag to its own holder. The adapter
 * shares three pieces of state across rows: the item list, the hosting activity and the tag list
 * stored by setTagList. The activity supplies images, strings and analytics and starts other
 * screens. The tag list is drawn only over the image at position 1. Clicks lead to the CopyPop
 * popup, the rewarder list screen or the give-reward screen.
 */
package com.dallara.adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.GiveRewardActivity;
import com.dallara.activity.RewardManActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.ShareTag;
import com.dallara.entity.TopicDetailItem;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LoginChecker;
import com.dallara.widget.TagFrameLayout;
import com.dallara.widget.pop.CopyPop;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailAdapter extends MyBaseAdapter {
    private ArrayList<TopicDetailItem> mList;
    private LayoutInflater mInflater;
    private BaseActivity mActivity;

    @Override
    public int getViewTypeCount() {
        // The list view keeps one recycle pool per view type, so every value getItemViewType
        // returns must lie between 0 and 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the item's own type ties recycling to layout: a convertView passed to getView
        // was built for the same type, which is why the holder casts in each case hold.
        return mList.get(position).getType();
    }

    //type:0 图片 1 主内容 2点赞列表  3评论 4拍卖状态 5打赏状态

    public TopicDetailAdapter(ArrayList<TopicDetailItem> list, BaseActivity activity) {

        // The list is kept by reference, so later edits the caller makes to it appear the next
        // time rows are rebound.
        this.mList = list;
        this.mInflater = LayoutInflater.from(activity);
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so an id does not follow its item if the list is reordered.
        return position;
    }

    /**
     * Tags for the image row at position 1. The field is null until setTagList is called, and it
     * is read at bind time.
     */
    private List<ShareTag> mTagList;

    public void setTagList(List<ShareTag> list) {
        // Only stores the reference; the new tags appear the next time getView binds position 1.
        mTagList = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageHolder imageHolder;
        final TextHolder holder;
        FavorHolder favorHolder;
        CommentHolder commentHolder;
        LinkHolder linkHolder;
        RewardHolder rewardHolder;

        // Final because the click listeners created below read it after getView has returned.
        final TopicDetailItem item = mList.get(position);


        // A type matching none of the six constants falls through every case, and convertView is
        // returned unchanged.
        switch (item.getType()) {

            case TopicDetailItem.IMAGE:

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.topic_detail_image_item, parent, false);
                    imageHolder = new ImageHolder();
                    imageHolder.iv = (ImageView) convertView.findViewById(R.id.iv_content);
                    imageHolder.fl_tag = (TagFrameLayout) convertView.findViewById(R.id.fl_tag);
                    convertView.setTag(imageHolder);
                } else {
                    imageHolder = (ImageHolder) convertView.getTag();
                }
                // The content is cast to String, so an IMAGE item must hold a String as its
                // content.
                Glide.with(mActivity).load((String) item.getContent()).centerCrop().placeholder(R.drawable.
                        default_topic).into(imageHolder.iv);
                // Only position 1 gets the tag overlay. Every other image row clears it with null,
                // because a recycled view may still carry the tags from position 1.
                if (position == 1) {
                    imageHolder.fl_tag.setTagList(mTagList);
                    imageHolder.fl_tag.setActivity(mActivity);
                    // This runs on every bind of that row, so the animation follows the current
                    // isLowMemory value each time the row is redrawn.
                    if (isLowMemory) {
                        imageHolder.fl_tag.stopAnim();
                    } else {
                        imageHolder.fl_tag.startAnim();
                    }
                } else {
                    imageHolder.fl_tag.setTagList(null);
                }
                break;

            case TopicDetailItem.TEXT:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.topic_detail_text_item, parent, false);
                    holder = new TextHolder();
                    holder.tv_main = (TextView) convertView.findViewById(R.id.tv_main_content);
                    convertView.setTag(holder);
                } else {
                    holder = (TextHolder) convertView.getTag();
                }
                holder.tv_main.setText(item.getContent());
                // The listener is replaced on every bind. Returning true consumes the long press,
                // so only the CopyPop dropdown under the text reacts to it.
                holder.tv_main.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new CopyPop(mActivity, holder.tv_main).showAsDropDown(holder.tv_main);
                        return true;
                    }
                });
                break;

            case TopicDetailItem.FAVOR:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.topic_detail_favor_item, parent, false);
                    favorHolder = new FavorHolder();
                    favorHolder.tv_favor = (TextView) convertView.findViewById(R.id.tv_favor_people);
                    convertView.setTag(favorHolder);
                } else {
                    favorHolder = (FavorHolder) convertView.getTag();
                }
                // The item's content fills the single argument of the praise_count format string.
                favorHolder.tv_favor.setText(mActivity.getString(R.string.praise_count, item.getContent()));
                break;

            case TopicDetailItem.COMMENT:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.topic_detail_comment_item, parent, false);
                    commentHolder = new CommentHolder();
                    commentHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                    commentHolder.tv_valid_price = (TextView) convertView.findViewById(R.id.tv_valid_price);
                    convertView.setTag(commentHolder);
                } else {
                    commentHolder = (CommentHolder) convertView.getTag();
                }
                commentHolder.tv_comment.setText(item.getContent());
                // INVISIBLE keeps the marker's space, so the row keeps the same layout whether or
                // not the marker shows.
                if (item.isValidPrice()) {
                    commentHolder.tv_valid_price.setVisibility(View.VISIBLE);
                } else {
                    commentHolder.tv_valid_price.setVisibility(View.INVISIBLE);
                }
                break;

            case TopicDetailItem.LINK:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.topic_detail_auction, parent, false);
                    linkHolder = new LinkHolder();
                    linkHolder.ivAuctionStatus = (ImageView) convertView.findViewById(R.id.iv_auction_status);
                    linkHolder.tvAuctionStatus = (TextView) convertView.findViewById(R.id.tv_auction_status);
                    linkHolder.tvAuctionTip = (TextView) convertView.findViewById(R.id.tv_auction_tip);
                    linkHolder.ivAuctionArrow = (ImageView) convertView.findViewById(R.id.iv_auction_arrow);
                    convertView.setTag(linkHolder);
                } else {
                    linkHolder = (LinkHolder) convertView.getTag();
                }
                // Both branches set all four views, so a recycled auction row never keeps the
                // other state. The arrow shows only while the auction runs, and a finished auction
                // puts getMaxPrice into the tip text.
                if (item.isAuctionOn()) {
                    linkHolder.ivAuctionStatus.setImageResource(R.drawable.auction);
                    linkHolder.tvAuctionStatus.setText("拍卖进行中");
                    linkHolder.tvAuctionTip.setText("想要竞拍的买家，请购买保证金");
                    linkHolder.ivAuctionArrow.setVisibility(View.VISIBLE);
                } else {
                    linkHolder.ivAuctionStatus.setImageResource(R.drawable.auctioned);
                    linkHolder.tvAuctionStatus.setText("拍卖已完成");
                    linkHolder.tvAuctionTip.setText("本期拍卖已结束，竞拍价为" + item.getMaxPrice() + "元！");
                    linkHolder.ivAuctionArrow.setVisibility(View.GONE);
                }
                break;

            case TopicDetailItem.REWARD:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.topic_detail_reward_item, parent, false);
                    rewardHolder = new RewardHolder();
                    rewardHolder.iv_give_reward = (ImageView) convertView.findViewById(R.id.iv_give_reward);
                    rewardHolder.tv_reward_count = (TextView) convertView.findViewById(R.id.tv_reward_count);
                    rewardHolder.gv_reward_man = (GridView) convertView.findViewById(R.id.gv_reward_man);
                    rewardHolder.iv_ellipsize = (ImageView) convertView.findViewById(R.id.iv_ellipsize);
                    convertView.setTag(rewardHolder);
                } else {
                    rewardHolder = (RewardHolder) convertView.getTag();
                }
                // A null or empty reward list hides the grid, the count and the ellipsis together.
                if (item.getRewardList() != null && !item.getRewardList().isEmpty()) {
                    rewardHolder.gv_reward_man.setVisibility(View.VISIBLE);
                    rewardHolder.tv_reward_count.setVisibility(View.VISIBLE);
                    // The ellipsis shows only past eight rewarders: a list of 8 hides it, a list
                    // of 9 shows it.
                    if (item.getRewardList().size() <= 8) {
                        rewardHolder.iv_ellipsize.setVisibility(View.GONE);
                    } else {
                        rewardHolder.iv_ellipsize.setVisibility(View.VISIBLE);
                    }
                    rewardHolder.tv_reward_count.setText(mActivity.getString(R.string.accept_reward_count, item.getContent()));
                    // A new grid adapter is built on every bind, so the grid always shows this
                    // item's own list.
                    FewRewardManAdapter adapter = new FewRewardManAdapter(item.getRewardList(), mActivity);
                    rewardHolder.gv_reward_man.setAdapter(adapter);
                    // Any grid cell opens the full rewarder list for the share, and the clicked
                    // cell's position is not used.
                    rewardHolder.gv_reward_man.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            MobclickAgent.onEvent(mActivity, "circle_detail_reward_man");
                            Intent intent = new Intent(mActivity, RewardManActivity.class);
                            intent.putExtra("shareId", item.getShareId());
                            mActivity.startActivity(intent);
                        }
                    });
                } else {
                    rewardHolder.gv_reward_man.setVisibility(View.GONE);
                    rewardHolder.tv_reward_count.setVisibility(View.GONE);
                    rewardHolder.iv_ellipsize.setVisibility(View.GONE);
                }
                // Bound outside the list check, so the button reacts whether or not anyone has
                // rewarded yet.
                rewardHolder.iv_give_reward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mActivity, "circle_detail_reward");
                        // Nothing further happens when the login check fails.
                        if (LoginChecker.loginCheck(mActivity)) {
                            // The click has three outcomes. On one's own share it shows a toast. A
                            // getHasReward of 0 opens the reward screen with the receiver's id,
                            // phone and share id. Any other value shows the already-rewarded
                            // toast.
                            if (PrefersConfig.getInstance().getAccountId().equals(item.getUserId())) {
                                mActivity.showToast("不能打赏自己");
                            } else if (item.getHasReward() == 0) {
                                Intent intent = new Intent(mActivity, GiveRewardActivity.class);
                                intent.putExtra("targetUserId", item.getUserId());
                                intent.putExtra("targetUserTel", item.getUserTel());
                                intent.putExtra("shareId", item.getShareId());
                                mActivity.startActivity(intent);
                            } else {
                                showAlreadyRewardToast();
                            }
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    private void showAlreadyRewardToast() {
        // Uses a custom view instead of Toast.makeText, centred on screen. The layout is inflated
        // with no parent, so the layout parameters on its root are not applied.
        Toast toast = new Toast(mActivity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(mInflater.inflate(R.layout.already_reward, null));
        toast.show();
    }

    /**
     * Each holder caches its layout's views in the view tag, so findViewById runs only when a row
     * is first inflated.
     */
    static class ImageHolder {
        ImageView iv;
        TagFrameLayout fl_tag;
    }

    static class TextHolder {
        TextView tv_main;
    }

    static class FavorHolder {
        TextView tv_favor;
    }

    static class CommentHolder {
        TextView tv_valid_price;
        TextView tv_comment;
    }

    static class LinkHolder {
        ImageView ivAuctionStatus;
        TextView tvAuctionStatus;
        TextView tvAuctionTip;
        ImageView ivAuctionArrow;
    }

    static class RewardHolder {
        ImageView iv_give_reward;
        TextView tv_reward_count;
        GridView gv_reward_man;
        ImageView iv_ellipsize;
    }
}
