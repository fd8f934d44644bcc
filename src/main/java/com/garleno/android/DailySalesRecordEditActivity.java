/*
 * Loads a sale entry passed in the launching intent into editable fields, lets the user change its
 * date, currency and amounts, and sends the changed entry to a background record task as an edit.
 * onCreate fills the fields from the entry and the app's currency settings and attaches an amount
 * watcher to each amount field. saveRecord reads the fields back, stops at the first empty one,
 * parses them into the same entry object and starts the task. back returns to the view screen with
 * that entry, or to the search screen when no entry was loaded.
 */
package com.garleno.android;

import android.content.Intent;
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

/**
 * It lets user edit a record
 */
public class DailySalesRecordEditActivity extends DailySalesRecordActivity {
  /**
   * Set in onCreate from the intent and read by saveRecord and back. Being static, it is shared by
   * every instance of this screen and keeps its value after the screen closes, until the next
   * onCreate replaces it.
   */
  private static SaleEntry sale = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.dailysalesedit);
      refresh(savedInstanceState);
      dateField = (EditText) findViewById(R.id.date);
      taxableSaleField = (EditText) findViewById(R.id.taxableSale);
      nonTaxableSaleField = (EditText) findViewById(R.id.nonTaxableSale);
      taxCollectedField = (EditText) findViewById(R.id.taxCollected);
      grossSaleField = (EditText) findViewById(R.id.grossSale);
      defaultCurrencyField = (EditText) findViewById(R.id.defaultCurrency);
      currencySymbol1Field = (EditText) findViewById(R.id.currencySymbol1);
      currencySymbol2Field = (EditText) findViewById(R.id.currencySymbol2);
      currencySymbol3Field = (EditText) findViewById(R.id.currencySymbol3);
      currencySymbol4Field = (EditText) findViewById(R.id.currencySymbol4);
      statusView = (TextView) findViewById(R.id.idTextView);
			// The entry must be in the intent under the SaleEntry class name. If it is absent,
			// sale becomes null, the next line throws, and the catch below logs the error, leaving
			// every field after this point unfilled and unwired.
			sale = (SaleEntry) getIntent().getSerializableExtra(SaleEntry.class.getName());
      dateField.setText(DateUtils.formatLong(sale.getDate()));
      taxableSaleField.setText(MoneyFormat.format(sale.getTaxableSales()));
      nonTaxableSaleField.setText(MoneyFormat.format(sale.getNonTaxableSales()));
      taxCollectedField.setText(MoneyFormat.format(sale.getTaxCollected()));
      // The gross field takes the entry's total as is, not through MoneyFormat like the three
      // amounts above.
      grossSaleField.setText(sale.getTotal());
      statusView.setText("");
      defaultCurrencyField.setText(app.getCurrency());
      // All four symbol fields show the same app currency symbol.
      currencySymbol1Field.setText(app.getCurrencySymbol());
      currencySymbol2Field.setText(app.getCurrencySymbol());
      currencySymbol3Field.setText(app.getCurrencySymbol());
      currencySymbol4Field.setText(app.getCurrencySymbol());
      // A phone-style keypad is shown for the amounts.
      taxableSaleField.setRawInputType(InputType.TYPE_CLASS_PHONE);
      nonTaxableSaleField.setRawInputType(InputType.TYPE_CLASS_PHONE);
      taxCollectedField.setRawInputType(InputType.TYPE_CLASS_PHONE);
      // Each watcher is given this activity and the field it watches; unlike the insert screen,
      // the watchers are not stored in the inherited watcher fields.
      taxableSaleField.addTextChangedListener(new AmountTextWatcher(this, taxableSaleField));
      nonTaxableSaleField.addTextChangedListener(new AmountTextWatcher(this, nonTaxableSaleField));
      taxCollectedField.addTextChangedListener(new AmountTextWatcher(this, taxCollectedField));
      showAdBanner(AdSize.BANNER);
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("DailySalesRecordEditActivity", e.getMessage());
      }
      logError("DailySalesRecordEditActivity", "onCreate", e);
    } catch (Throwable t) {
      if (t.getMessage() != null) {
        Log.e("DailySalesRecordEditActivity", t.getMessage());
      }
    }
  }

  /**
   * Performs validation and updates a record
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
      // Commas are removed before parsing, so a formatted amount such as 1,234.50 is read as
      // 1234.50.
      taxableSales = taxableSaleField.getText().toString().trim().replace(",", "");
      nonTaxableSales = nonTaxableSaleField.getText().toString().trim().replace(",", "");
      taxCollected = taxCollectedField.getText().toString().trim().replace(",", "");
      // Checks run in order and only the first empty field is reported, with a toast and focus;
      // nothing is saved. Unlike the insert screen, blank amounts are not turned into zero here.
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
				// The amounts are parsed before the shared entry is changed, so a parse failure
				// leaves it as it was. The creation time is reset to now on every save.
				double taxable = MoneyFormat.parseRounded(taxableSales);
				double nonTaxable = MoneyFormat.parseRounded(nonTaxableSales);
				double tax = MoneyFormat.parseRounded(taxCollected);
				sale.setDate(DateUtils.parseLong(date));
				sale.setTaxableSales(taxable);
				sale.setNonTaxableSales(nonTaxable);
				sale.setTaxCollected(tax);
				sale.setCurrency(currency);
				sale.setCreatedAt(DateUtils.parseNowSlashDateTime());
        statusView.setText("");
        // The status view, cleared just above, is handed to the task along with the entry and the
        // EDIT action; execute gets an empty argument array.
        SalesEntryRecordTask editTask = new SalesEntryRecordTask(sale, UserAction.EDIT, statusView);
        editTask.execute(new String[]{});
      }
    } catch (NumberFormatException nfe) {
      app.showToast(getResources().getString(R.string.error));
      logError("DailySalesRecordEditActivity", "saveRecord", nfe);
    } catch (ParseException pe) {
      app.showToast(getResources().getString(R.string.enterValidDate));
      logError("DailySalesRecordEditActivity", "saveRecord", pe);
    }
  }

  /**
   * Event handler for the Back button
   */
  @Override
  public void back(View target) {
    Intent intent;
    try {
			// Null only when onCreate has never loaded an entry; then back goes to the search
			// screen instead of the view screen.
			if (sale != null) {
        intent = new Intent(Routes.dailySalesRecordViewActivityName);
        intent.putExtra(SaleEntry.class.getName(), sale);
        goToIntent(intent);
      } else
        goToActivityByAction(Routes.searchDailySalesRecordsActivityName);
    } catch (Exception e) {
      if (e.getMessage() != null) {
        Log.e("DailySalesRecordEditActivity", "back" + e.getMessage());
      }
      logError("DailySalesRecordEditActivity", "back", e);
    }
  }
}
