/*
 * Carries the result of a model operation: a success flag, plus either a Summary with an optional
 * TaxRateSummary or an integer error code. Every constructor chains to the one-argument form, so
 * any field it does not set stays null or 0. getErrorMessage turns the code into a localized
 * string, using the resources of the app's current activity.
 */
package com.garleno.model;

import com.garleno.android.AbstractDSRActivity;
import com.garleno.android.R;

public class OperationResult {
	private boolean success;
	private Summary summary = null;
	private TaxRateSummary taxRates = null;
	/**
	 * A value of 0 means no code was given, and getErrorMessage returns "" for it.
	 */
	private int errorCode = 0;
	private Exception error = null;

	public OperationResult(boolean success) {
		this.success = success;
	}

	public OperationResult(boolean success, Summary summary) {
		this(success);
		this.summary = summary;
	}

	public OperationResult(boolean success, Summary summary,
			TaxRateSummary taxRates) {
		this(success);
		this.summary = summary;
		this.taxRates = taxRates;
	}

	public OperationResult(boolean success, int errorCode) {
		this(success);
		this.errorCode = errorCode;
	}

	/**
	 * Codes 1 and 6 both map to dsrException, and codes 8 to 10 and 18 upward fall to the default
	 * "". For example, code 14 gives the dsrUserAlreadyExists string.
	 */
	public String getErrorMessage() {
		String errorMessage;
		switch (errorCode) {
		case 1:
			// Each listed code reaches the resources through
			// AbstractDSRActivity.getApp().getCurrentActivity(), so a current activity must be
			// available. Code 0 and unlisted codes return without that lookup.
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources().getString(R.string.dsrException);
			break;
		case 2:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources().getString(R.string.dsrServerAuthentication);
			break;
		case 3:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources().getString(R.string.dsrLicenceExpired);
			break;
		case 4:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources()
					.getString(R.string.dsrInternetProtocolException);
			break;
		case 5:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources()
					.getString(R.string.dsrInternetSyntaxException);
			break;
		case 6:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources().getString(R.string.dsrException);
			break;
		case 7:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources().getString(R.string.dsrError);
			break;
		case 11:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources().getString(R.string.dsrInternetTimeOut);
			break;
		case 12:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources()
					.getString(R.string.dsrInternetSocketException);
			break;
		case 13:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources().getString(R.string.dsrIntenetIOException);
			break;
		case 14:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources().getString(R.string.dsrUserAlreadyExists);
			break;
		case 15:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources().getString(R.string.dsrNoMatches);
			break;
		case 16:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources().getString(R.string.dsrServerError);
			break;
		case 17:
			errorMessage = AbstractDSRActivity.getApp().getCurrentActivity()
					.getResources()
					.getString(R.string.dsrPaymentUpdateFailed);
			break;
		default:
			errorMessage = "";
			break;
		}

		return errorMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	public Summary getSummary() {
		return summary;
	}

	public TaxRateSummary getTaxRates() {
		return taxRates;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
