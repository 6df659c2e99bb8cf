/*
 * Backs a ListView of invited friends with its own copy of the list. setData replaces that copy,
 * setEmpty switches to one placeholder row, and both refresh the list. The two calls are
 * independent: while empty is true the stored friends are kept but not shown. getView reuses rows
 * through a tagged holder and toggles between the user part and the empty text of the same layout.
 */
package com.welrovex.jdxksuper.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.net.data.GetBookShareData;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends who joined through my invitation (avatar and nickname). When there are none
 * (setEmpty(true)) the list shows a single row saying so.
 */
public class BindUserAdapter extends BaseAdapter {

    /**
     * The adapter's own list, so changes to the caller's list show only after the next setData.
     */
    private final List<GetBookShareData.GetBookShareResponse.BindUser> users = new ArrayList<>();
    /**
     * While true, getCount is 1 and getItem returns null whatever users holds.
     */
    private boolean empty;

    /**
     * Replaces the friends shown; null shows none.
     */
    public void setData(List<GetBookShareData.GetBookShareResponse.BindUser> users) {
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
        notifyDataSetChanged();
    }

    /**
     * Whether to show the "no friends yet" row instead of friends.
     */
    public void setEmpty(boolean empty) {
        this.empty = empty;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return empty ? 1 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return empty ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when setData reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_bind_user, null);
            holder = new UserHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }
        // Both visibilities are set on each bind, since a recycled row may have shown the other
        // state.
        if (empty) {
            holder.userLayout.setVisibility(View.GONE);
            holder.emptyText.setVisibility(View.VISIBLE);
        } else {
            holder.userLayout.setVisibility(View.VISIBLE);
            holder.emptyText.setVisibility(View.GONE);
            GetBookShareData.GetBookShareResponse.BindUser user = users.get(position);
            holder.nickText.setText(user.nick);
            // Glide loads the avatar into this row's image, centre-cropped, using the list's
            // context.
            Glide.with(parent.getContext()).load(user.avatar).centerCrop().into(holder.avatarImage);
        }
        return convertView;
    }

    private static class UserHolder {
        final View userLayout;
        final ImageView avatarImage;
        final TextView nickText;
        final TextView emptyText;

        UserHolder(View root) {
            userLayout = root.findViewById(R.id.ibu_ll_user);
            avatarImage = (ImageView) root.findViewById(R.id.ibu_iv_avatar);
            nickText = (TextView) root.findViewById(R.id.ibu_tv_nick);
            emptyText = (TextView) root.findViewById(R.id.ibu_tv_empty);
        }
    }
}
