package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items: each row is inflated from one layout (newView) and filled
 * by the subclass (onBindView), after an optional beforeBindView hook.
 */
public abstract class RoundCornerListAdapter<T> extends BaseAdapter {

	protected List<T> mList;
	private final Context context;
	private final int layoutRes;

	public RoundCornerListAdapter(Context context, List<T> list, int layoutRes) {
		this.context = context;
		this.mList = list;
		this.layoutRes = layoutRes;
	}

	public abstract void onBindView(View view, Context context, int position, T item);

	public void beforeBindView(View view, Context context, int position, T item) {
	}

	public View newView(Context context, int position, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(layoutRes, parent, false);
	}

	public List<T> getItemList() {
		return mList;
	}

	public void setItemList(List<T> list) {
		mList = list;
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
		View view = convertView != null ? convertView : newView(context, position, parent);
		T item = getItem(position);
		beforeBindView(view, context, position, item);
		onBindView(view, context, position, item);
		return view;
	}
}
