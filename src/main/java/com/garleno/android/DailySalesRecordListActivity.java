/*
 * Lists the sale entries that fall between a start and an end date passed in the launching intent,
 * one row per entry, and lets the user open, edit or delete a row or view its pictures. onCreate
 * parses the two dates and asks the app object for the entries in that range. It sorts them and
 * fills the static records array along with a matching list of row maps for SalesListAdapter. A
 * tap finds its entry by list position in records. The context menu instead parses the date text
 * shown in the row and looks the entry up again in the app's daily sales by that date.
 */
package com.garleno.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleno.model.SaleEntry;
import com.garleno.util.DateUtils;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class DailySalesRecordListActivity extends AbstractDSRActivity {
	
	protected  SalesListAdapter  adapter;
	/**
	 * Filled in the same order as the adapter rows, so a clicked list position indexes straight
	 * into it; static, so it is shared by every instance and cleared in onDestroy.
	 */
	protected static SaleEntry[] records;
	/**
	 * Static and only overwritten when the matching intent extra is non-empty, so a value set by
	 * an earlier opening of this screen stays in place otherwise.
	 */
	public static Date startDate;
	public static Date endDate;
	
	/**
	 * Default titles that are replaced with localized strings each time the context menu is built
	 * or an item is chosen; menu items are matched against them by title.
	 */
	public static String deleteLabel = "Delete Record";
	public static String editLabel = "Edit Record";
	public static String viewPicturesLabel = "View Pictures";
	
	public final String logTag = "DailySalesRecordListActivity"; 
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
	        super.onCreate(savedInstanceState);
			setContentView(R.layout.dailysalesrecordlist);
			this.refresh(savedInstanceState);
			
			registerForContextMenu(getListView());
			statusView = (TextView) findViewById(R.id.idTextView);
	
			String startDateStr = (String) this.getIntent().getSerializableExtra("StartDate");
			String endDateStr = (String) this.getIntent().getSerializableExtra("EndDate");
			
			// A missing or empty extra leaves the previous static date untouched rather than
			// clearing it.
			if(startDateStr!=null && !startDateStr.equals("")) {
				this.startDate = DateUtils.parseLong(startDateStr);
			}
			if(endDateStr!=null && !endDateStr.equals("")) {
				this.endDate = DateUtils.parseLong(endDateStr);
			}
			
			// Both bounds are needed for the range query, so if either is still unset the user is
			// sent to the sales screen.
			if(startDate==null || endDate==null) {
				this.goToSales();
			}
			
	   		ArrayList<HashMap<String, String>> salesList = new ArrayList<HashMap<String, String>>();
	
	   		// The adapter is only set when the app holds at least one daily sale; otherwise the
	   		// list is left without an adapter.
	   		if(app.getDailySales()!=null && !app.getDailySales().isEmpty()) {
	   			ArrayList sales = app.getDailySalesBetween(startDate,endDate);
	   			Collections.sort(sales);
				if(sales!=null && sales.size()>0) {
					records = new SaleEntry[sales.size()];
					for(int i=0;i< sales.size();i++){
						if(sales.get(i) instanceof SaleEntry) {
							SaleEntry s = (SaleEntry)sales.get(i);
							records[i] = s;
					        HashMap<String, String> map = new HashMap<String, String>();
					        // The "duration" value below carries the same formatted date, and the
					        // context menu parses it back with DateUtils.parseLong, so the two
					        // formats must stay compatible.
					        map.put("id","JobId: " + DateUtils.formatLong(s.getDate()));
					        map.put("title", this.getResources().getString(R.string.grossSaleExcTaxDesc) + ": " + app.getCurrencySymbol() + s.getTotal());
					        map.put("artist", s.getSummaryText());
					        map.put("duration", DateUtils.formatLong(s.getDate()));
					        map.put("thumb_url", "");
					        salesList.add(map);
						}
					}
				}
			
				adapter = new SalesListAdapter(this, salesList);
				setListAdapter(adapter);
			
			}
	
			// Dismissed both here and in the catch blocks, so a progress dialog opened before this
			// screen closes whether loading succeeds or fails.
			app.dismissProgressDialog();
			
			showAdBanner(AdSize.BANNER);
			

        } catch (Exception e) {
        	app.dismissProgressDialog();
        	if(e.getMessage()!=null) {
    			Log.e(logTag,e.getMessage());
    		}
    		
    		this.logError(logTag,"onCreate",e);
    	}
    	catch (Throwable t) {
    		app.dismissProgressDialog(); 
    		
        	if(t.getMessage()!=null) {
    			Log.e(logTag,t.getMessage());
    		}
    	}
	}
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        try{
            // If the array is unset or that slot is empty, the user is sent back to the sales
            // screen instead.
            if(records!=null && records[position]!=null) {
            	SaleEntry record = records[position];
				        
		        Intent i = new Intent(Routes.dailySalesRecordViewActivityName);
		        // sending data to new activity
		        i.putExtra(SaleEntry.class.getName(), record);
		        this.goToIntent(i);
            } else {
            	this.back(null);
            }
        } catch (Exception e) {
    		if(e.getMessage()!=null) {
    			Log.e(this.logTag,e.getMessage());
    		}
    		this.logError(this.logTag,"onListItemClick",e);
    	}
        
    }
    
    @Override
    protected void onDestroy() {
    	if(records!=null) {
			// Drops the static reference so the entries are not held after this screen is
			// destroyed.
			records = null;
			
		}
    	
    	super.onDestroy();
    }
	
	public void back(View v){
		this.goToSales();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  menu.setHeaderTitle(this.getResources().getString(R.string.contextMenu));
	  // Reloaded from resources so the titles added below are the same strings
	  // onContextItemSelected compares against.
	  deleteLabel = this.getResources().getString(R.string.deleteRecordMenu);
	  editLabel = this.getResources().getString(R.string.editRecordMenu);
	  viewPicturesLabel = this.getResources().getString(R.string.viewPicturesMenu);
	  
	  // All three items share the pressed view's id, so they can only be told apart by their
	  // titles.
	  menu.add(Menu.NONE, v.getId(), Menu.NONE, viewPicturesLabel);
	  menu.add(Menu.NONE, v.getId(), Menu.NONE, editLabel);//groupId, itemId, order, title
	  menu.add(Menu.NONE, v.getId(), Menu.NONE, deleteLabel);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		deleteLabel = this.getResources().getString(R.string.deleteRecordMenu);
		editLabel = this.getResources().getString(R.string.editRecordMenu);
		viewPicturesLabel = this.getResources().getString(R.string.viewPicturesMenu);
		
		// Each branch finds its entry by the date text in the row's duration view, parsed to a
		// Date and used as the key into the app's daily sales, not by list position.
		if(item.getTitle().equals(deleteLabel)){
	   		try {
		   		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		   		RelativeLayout r = (RelativeLayout)menuInfo.targetView;
		   		TextView dateTV = (TextView)r.findViewById(R.id.duration);
		   		Date eDate = DateUtils.parseLong(dateTV.getText().toString());
		   		SaleEntry record = (app.getDailySales().get(eDate));
		   		this.deleteRecord(record);
		   		// An exception in any branch is swallowed and control falls through to the final
		   		// return true.
		   		return true;
	   		} catch(Exception e) {
	   		}
	  	  
		}else if(item.getTitle().equals(editLabel)){
			try {
				AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		   		RelativeLayout r = (RelativeLayout)menuInfo.targetView;
		   		TextView dateTV = (TextView)r.findViewById(R.id.duration);
		   		Date eDate = DateUtils.parseLong(dateTV.getText().toString());
		   		SaleEntry record = (app.getDailySales().get(eDate));
		   		this.editRecord(record);
		   		return true;
			} catch (Exception e) {
			}

		}else if(item.getTitle().equals(viewPicturesLabel)){
			try {
				AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		   		RelativeLayout r = (RelativeLayout)menuInfo.targetView;
		   		TextView dateTV = (TextView)r.findViewById(R.id.duration);
		   		Date eDate = DateUtils.parseLong(dateTV.getText().toString());
		   		SaleEntry record = (app.getDailySales().get(eDate));
		   		this.viewPictures(record);
		   		return true;
			} catch (Exception e) {
			}

		}else{
			// Titles that match none of the three labels are reported as not handled.
			return false;
		}

		return true;
	}
}
