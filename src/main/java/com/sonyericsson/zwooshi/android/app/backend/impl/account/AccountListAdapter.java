/*
 * Feeds a list of account choices into a ListView, where each entry is a Map read by its
 * "activityCode", "label", "description", "packageName" and "iconId" keys. An activityCode of -1
 * draws a section headline and -2 draws a single-line description, and both rows are disabled. Any
 * other code draws a two-line row with an optional icon from another package. Each built view is
 * tagged 1, 2 or 3 by kind, so a recycled view is reused only for the same kind and is rebuilt
 * otherwise.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.support.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ArrayAdapter (with two text lines) for Accounts.
 */
final class AccountListAdapter extends ArrayAdapter {
    /**
     * Used as the Context for inflating layouts, building separator TextViews and reaching the
     * PackageManager for icons.
     */
    private AccountLoginActivity activity;
    /**
     * Holds the same list handed to the superclass, so get(position) here and the superclass's
     * positions refer to the same entries.
     */
    private List items = new ArrayList();

    /**
     * Creates an instance of this class.
     * @param activity The owner activity.
     * @param context The context.
     * @param items The zwooshi items to insert to this ArrayAdapter.
     */
    public AccountListAdapter(final AccountLoginActivity activity, final Context context,
            final List items) {
        super(context, R.layout.list_item_icon_two_rows, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public boolean isEnabled(final int position) {
        // A null entry falls through to the superclass result; headline and description entries
        // are never clickable.
        Map item = (Map)items.get(position);

        return (item != null && (((Integer)item.get("activityCode")).intValue() == -1
                || ((Integer)item.get("activityCode")).intValue() == -2))
                ? false : super.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must return false because headline and description rows are disabled, which makes the
        // ListView ask isEnabled for each position.
        return false;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        Map item = (Map)items.get(position);

        if (item != null) {
            if (((Integer)item.get("activityCode")).intValue() == -1) {

                // headline
                TextView mItemLabelTextView;
                // A recycled view is reused only if its tag is 1; an item row (tag 2) offered here
                // is replaced by a fresh separator TextView.
                if (view == null || ((Integer)view.getTag()).intValue() != 1) {
                    mItemLabelTextView = new TextView(activity, null,
                        android.R.attr.listSeparatorTextViewStyle);
                    mItemLabelTextView.setClickable(false);
                    mItemLabelTextView.setTag(Integer.valueOf(1));
                    view = mItemLabelTextView;
                } else {
                    mItemLabelTextView = (TextView)view;
                }
                mItemLabelTextView.setText((String)item.get("label"));
            } else if (((Integer)item.get("activityCode")).intValue() == -2) {

                // description
                if (view == null || ((Integer)view.getTag()).intValue() != 3) {
                    LayoutInflater vi = (LayoutInflater)activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Reuses the two-row layout but shows only text1; text2 is not touched on this
                    // path.
                    view = vi.inflate(R.layout.list_item_icon_two_rows, null);
                    view.setTag(Integer.valueOf(3));
                }
                TextView textView1 = (TextView)view.findViewById(R.id.text1);
                textView1.setText((String)item.get("label"));
                RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.icon_layout);
                // Hides the icon area so only the label shows.
                layout.setVisibility(View.GONE);
            } else {

                // item
                if (view == null || ((Integer)view.getTag()).intValue() != 2) {
                    LayoutInflater vi = (LayoutInflater)activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.list_item_icon_two_rows, null);
                    view.setTag(Integer.valueOf(2));
                }
                TextView textView1 = (TextView)view.findViewById(R.id.text1);
                TextView textView2 = (TextView)view.findViewById(R.id.text2);
                ImageView iconView = (ImageView)view.findViewById(R.id.provider_icon);
                RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.icon_layout);

                String labelText = (String)item.get("label");
                String descriptionText = (String)item.get("description");
                String packageName = (String)item.get("packageName");
                Integer iconId = (Integer)item.get("iconId");

                if (textView1 != null && labelText != null) {
                    textView1.setText(labelText);
                }
                // Hidden and shown explicitly each time, because a recycled row may still show an
                // older row's description.
                if (descriptionText == null) {
                    textView2.setVisibility(View.GONE);
                }
                if (textView2 != null && descriptionText != null) {
                    textView2.setVisibility(View.VISIBLE);
                    textView2.setText(descriptionText);
                }
                // The icon shows only when both a package name and an icon id are present and the
                // drawable resolves. For example, an entry with label "Mail" and no packageName
                // ends with text1 set and the icon area GONE.
                if (packageName != null && iconId != null) {
                    layout.setVisibility(View.VISIBLE);
                    Drawable drawable = activity.getPackageManager()
                            .getDrawable(packageName, iconId, null);
                    if (drawable != null) {
                        iconView.setImageDrawable(drawable);
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                } else {
                    layout.setVisibility(View.GONE);
                }
            }
        }

        // Only inflated rows are ViewGroups; the plain headline TextView skips the right-to-left
        // pass.
        if (view instanceof ViewGroup) {
            ThemeUtils.applyRtlRecursive((ViewGroup)view);
        }
        return view;
    }
}
