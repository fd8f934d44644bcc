package com.garleno.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter for sale rows.
 */
public class SalesListAdapter extends BaseAdapter{

    /** The activity. */
    private Activity activity;
    
    /** The rows. */
    private ArrayList<HashMap<String, String>> rows;
    
    /** The inflater. */
    private static LayoutInflater inflater=null;
    
    /**
     * Instantiates a new sales list adapter.
     *
     * @param activity the activity
     * @param rows the rows
     */
    public SalesListAdapter(Activity activity, ArrayList<HashMap<String, String>> rows) {
        this.activity = activity;
        this.rows = rows;
        // The inflater is static, so every adapter uses the one from the most recently built
        // instance.
        inflater = (LayoutInflater)activity.
        		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return rows.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        // Returns the position, not the row map, so callers get no row data from it.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View vi = convertView;

       try{
    
        // Recycled rows are reused; only a null convertView inflates a new salerow.
        if(convertView==null)
            vi = inflater.inflate(R.layout.salerow, null);

        // Row maps are read with the keys title, artist and duration; a missing key yields null
        // text.
        TextView title = (TextView)vi.findViewById(R.id.title); // title
        TextView artist = (TextView)vi.findViewById(R.id.artist); // artist
        TextView duration = (TextView)vi.findViewById(R.id.duration); // duration
       
        HashMap<String, String> row = rows.get(position);
        
        // Setting all values in listview
        title.setText(row.get("title"));
        artist.setText(row.get("artist"));
        duration.setText(row.get("duration"));
       }catch(Exception e){
    	   // Failures are logged and the view is still returned, so one bad row does not stop the
    	   // list.
    	   Log.e("DSRListAdapter", "getView", e);
    	   AbstractDSRActivity.getApp().logException("DSRListAdapter","getView",e);
       }
        return vi;
    }
}
