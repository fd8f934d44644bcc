package com.garleno.android;

import android.view.View;
import android.widget.EditText;

/**
 * Base activity for Daily Sales Record
 */
public class DailySalesRecordActivity extends AbstractDSRActivity {
  /**
   * Each screen's own date field, set in its onCreate from its layout.
   */
  protected EditText dateField;
  protected EditText taxableSaleField;
  protected EditText nonTaxableSaleField;
  protected EditText taxCollectedField;
  protected EditText grossSaleField;
  protected EditText defaultCurrencyField;
  protected EditText currencySymbol1Field;
  protected EditText currencySymbol2Field;
  protected EditText currencySymbol3Field;
  protected EditText currencySymbol4Field;
  protected AmountTextWatcher taxableWatcher;
  protected AmountTextWatcher nonTaxableWatcher;
  protected AmountTextWatcher taxCollectedWatcher;

  @Override
  public void onBackPressed() {
    back(null);
  }

  /**
   * Event handler for the back button
   */
  public void back(View target) {
    // By default, back returns to the record list; subclasses override this.
    goToActivityByAction(Routes.dailySalesRecordListActivityName);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
