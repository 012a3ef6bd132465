/*
 * Wraps an AutoCompleteTextView and two image buttons, inflated from one layout, into a combo box
 * whose suggestions come from setSuggestionSource. Taps on either button, a picked suggestion and
 * an editor action are all forwarded to one OnItemComboboxClickListener, which must be set before
 * the user interacts. Each button sets isShowDropDown, so the next setSuggestionSource call,
 * usually made by the listener once data is loaded, opens the list; that call then clears the
 * flag. A suggestion list of exactly one item is handled apart: the item is filled in and no
 * drop-down is shown.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbero.android.mconnectv3.R;

public class ComboBox extends RelativeLayout {
	public AutoCompleteTextView _text;
	private ImageButton _button;
	private ImageButton _search;
	Context mContext;
	OnItemComboboxClickListener mOnItemClickListener;
	/**
	 * Set by either button, then read and reset in the runnable posted by setSuggestionSource, so
	 * a data refresh opens the list only when a button asked for it.
	 */
	boolean isShowDropDown;

	// ====================================================================================================
	// ===== ATTRIBUTES ===================================================================================
	// ====================================================================================================
	ArrayAdapter<String> adapter;
	/**
	 * Adapter behind the suggestions; it is null until setSuggestionSource runs, and the button
	 * handlers and showDropdown read its count, so that method must be called first.
	 */
	ArrayAdapter<String> array;

	public ComboBox(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		View item = inflate(getContext(), R.layout.combobox_item, this);

		_text = (AutoCompleteTextView) item.findViewById(R.id.text);
		_text.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position is the row index within the filtered drop-down list.
				mOnItemClickListener.selectedItem(ComboBox.this, position);
			}
		});

		_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the text view still run its default handling of the search
				// action.
				mOnItemClickListener.beginEdit(ComboBox.this);
				return false;
			}
		});

		_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		_search = (ImageButton) item.findViewById(R.id.search);
		_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowDropDown = true;
				// The listener is called before the count check, so if it replaces the suggestions
				// synchronously, the check below sees the new adapter.
				mOnItemClickListener.searchButton(ComboBox.this);
				// With one suggestion the drop-down is skipped and the text cursor moves to the
				// start instead.
				if (array.getCount() == 1) {
					_text.setSelection(0);
				} else
					_text.showDropDown();
			}
		});

		_button = (ImageButton) item.findViewById(R.id.dropdownbtn);
		_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowDropDown = true;
				mOnItemClickListener.clickDropdown(ComboBox.this);
				if (array.getCount() == 1) {
					_text.setSelection(0);
				} else
					_text.showDropDown();
			}
		});
	}

	public void setSuggestionSource(final String[] data) {
		array = new ArrayAdapter<String>(mContext, R.layout.combobox_list_item, data);
		_text.setAdapter(array);
		array.notifyDataSetChanged();

		// Posted so it runs on the UI thread after the adapter swap. For example, one entry is
		// filled in and the list closed, while three entries open the list only if a button set
		// isShowDropDown.
		_text.post(new Runnable() {
			@Override
			public void run() {
				if (data.length == 1) {
					_text.setSelection(0);
					// dismissDropDown follows setText, because on an AutoCompleteTextView setText
					// can start filtering and show the list.
					_text.setText(data[0]);
					_text.dismissDropDown();
				} else if (isShowDropDown) {
					_text.requestFocus();
					_text.showDropDown();
				}
				isShowDropDown = false;
			}
		});
	}

	public void setSelection(int selection) {
		_text.post(new Runnable() {
			@Override
			public void run() {
				_text.setSelection(selection);
			}
		});
	}

	public String getText() {
		return _text.getText().toString();
	}

	public void setText(String text) {
		_text.setText(text);
	}

	public void setError(String error) {
		_text.setError(error);
	}

	public void setHint(String hint) {
		_text.setHint(hint);
	}

	/**
	 * Replaces the internal listener set in init, so the OnItemComboboxClickListener stops getting
	 * selectedItem calls.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		_text.setOnItemClickListener(listener);
	}

	public void setOnItemComboboxClickListener(OnItemComboboxClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public void showDropdown() {
		_text.post(new Runnable() {

			@Override
			public void run() {
				_text.requestFocus();

				if (array.getCount() == 1) {
					_text.setSelection(0);
				} else {
					_text.showDropDown();
				}
			}
		});
	}

	public void showToast(String mess) {
		Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
	}

	public void focus() {
		_text.requestFocus();
	}

	public void setSelectedIndex(int pos) {
		// Highlights a row in the open drop-down list, unlike setSelection, which moves the text
		// cursor.
		_text.setListSelection(pos);
	}

	public interface OnItemComboboxClickListener {
		public void searchButton(ComboBox combobox);

		public void clickDropdown(ComboBox combobox);

		public void selectedItem(ComboBox combobox, int position);

		public void beginEdit(ComboBox combobox);
	}
}
