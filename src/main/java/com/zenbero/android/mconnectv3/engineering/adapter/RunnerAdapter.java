/*
 * Feeds a spinner with EngineeringRunnersDetails entries and shows each runner's full name. The
 * flag given to the constructor decides whether the last list entry is counted: when it is false,
 * getCount leaves that entry out, so the spinner only asks for positions 0 to size-2. getList
 * hands out the same list the adapter displays. Rows are inflated from platform spinner layouts
 * and reused through holders kept in each view's tag.
 */
package com.zenbero.android.mconnectv3.engineering.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.EngineeringRunnersDetails;

import java.util.List;

public class RunnerAdapter extends BaseAdapter {
    List<EngineeringRunnersDetails> mList;
    Context mContext;
    /**
     * Boxed flag set only by the constructor and unboxed in getCount and getDropDownView.
     */
    Boolean existAssignedTo;

    @Override
    public int getCount() {
        // Example: with 4 runners and the flag false the count is 3, so positions 0 to 2 are
        // shown; an empty list with the flag false gives -1.
        if(!existAssignedTo) {
            return mList.size() - 1;
        } else {
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly and is not bounded by getCount, so a caller can still fetch the
        // entry at size-1.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the same list instance the adapter displays, so changes made through it change what
     * the spinner shows.
     */
    public List<EngineeringRunnersDetails> getList() {
        return this.mList;
    }

    public RunnerAdapter(List<EngineeringRunnersDetails> list, Context context, boolean isAssignedTo) {
        this.mList = list;
        this.mContext = context;
        this.existAssignedTo = isAssignedTo;
    }

    private class ViewHolder {
        TextView tvTitle;
    }

    private class ViewHolderDropDown {
        CheckedTextView checkedTextView;
    }
    // This view is where it is stored after selection
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates a row only when none is recycled and caches its text view in the tag for later
        // calls.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            holder.tvTitle  = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(mList.get(position).getRunnerUserFullName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Both branches inflate and bind rows the same way; only the false branch also hides the
        // row at the last list index.
        if(existAssignedTo) {
            ViewHolderDropDown holder;
            if (convertView == null) {
                holder = new ViewHolderDropDown();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                holder.checkedTextView  = (CheckedTextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderDropDown) convertView.getTag();
            }

            holder.checkedTextView.setText(mList.get(position).getRunnerUserFullName());
        } else {
            ViewHolderDropDown holder;
            if (convertView == null) {
                holder = new ViewHolderDropDown();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                holder.checkedTextView  = (CheckedTextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderDropDown) convertView.getTag();
            }

            holder.checkedTextView.setText(mList.get(position).getRunnerUserFullName());
            // With 3 runners, index 2 is the one checked. Its text is still set, and INVISIBLE
            // keeps the row's space in the list while showing nothing.
            if(position == mList.size() - 1) {
                holder.checkedTextView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
}
