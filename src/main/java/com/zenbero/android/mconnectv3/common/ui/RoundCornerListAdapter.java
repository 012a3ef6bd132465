package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of T whose rows are inflated from one layout. Subclasses bind a row in
 * onBindView; beforeBindView runs just before it (e.g. to cache child views in the row's tag).
 */
public abstract class RoundCornerListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;
	protected int mLayoutRes;

	public RoundCornerListAdapter(Context context, List<T> list, int layoutRes) {
		this.mContext = context;
		this.mList = list;
		this.mLayoutRes = layoutRes;
	}

	public List<T> getItemList() {
		return mList;
	}

	public void setItemList(List<T> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = newView(mContext, position, parent);
		}
		T item = getItem(position);
		beforeBindView(view, mContext, position, item);
		onBindView(view, mContext, position, item);
		return view;
	}

	public View newView(Context context, int position, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(mLayoutRes, parent, false);
	}

	public void beforeBindView(View view, Context context, int position, T item) {
	}

	public abstract void onBindView(View view, Context context, int position, T item);
}
