/*
 * Shows the minibar options allowed by the stored minibar type and opens the matching screen when
 * one is tapped. onCreate sets the title, builds the entry list with prepareData, and hands that
 * same list to the adapter and to the click listener. A tap compares the entry's text with the two
 * minibar strings and starts TotalMinbarActivity or ItemizedMinbarActivity for a result. The back
 * key returns RESULT_OK to the caller.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class MinibarActivity extends BaseActivity {
    /* constants */
    private static final int REQ_CODE_SEARCH_ITEMS = 2;
    
    private ListView minibarLv;
    private HomeTopBar homeTopBar;

    /**
     * Filled only by prepareData, which must run before the adapter is built or any item is
     * clicked.
     */
    private List<String> minibarList = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        /* set content view */
        setContentView(R.layout.minbar);

        homeTopBar = (HomeTopBar) findViewById(R.id.top_bar);
        homeTopBar.getTitleTv().setText(R.string.minibar);
               
        prepareData();
       
        minibarLv = (ListView) findViewById(R.id.minbar_listview);
        minibarLv.setSelector(R.drawable.spacebar);
        minibarLv.setClickable(true);
        minibarLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String currSelectedItem = minibarList.get(position);

				Intent intent = null;	
				// The target is chosen by the entry's text, not its position, because type 2 puts
				// the itemized entry at position 0.
				if(getString(R.string.total_minibar).equals(currSelectedItem)){
				   intent = new Intent(MinibarActivity.this, TotalMinbarActivity.class);
				}else if(getString(R.string.itemized_minibar).equals(currSelectedItem)){
				   intent = new Intent(MinibarActivity.this, ItemizedMinbarActivity.class);
				}
				
				if(intent != null){
					startActivityForResult(intent, REQ_CODE_SEARCH_ITEMS);
				}
			}        	
        });
    
        MinibarAdapter adapter = new MinibarAdapter(this, minibarList);
        minibarLv.setAdapter(adapter);
              
    } // onCreate
    
    /**
     * Type 0 gives both entries with total first, 1 gives total only, 2 gives itemized only, and
     * any other value leaves the list empty.
     */
    public void prepareData(){
       
    	minibarList = new ArrayList<String>();
    	int minibar = PrefsUtil.getMinibarType(this);
    	if(minibar == 0 || minibar == 1){
    		minibarList.add(getString(R.string.total_minibar));
    	}
    	
    	if(minibar == 0 || minibar == 2){
    		minibarList.add(getString(R.string.itemized_minibar));
    	}
    }
   
	/**
	 * Back sets RESULT_OK and finishes before the event also reaches the superclass; other keys go
	 * only to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	        setResult(RESULT_OK);
	        finish();
	        break;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	
    /**
     * Adapts the entry strings to rows, each with the entry text, an icon for that entry and a
     * list icon.
     */
    private class MinibarAdapter extends BaseAdapter {

        private Context context;
        private List<String> list;
                
        public MinibarAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a layout is inflated only when none is given.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.simple_list_item_2, null);
            }
            
            TextView textView = (TextView) convertView.findViewById(R.id.simple_item_0);
            textView.setText(list.get(position));

            ImageView itemIconView = (ImageView) convertView.findViewById(R.id.simple_item_1);
            // pick the icon by the entry, since the list may hold only one of them
            String item = list.get(position);
            // Icons are matched by text as well, so each entry keeps its own icon whichever
            // position it holds.
            if (context.getString(R.string.total_minibar).equals(item)) {
                itemIconView.setBackgroundResource(R.drawable.minibartotal_btn);
            } else if (context.getString(R.string.itemized_minibar).equals(item)) {
                itemIconView.setBackgroundResource(R.drawable.minibaritem_btn);
            }
            
            ImageView listIconView = (ImageView) convertView.findViewById(R.id.list_icon);
            listIconView.setBackgroundResource(R.drawable.list_icon);
            
            return convertView;
        } // getView
        
    }  // MinibarAdapter
    
    @Override
    public boolean isHomeActivity() {
        return false;
    }

    @Override
    public boolean isLoginActivity() {
        return true;
    }
    
}
