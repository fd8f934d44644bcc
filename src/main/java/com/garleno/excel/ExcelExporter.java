/*
 * Builds a sales report spreadsheet for a date range and writes it as an .xls file in external
 * storage. export picks the file name from the chart period, then drives ExcelWriter in a fixed
 * order: a merged title row, a column-header row, one numbered row per SaleEntry, and a totals row
 * taken from sumEntries, followed by save. It returns the written file, or null after logging when
 * any step throws.
 */
package com.garleno.excel;

import android.os.Environment;
import android.util.Log;

import com.garleno.model.SaleEntry;
import com.garleno.android.AbstractDSRActivity;
import com.garleno.android.DSRApplication;
import com.garleno.android.R;
import com.garleno.barchart.ChartPeriod;
import com.garleno.util.DateUtils;
import com.garleno.util.MoneyFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExcelExporter {
	/**
	 * Chooses the file name, the title text and the date column format; the start and end dates
	 * appear in both the file name and the title.
	 */
	private ChartPeriod period;
	private Date startDate;
	private Date endDate;

	public ExcelExporter(ChartPeriod period, Date startDate, Date endDate){
		this.period = period;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	public File export(ArrayList<SaleEntry> entries){		
		try {
			String periodString = AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.dsrReport) + " ";
			// QUARTERLY takes the last-year name string, MONTHLY the last-quarter one, and every
			// other period, DAILY included, the last-month one.
			if (this.period == ChartPeriod.QUARTERLY)
				periodString = periodString + AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelFileNameLastYear);
			else if (this.period == ChartPeriod.MONTHLY)
				periodString = periodString + AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelFileNameLastQuarter);
			else
				periodString = periodString + AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelFileNameLastMonth);

			// The name reads as report prefix, period word, then the start and end dates in the
			// "MMM d, yyyy" pattern joined by " - ", with an .xls ending.
			File file = new File(Environment.getExternalStorageDirectory(), 
					periodString + " " + DateUtils.formatLong(startDate) + " - "+ DateUtils.formatLong(endDate) + ".xls");
			// Any earlier export for the same period and range is deleted first; the result of
			// delete is not checked.
			if(file.exists()) {
				file.delete();
			}

			// The sheet takes the file name, extension included.
			ExcelWriter writer = new ExcelWriter(file.getName());

			List<String> headers = new ArrayList<String>();
			// Only DAILY, MONTHLY and QUARTERLY add a title; any other period leaves the title row
			// with just the five blank cells below.
			if (this.period == ChartPeriod.DAILY)
				headers.add(AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelMonthlyGrossSale) + " " + DateUtils.formatLong(startDate) 
						+ " - " + DateUtils.formatLong(endDate));
			else if (this.period == ChartPeriod.MONTHLY)
				headers.add(AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelQuarterlyGrossSale)  + " " + DateUtils.formatLong(startDate)
						+ " - " + DateUtils.formatLong(endDate));
			else if (this.period == ChartPeriod.QUARTERLY)
				headers.add(AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelYearlyGrossSale)  + " " + DateUtils.formatLong(startDate)
						+ " - " + DateUtils.formatLong(endDate));
			// Five blanks pad the title row to six cells, so the merged region covers columns 0 to
			// 5, the same six columns the header and body rows use.
			headers.add("");
			headers.add("");
			headers.add("");
			headers.add("");
			headers.add("");
			// writeHeaderRow first advances two rows, so the title lands on the second sheet row;
			// the true flag merges it across all its cells.
			writer.writeHeaderRow(headers, true);

			// With the extra empty row that writeHeaderRow opens, this leaves two empty rows
			// between the title and the column headers.
			writer.newRow();

			headers = new ArrayList<String>();
			headers.add("");
			if (this.period == ChartPeriod.DAILY)
				headers.add(AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelDate));
			else
				headers.add(AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelMonthYear));
			headers.add(AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelGrossSales));
			headers.add(AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelTaxableSales));
			headers.add(AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelNonTaxableSales));
			headers.add(AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelTaxCollected));
			// This call replaces the width array built from the title row, so only these headers
			// and the later cells set column widths, and the long title does not widen column 0.
			writer.writeHeaderRow(headers, false);

			// Each entry opens its own row, so this leaves one empty row under the headers.
			writer.newRow();

			String currencySymbol = DSRApplication.peekCurrencySymbol();

			// Row numbers start at 1 and print with a trailing dot, as "1.", "2." and so on.
			int count = 1;
			for(SaleEntry entry : entries){
				writer.newRow();
				writer.writeBodyCell(count++ + ".");
				// Daily reports show each full date; other periods show the month and year, as
				// formatByPeriod does for MONTHLY.
				if (this.period == ChartPeriod.DAILY)
					writer.writeBodyCell(DateUtils.formatLong(entry.getDate()));
				else
					writer.writeBodyCell(DateUtils.formatByPeriod(entry.getDate(), ChartPeriod.MONTHLY));
				// The total is appended as getTotal returns it, while the three amounts below pass
				// through MoneyFormat for two decimals.
				writer.writeBodyCell(currencySymbol + " " + entry.getTotal());
				writer.writeBodyCell(currencySymbol + " " + MoneyFormat.format(entry.getTaxableSales()));
				writer.writeBodyCell(currencySymbol + " " + MoneyFormat.format(entry.getNonTaxableSales()));
				writer.writeBodyCell(currencySymbol + " " + MoneyFormat.format(entry.getTaxCollected()));
			}

			// Two new rows leave one empty row between the last entry and the totals row; with no
			// entries the totals still follow the headers.
			writer.newRow();
			writer.newRow();

			SaleEntry totals = sumEntries(entries);
			
			// Totals use header-styled cells, starting again at column 0 of the row just opened.
			writer.writeHeaderCell("");
			writer.writeHeaderCell(AbstractDSRActivity.getApp().getApplicationContext().getResources().getString(R.string.excelTotal));
			writer.writeHeaderCell(currencySymbol + " " + totals.getTotal());
			writer.writeHeaderCell(currencySymbol + " " + MoneyFormat.format(totals.getTaxableSales()));
			writer.writeHeaderCell(currencySymbol + " " + MoneyFormat.format(totals.getNonTaxableSales()));
			writer.writeHeaderCell(currencySymbol + " " + MoneyFormat.format(totals.getTaxCollected()));
			// save can throw IOException; the catch below turns that into a null result.
			writer.save(file);
			return file;
		} catch (Exception ex) {
			// Exceptions are logged and passed to the app's exception log; other Throwables below
			// are only logged.
			if(ex.getMessage()!=null)
				Log.e("ExportSalesToExcel", ex.getMessage());
			AbstractDSRActivity.getApp().logException("ExportSalesToExcel", "generateExcelFile", ex);
		} catch (Throwable t) {
			if(t.getMessage()!=null)
				Log.e("ExportSalesToExcel", t.getMessage());
		}
		// Reached only when a step threw, so callers must handle null.
		return null;
	}
	
	/**
	 * Adds up the three amounts over all entries, and an empty list gives zeros. The summary entry
	 * carries the app's current currency and the report's endDate and startDate, in that argument
	 * order.
	 */
	private SaleEntry sumEntries(ArrayList<SaleEntry> entries){
		String currency = DSRApplication.peekCurrency();
		double taxableSales = 0.0d, nonTaxableSales = 0.0d, taxCollected = 0.0d;
		for(SaleEntry entry : entries){
			taxableSales += entry.getTaxableSales();
			nonTaxableSales += entry.getNonTaxableSales();
			taxCollected += entry.getTaxCollected();
		}
		return new SaleEntry(endDate, currency, taxableSales, nonTaxableSales, taxCollected, startDate);
	}
}
