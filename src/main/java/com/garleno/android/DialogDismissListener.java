/*
 * Dialog button handler that closes the dialog only while the app's shared alertBuilder is set;
 * any exception, including one from a null app, is swallowed.
 */
package com.garleno.android;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final AbstractDSRActivity activity;
	DialogDismissListener(AbstractDSRActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		try{if(AbstractDSRActivity.app.alertBuilder!= null){
			dialog.dismiss();
		}}catch(Exception e){}
	}

}
