/*
 * Collects a new day's sale from a form and hands it to a background record task as an insert.
 * onCreate puts today's date in the date field and the app currency settings in the currency
 * fields, wires click listeners on the date and currency fields, and attaches an amount watcher to
 * each amount field. saveRecord turns blank amounts into 0.00, refuses a date that already has an
 * entry in the app's daily sales, builds a new entry and starts the task. onCreateDialog builds
 * the date picker for dialog id 1, seeded from the date field, and showChangeCurrencyDialog shows
 * a yes/no dialog whose answers go to their own listener classes.
 */
package com.garleno.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garleno.android.tasks.SalesEntryRecordTask;
import com.garleno.model.SaleEntry;
import com.garleno.model.UserAction;
import com.garleno.util.DateUtils;
import com.garleno.util.MoneyFormat;
import com.google.android.gms.ads.AdSize;

import java.text.ParseException;
import java.util.Date;

/**
 * Activity for entering a new record
 */
public class DailySalesRecordInsertActivity extends DailySalesRecordActivity {
  /**
   * Created once with the activity and passed to every date picker that onCreateDialog builds.
   */
  private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.dailysalesentry);
      refresh(savedInstanceState);
      dateField = (EditText) findViewById(R.id.date);
      taxableSaleField = (EditText) findViewById(R.id.taxableSale);
      nonTaxableSaleField = (EditText) findViewById(R.id.nonTaxableSale);
      taxCollectedField = (EditText) findViewById(R.id.taxCollected);
      grossSaleField = (EditText) findViewById(R.id.grossSale);
      defaultCurrencyField = (EditText) findViewById(R.id.defaultCurrency);
      statusView = (TextView) findViewById(R.id.idTextView);
      currencySymbol1Field = (EditText) findViewById(R.id.currencySymbol1);
      currencySymbol2Field = (EditText) findViewById(R.id.currencySymbol2);
      currencySymbol3Field = (EditText) findViewById(R.id.currencySymbol3);
      currencySymbol4Field = (EditText) findViewById(R.id.currencySymbol4);
      defaultCurrencyField.setText(app.getCurrency());
      currencySymbol1Field.setText(app.getCurrencySymbol());
      currencySymbol2Field.setText(app.getCurrencySymbol());
      currencySymbol3Field.setText(app.getCurrencySymbol());
      currencySymbol4Field.setText(app.getCurrencySymbol());
      statusView.setText("");
      // A new entry defaults to today's date; the date field's click listener is set on the next
      // line.
      dateField.setText(DateUtils.formatTodayLong());
      dateField.setOnClickListener(new ShowDialogListener(this));
      // Each of the five currency fields gets its own CurrencyFieldClickListener instance, all
      // bound to this activity.
      defaultCurrencyField.setOnClickListener(new CurrencyFieldClickListener(this));
      currencySymbol1Field.setOnClickListener(new CurrencyFieldClickListener(this));
      currencySymbol2Field.setOnClickListener(new CurrencyFieldClickListener(this));
      currencySymbol3Field.setOnClickListener(new CurrencyFieldClickListener(this));
      currencySymbol4Field.setOnClickListener(new CurrencyFieldClickListener(this));
      // Shows a phone keypad for the amounts.
      taxableSaleField.setRawInputType(InputType.TYPE_CLASS_PHONE);
      nonTaxableSaleField.setRawInputType(InputType.TYPE_CLASS_PHONE);
      taxCollectedField.setRawInputType(InputType.TYPE_CLASS_PHONE);
      // The watchers are kept in the inherited fields as well as attached to their fields below.
      taxableWatcher = new AmountTextWatcher(this, taxableSaleField);
      nonTaxableWatcher = new AmountTextWatcher(this, nonTaxableSaleField);
      taxCollectedWatcher = new AmountTextWatcher(this, taxCollectedField);
      taxableSaleField.addTextChangedListener(taxableWatcher);
      nonTaxableSaleField.addTextChangedListener(nonTaxableWatcher);
      taxCollectedField.addTextChangedListener(taxCollectedWatcher);
      showAdBanner(AdSize.BANNER);
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("DailySalesRecordInsertActivity", e.getMessage());
      }
      logError("DailySalesRecordInsertActivity", "onCreate", e);
    } catch (Throwable t) {
      if (t.getMessage() != null) {
        Log.e("DailySalesRecordInsertActivity", t.getMessage());
      }
    }
  }

  /**
   * Event handler when Save button is pressed
   */
  public void saveRecord(View target) {
    String date;
    String currency;
    String taxableSales;
    String nonTaxableSales;
    String taxCollected;
    try {
      date = dateField.getText().toString().trim();
      currency = defaultCurrencyField.getText().toString().trim();
      // Commas are removed so a formatted amount such as 1,250.00 parses as 1250.00.
      taxableSales = taxableSaleField.getText().toString().trim().replace(",", "");
      nonTaxableSales = nonTaxableSaleField.getText().toString().trim().replace(",", "");
      taxCollected = taxCollectedField.getText().toString().trim().replace(",", "");
      // A blank amount is saved as zero: leaving tax collected empty, for example, stores a tax of
      // 0.00.
      if (taxableSales != null && taxableSales.trim().equals(""))
        taxableSales = "0.00";
      if (nonTaxableSales != null && nonTaxableSales.trim().equals(""))
        nonTaxableSales = "0.00";
      if (taxCollected != null && taxCollected.trim().equals(""))
        taxCollected = "0.00";
      // Only the first empty field is reported, with a toast and focus; nothing is saved.
      if (TextUtils.isEmpty(date)) {
        app.showToast(getResources().getString(R.string.enterValidDate));
        dateField.requestFocus();
      } else if (TextUtils.isEmpty(taxableSales)) {
        app.showToast(getResources().getString(R.string.entertaxableSale));
        taxableSaleField.requestFocus();
      } else if (TextUtils.isEmpty(nonTaxableSales)) {
        app.showToast(getResources().getString(R.string.enterNonTaxableSale));
        nonTaxableSaleField.requestFocus();
      } else if (TextUtils.isEmpty(taxCollected)) {
        app.showToast(getResources().getString(R.string.enterTaxCollected));
        taxCollectedField.requestFocus();
      } else {
        SaleEntry sale;
        try {
          // Only one record is allowed per date. If the parsed date already has an entry in
          // app.getDailySales(), the user is told and nothing is saved. A date that fails to parse
          // skips this check, but parseLong below throws again and the outer catch tells the user.
          if (app.getDailySales() != null && app.getDailySales().containsKey(DateUtils.parseLong(date))) {
            app.showToast(getResources().getString(R.string.recordAlreadyExsists1) + " " +
                date + getResources().getString(R.string.recordAlreadyExsists2));
            dateField.requestFocus();
            return;
          }
        } catch (ParseException pe) {
        }
        // The date is parsed again; the entry gets that date, the currency text as entered, the
        // three rounded amounts, and the current time as its creation time.
        sale = new SaleEntry(DateUtils.parseLong(date), currency, MoneyFormat.parseRounded(taxableSales),
            MoneyFormat.parseRounded(nonTaxableSales),
            MoneyFormat.parseRounded(taxCollected), DateUtils.parseNowSlashDateTime());
        statusView.setText("");
        // The status view, cleared just above, goes to the task with the new entry and the INSERT
        // action; execute gets an empty argument array.
        SalesEntryRecordTask salesEntryRecordTask = new SalesEntryRecordTask(sale, UserAction.INSERT, statusView);
        salesEntryRecordTask.execute(new String[]{});
      }
    } catch (NumberFormatException nfe) {
      app.showToast(getResources().getString(R.string.error));
      if (nfe.getMessage() != null) {
        Log.e("DailySalesRecordInsertActivity", nfe.getMessage());
      }
      logError("DailySalesRecordInsertActivity", "onCreate", nfe);
    } catch (ParseException pe) {
      app.showToast(getResources().getString(R.string.enterValidDate));
      if (pe.getMessage() != null) {
        Log.e("DailySalesRecordInsertActivity", pe.getMessage());
      }
      logError("DailySalesRecordInsertActivity", "onCreate", pe);
    }
  }

  /**
   * Only id 1 builds a dialog; any other id, or a failure while building, returns null.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    Date date;
    switch (id) {
      case 1:
        try {
          try {
            // When the field text does not parse as a date, the picker opens on today instead.
            date = DateUtils.parseLong(dateField.getText().toString());
          } catch (ParseException pe) {
            date = DateUtils.parseTodayLong();
          }
          // Date.getYear counts years from 1900, so 1900 is added back; getMonth is already
          // zero-based as the picker expects, and getDate gives the day of the month.
          dialog = new DatePickerDialog(this, dateSetListener, 1900 + date.getYear(), date.getMonth(), date.getDate());
        } catch (Exception e) {
          if (e.getMessage() != null) {
            Log.e("DailySalesRecordInsertActivity", e.getMessage());
          }
          logError("DailySalesRecordInsertActivity", "onCreate", e);
        }
        break;
    }
    return dialog;
  }

  /**
   * Event handler when Back button is pressed
   */
  @Override
  public void back(View target) {
    // Overrides the base class return to the list and goes to the sales screen instead.
    goToSales();
  }

  /**
   * Builds the currency-change dialog: the yes button is handled by CurrencyDialogListener and the
   * no button by DismissDialogListener, both bound to this activity. setButton and setButton2 are
   * the older AlertDialog calls for the first and second buttons. Any failure while building or
   * showing it is logged and no dialog appears.
   */
  protected void showChangeCurrencyDialog() {
    AlertDialog dialog;
    try {
      dialog = new AlertDialog.Builder(this).create();
      dialog.setTitle(getResources().getString(R.string.changeCurrencyDialogTitle));
      dialog.setMessage(getResources().getString(R.string.changeCurrencyDialogMessage));
      dialog.setButton(getResources().getString(R.string.yesDialog),
          new CurrencyDialogListener(this));
      dialog.setButton2(getResources().getString(R.string.noDialog),
          new DismissDialogListener(this));
      dialog.show();
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("DailySalesRecordInsertActivity", "showTakePictureAlert" + e.getMessage());
      }
      logError("DailySalesRecordInsertActivity", "showTakePictureAlert", e);
    }
  }
}
