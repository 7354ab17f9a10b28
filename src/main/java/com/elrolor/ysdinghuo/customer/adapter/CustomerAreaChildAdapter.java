/*
 * Feeds an ExpandableListView: the top-level CustomerAreaBean items are the groups, and each
 * group's getChildren list supplies its children. Group and child ids are plain positions. Views
 * are reused from convertView, so each bind resets both the text and the click listener. Taps go
 * to a single OnItemClickListener: onItemGroupClick receives the group index when the name is
 * tapped, and onItemClick receives both indices when a child row is tapped.
 */
package com.elrolor.ysdinghuo.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elrolor.ysdhlibrary.provider.customer.bean.CustomerAreaBean;
import com.elrolor.ysdinghuo.R;

import java.util.Collections;
import java.util.List;

/**
 * 两级区域：点区域名选这个区域，点行的其余部分展开下级区域，点下级区域选它
 */
public class CustomerAreaChildAdapter extends BaseExpandableListAdapter {

    public interface OnItemClickListener {
        void onItemClick(int groupPosition, int childPosition);

        void onItemGroupClick(int position);
    }

    /**
     * The caller's list, held as given rather than copied. If the caller changes it, the list only
     * redraws after the adapter is notified.
     */
    private final List<CustomerAreaBean> areas;
    private final Activity activity;
    private OnItemClickListener onItemClickListener;

    public CustomerAreaChildAdapter(List<CustomerAreaBean> areas, Activity activity) {
        this.areas = areas;
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Treats a null children list as empty, so counts, the expand marker and child lookups all
     * work for areas without sub-areas.
     */
    private List<CustomerAreaBean> children(int groupPosition) {
        List<CustomerAreaBean> children = areas.get(groupPosition).getChildren();
        return children == null ? Collections.<CustomerAreaBean>emptyList() : children;
    }

    @Override
    public int getGroupCount() {
        return areas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return areas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    /**
     * Ids are positions. Because hasStableIds is false, the list does not rely on them staying the
     * same across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_customer_area_group, parent, false);
        TextView name = view.findViewById(R.id.tv_content);
        name.setText(areas.get(groupPosition).getName());
        // Only the name view gets a listener, so taps on the name are consumed here.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemGroupClick(groupPosition);
                }
            }
        });
        // INVISIBLE rather than GONE keeps the marker's space, so names line up whether or not a
        // group has children. A group whose children list is null counts 0 and hides the marker.
        view.findViewById(R.id.tv_expand).setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_customer_area_child, parent, false);
        ((TextView) view.findViewById(R.id.tv_content)).setText(children(groupPosition).get(childPosition).getName());
        // The listener is set again on every bind; otherwise a reused view would report the
        // positions it was first bound with.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(groupPosition, childPosition);
                }
            }
        });
        return view;
    }

    /**
     * Returning true makes every child row selectable in the list.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
