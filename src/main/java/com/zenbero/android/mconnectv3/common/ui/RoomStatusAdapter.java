/*
 * A list adapter that shows each RoomStatus name in a row and marks the selected one with a dark
 * gray background. A click records the item as selected. It then swaps the backgrounds directly on
 * the row views, without notifying the list. The field previous remembers the last row view that
 * was highlighted, so that the next click can clear it.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.main.RoomStatusActivity.RoomStatus;

import java.util.List;

public class RoomStatusAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private final List<RoomStatus> tags;
	private RoomStatus selected;
	/**
	 * This is the row view last highlighted by a click. Because rows are recycled, it may by now
	 * be showing a different item.
	 */
	protected View previous;

	public RoomStatusAdapter(Context context, List<RoomStatus> tags) {
		super();
		this.context = context;
		this.tags = tags;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RoomStatus tag = (RoomStatus) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.room_status_item, parent,
					false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tv_item_text);
		textView.setText(tag.name);
		
		// This check depends on how RoomStatus defines equals. It re-applies the highlight when a
		// row is recycled or rebuilt.
		if(getSelected() != null && getSelected().equals(tag)){
			convertView.setBackgroundResource(R.drawable.dark_gray);
		}else{
			convertView.setBackgroundResource(R.drawable.light_white);
		}
		
		// A final copy is kept so that the click handler changes this exact row view.
		final View itemView = convertView;
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected = tag;
				// Only the previously clicked row is cleared. A row highlighted from getView
				// without a click is not tracked here.
				if(previous != null){
					previous.setBackgroundResource(R.drawable.light_white);
				}
				itemView.setBackgroundResource(R.drawable.dark_gray);
				previous = itemView;
			}
		});
		
		return convertView;
	}

	public RoomStatus getSelected() {
		return selected;
	}

}
