/*
 * Reads a UTF-8 JSON object into a TaxRateSummary by walking it with Android's streaming
 * JsonReader: readRateTable takes "totalRate" and the "rates" array, readRateList reads each array
 * element through readRate, and readRate builds a TaxRate from its "rate", "name" and "type"
 * strings. Unknown keys are skipped and missing ones stay as empty strings. Any failure is logged,
 * sets the app's errorState, and makes read return null.
 */
package com.garleno.util;

import android.util.JsonReader;
import android.util.Log;

import com.garleno.model.TaxRate;
import com.garleno.model.TaxRateSummary;
import com.garleno.android.AbstractDSRActivity;
import com.garleno.android.DSRApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * JsonReader that reads JSON rate table structure into model.
 */
public class RatesJsonReader {
	public static TaxRateSummary read(InputStream in) {
		JsonReader reader = null;
		TaxRateSummary taxRates = null;
		try {
			reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			taxRates = readRateTable(reader);
		} catch (Exception ex) {
			if(ex.getMessage()!=null)
				Log.e("JSONReaderUtil", "JSONReaderUtil.readJsonStream" + ex.getMessage());
			getApp().logException("JSONReaderUtil", "JSONReaderUtil.readJsonStream", ex);
			// Exceptions set errorState to 6 and are also passed to the app's exception log; other
			// Throwables set 7 and are only logged.
			getApp().errorState = 6;
		} catch (Throwable t) {
			if(t.getMessage()!=null) {
				Log.e("JSONReaderUtil", "JSONReaderUtil.readJsonStream" + t.getMessage());
			}
			getApp().errorState = 7;
		} finally {
			try {
				if (reader != null) {
					// Closing the JsonReader also closes the wrapped stream.
					reader.close();
				}
			} catch (IOException ignore) {}
		}
		return taxRates;
	}

	private static TaxRateSummary readRateTable(JsonReader reader) throws IOException {
		ArrayList<TaxRate> taxRates = new ArrayList<TaxRate>();
		String totalRate = "";
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("totalRate")) {
				// nextString also accepts a JSON number and returns its text, so totalRate may
				// arrive either way.
				totalRate = reader.nextString();
			} else if (name.equals("rates")) {
				// A repeated "rates" key replaces the earlier list.
				taxRates = readRateList(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return new TaxRateSummary(totalRate, taxRates);
	}

	private static ArrayList<TaxRate> readRateList(JsonReader reader) throws IOException {
		ArrayList<TaxRate> rates = new ArrayList<TaxRate>();
		reader.beginArray();
		while (reader.hasNext()) {
			rates.add(readRate(reader));
		}
		reader.endArray();
		return rates;
	}

	private static TaxRate readRate(JsonReader reader) throws IOException {
		String rate = "", name = "", type = "";
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("rate")) {
				rate = reader.nextString();
			} else if (key.equals("name")) {
				name = reader.nextString();
			} else if (key.equals("type")) {
				type = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return new TaxRate(rate, name, type);
	}
	
	public static DSRApplication getApp() {
		return AbstractDSRActivity.getApp();
	}
}
