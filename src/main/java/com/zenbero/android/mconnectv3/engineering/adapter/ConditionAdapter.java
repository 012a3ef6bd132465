/*
 * Supplies a spinner with PMCondition entries and shows each condition's name both in the closed
 * spinner and in its drop-down list. The count, item lookup and both view methods all read the
 * list reference given to the constructor. Each row is inflated once from a platform spinner
 * layout, and its text view is then reused through a holder kept in the view's tag.
 */
package com.zenbero.android.mconnectv3.engineering.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.PMCondition;

import java.util.List;

public class ConditionAdapter extends BaseAdapter {

    List<PMCondition> mList;
    Context mContext;

    @Override
    public int getCount()  {return mList.size();}

    @Override
    public Object getItem(int i)  { return mList.get(i);}

    @Override
    public long getItemId(int i) {return i;}

    public ConditionAdapter(List<PMCondition> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    private class ViewHolder {
        TextView tvTitle;
    }

    private class ViewHolderDropDown {
        CheckedTextView checkedTextView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so a row is inflated and its text view is
        // looked up once and cached in the tag; later calls skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(android.R.layout.simple_spinner_item, viewGroup, false);
            holder.tvTitle  = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            // A recycled row was built by this method, so its tag holds a ViewHolder.
            holder = (ViewHolder) view.getTag();
        }


        holder.tvTitle.setText(mList.get(i).getConditionName());

        return view;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        ViewHolderDropDown holder;
        if (view == null) {
            holder = new ViewHolderDropDown();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Drop-down rows use the checked-text layout so the open list can mark the selected
            // entry, and they keep their own holder type.
            view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false);
            holder.checkedTextView  = (CheckedTextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            holder = (ViewHolderDropDown) view.getTag();
        }

        holder.checkedTextView.setText(mList.get(i).getConditionName());
        return view;
    }
}
