/*
 * Sends the app's login, registration, password, sales, backup, sync and email requests to its own
 * server over HTTP, and fetches tax rates by postal code from a separate tax-rate service. The
 * server methods build a list of name/value fields (credentials, usually an XML dump of the local
 * Summary, and device details from getOsVersion, getDeviceName, getAppVersion and getUserCountry).
 * They post it as a URL-encoded form or a multipart body, then pass it through execute, openStream
 * and readResponse. The single trimmed reply line is either parsed by XmlParser into model objects
 * or compared against status enum names, and exceptions raised inside each request are caught and
 * turned into an OperationResult with a numeric code. A fresh DefaultHttpClient is made for each
 * call and shut down in finally, and the public request methods are synchronized on the one shared
 * instance, so only one runs at a time.
 */
package com.garleno.android.http;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garleno.android.AbstractDSRActivity;
import com.garleno.model.OperationResult;
import com.garleno.model.OutcomeStatus;
import com.garleno.model.RequestStatus;
import com.garleno.model.SaleEntry;
import com.garleno.model.Summary;
import com.garleno.model.TaxRateSummary;
import com.garleno.error.DSRException;
import com.garleno.email.EmailType;
import com.garleno.util.DateUtils;
import com.garleno.util.RatesJsonReader;
import com.garleno.util.Screen;
import com.garleno.util.XmlBuilder;
import com.garleno.util.XmlParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * Singleton that keeps no per-request state; each call makes its own client, stream and result as
 * locals.
 */
public class DsrHttpClient {

	/**
	 * Created lazily by getInstance and never reset afterwards.
	 */
	private static DsrHttpClient instance;

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private DsrHttpClient() {
	}

	// The app's server, settable as system properties; read on each request
	private static String serverHost() {
		return System.getProperty("dsr.server.host", "203.0.113.10");
	}

	/**
	 * Integer.getInteger falls back to 8090 both when the property is missing and when its text is
	 * not a valid decimal int, so a bad setting silently reverts to the default instead of
	 * throwing.
	 */
	private static int serverPort() {
		return Integer.getInteger("dsr.server.port", 8090);
	}

	/**
	 * Synchronized so two threads calling at once cannot each see null and create separate
	 * instances.
	 */
	public static synchronized DsrHttpClient getInstance() {
		if (instance == null) {
			instance = new DsrHttpClient();
		}
		return instance;
	}

	/**
	 * Posts credentials, the local Summary as XML and device details to the login endpoint with
	 * actionType LOGIN. A body that XmlParser turns into a Summary means success, and that server
	 * Summary is returned; otherwise the body is matched against RequestStatus names:
	 * INVLIDCREDENTIALS gives code 2, LICENSEEXPIRED gives 3, and INPUT or any other text gives 6.
	 */
	public synchronized OperationResult login(String userName, String pwd, Summary localSum) {
		HttpPost request;
		DefaultHttpClient httpClient = null;
		InputStream in = null;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("emailId", userName));
		parameters.add(new BasicNameValuePair("password", pwd));
		parameters.add(new BasicNameValuePair("actionType", "LOGIN"));
		// Serialized before the try block, so an exception from XmlBuilder reaches the caller
		// instead of becoming a failed OperationResult.
		String xmlString = XmlBuilder.toXml(localSum);
		parameters.add(new BasicNameValuePair("DSRXML", xmlString));
		parameters.add(new BasicNameValuePair("osVersion", getOsVersion()));
		parameters.add(new BasicNameValuePair("deviceName", getDeviceName()));
		parameters.add(new BasicNameValuePair("dsrVersion", getAppVersion()));
		parameters.add(new BasicNameValuePair("country", getUserCountry()));
		OperationResult result = null;
		// From here every exception is mapped to a result code: DSRException 1, read or connect
		// timeouts 11, other socket errors 12, protocol errors 4, remaining IOExceptions 13, URI
		// errors 5, anything else 6. The IOException subclasses are caught ahead of IOException
		// itself, because Java rejects a subclass clause placed after its superclass.
		try {
			// The query and fragment are null because every parameter travels in the form body,
			// not the URL.
			URI uri = URIUtils.createURI("http", serverHost(), serverPort(), "/DSRApp/dsrLogin", null, null);
			request = new HttpPost(uri);
			// UTF-8 is given explicitly so non-ASCII names or passwords are encoded the same
			// whatever the device's default charset is.
			request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			httpClient = new DefaultHttpClient();

			// execute applies the user agent and timeouts before sending; an unresponsive server
			// shows up here as a timeout exception and ends as code 11.
			HttpResponse response = execute(httpClient, request);
			in = openStream(response);
			// readResponse never returns null, so the equals checks against status names below
			// cannot throw; an empty body yields "".
			String responseText = readResponse(in, response);
			// The text is turned back into bytes with the platform default charset for the parser;
			// the code treats a null parse result as a non-Summary reply and moves on to the
			// status-name checks.
			Summary sum = (Summary) XmlParser.parse(new ByteArrayInputStream(responseText.getBytes()), Screen.LOGIN);
			if (sum == null) {
				Log.w("DSRHttpClient", "Failed");
				// The status names are compared against the whole trimmed first line, so
				// "LICENSEEXPIRED" matches but "LICENSEEXPIRED: renew" falls through to code 6.
				if (RequestStatus.INVLIDCREDENTIALS.name().equals(responseText)) {
					result = new OperationResult(false, 2);
				} else if (RequestStatus.LICENSEEXPIRED.name().equals(responseText)) {
					result = new OperationResult(false, 3);
				} else if (RequestStatus.INPUT.name().equals(responseText)) {
					result = new OperationResult(false, 6);
				} else {
					result = new OperationResult(false, 6);
				}
			} else {
				Log.w("DSRHttpClient", "Successful");
				result = new OperationResult(true, sum);
			}
		} catch (DSRException ce) {
			Log.e("DSRHttpClient", "Login", ce);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "login", ce);
			result = new OperationResult(false, 1);
		} catch (SocketTimeoutException se) {
			Log.e("DSRHttpClient", "Login", se);
			// Timeouts and socket errors are written only to the device log, not passed to
			// logException as the other failure kinds are.
			result = new OperationResult(false, 11);
		} catch (SocketException se) {
			Log.e("DSRHttpClient", "Login", se);
			result = new OperationResult(false, 12);
		} catch (ConnectTimeoutException cte) {
			Log.e("DSRHttpClient", "Login", cte);
			result = new OperationResult(false, 11);
		} catch (ClientProtocolException e) {
			Log.e("DSRHttpClient", "Login", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "Login", e);
			result = new OperationResult(false, 4);
		} catch (IOException e) {
			Log.e("DSRHttpClient", "Login", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "Login", e);
			result = new OperationResult(false, 13);
		} catch (URISyntaxException e) {
			Log.e("DSRHttpClient", "Login", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "Login", e);
			result = new OperationResult(false, 5);
		} catch (Exception e) {
			Log.e("DSRHttpClient", "Login", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "Login", e);
			result = new OperationResult(false, 6);
		} finally {
			// The response stream is closed before the client is shut down; close errors are
			// swallowed so they cannot replace the result already chosen.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (httpClient != null) {
				// Shutting down the connection manager releases the connection this one-off client
				// opened.
				closeClient(httpClient);
			}
		}

		// On the paths shown every branch above assigns result, so this default only applies if
		// one leaves it null.
		if (result == null) {
			result = new OperationResult(false);
		}
		return result;
	}

	/**
	 * Same request shape as login, sent to the register endpoint, and the actionType sent is also
	 * LOGIN. Any reply that does not parse as a Summary gives code 14, with no matching on status
	 * names.
	 */
	public synchronized OperationResult register(String userName, String pwd, Summary sum) {
		DefaultHttpClient httpClient = null;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("emailId", userName));
		parameters.add(new BasicNameValuePair("password", pwd));
		String xmlString = XmlBuilder.toXml(sum);
		parameters.add(new BasicNameValuePair("DSRXML", xmlString));
		parameters.add(new BasicNameValuePair("actionType", "LOGIN"));
		parameters.add(new BasicNameValuePair("osVersion", getOsVersion()));
		parameters.add(new BasicNameValuePair("deviceName", getDeviceName()));
		parameters.add(new BasicNameValuePair("dsrVersion", getAppVersion()));
		parameters.add(new BasicNameValuePair("country", getUserCountry()));
		InputStream in = null;
		OperationResult result = null;
		try {
			URI uri = URIUtils.createURI("http", serverHost(), serverPort(), "/DSRApp/dsrRegister", null, null);
			HttpPost request = new HttpPost(uri);
			request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			httpClient = new DefaultHttpClient();
			HttpResponse response = execute(httpClient, request);

			in = openStream(response);
			String responseText = readResponse(in, response);
			Summary sumResponse = (Summary) XmlParser.parse(new ByteArrayInputStream(responseText.getBytes()),
					Screen.REGISTER);
			if (sumResponse == null) {
				Log.w("DSRHttpClient", "Failed");
				result = new OperationResult(false, 14);
			} else {
				Log.w("DSRHttpClient", "Successful");
				result = new OperationResult(true, sumResponse);
			}
		} catch (DSRException ce) {
			Log.e("DSRHttpClient", "registration", ce);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "registration", ce);
			result = new OperationResult(false, 1);
		} catch (SocketTimeoutException se) {
			Log.e("DSRHttpClient", "registration", se);
			result = new OperationResult(false, 11);
		} catch (SocketException se) {
			Log.e("DSRHttpClient", "registration", se);
			result = new OperationResult(false, 12);
		} catch (ConnectTimeoutException cte) {
			Log.e("DSRHttpClient", "registration", cte);
			result = new OperationResult(false, 11);
		} catch (ClientProtocolException e) {
			Log.e("DSRHttpClient", "registration", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "registration", e);
			result = new OperationResult(false, 4);
		} catch (IOException e) {
			Log.e("DSRHttpClient", "registration", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "registration", e);
			result = new OperationResult(false, 13);
		} catch (URISyntaxException e) {
			Log.e("DSRHttpClient", "registration", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "registration", e);
			result = new OperationResult(false, 5);
		} catch (Exception e) {
			Log.e("DSRHttpClient", "registration", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "registration", e);
			result = new OperationResult(false, 6);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (httpClient != null) {
				closeClient(httpClient);
			}
		}
		if (result == null) {
			result = new OperationResult(false);
		}
		return result;
	}

	/**
	 * Sends the old password in the same password field login uses, plus newPassword, and no
	 * actionType. A reply that is not a Summary gives code 2, the code login uses for
	 * INVLIDCREDENTIALS, with no status-name matching.
	 */
	public synchronized OperationResult changePassword(String userName, String oldPwd, String newPwd,
			Summary localSum) {
		DefaultHttpClient httpClient = null;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("emailId", userName));
		parameters.add(new BasicNameValuePair("password", oldPwd));
		parameters.add(new BasicNameValuePair("newPassword", newPwd));
		String xmlString = XmlBuilder.toXml(localSum);
		parameters.add(new BasicNameValuePair("DSRXML", xmlString));
		parameters.add(new BasicNameValuePair("osVersion", getOsVersion()));
		parameters.add(new BasicNameValuePair("deviceName", getDeviceName()));
		parameters.add(new BasicNameValuePair("dsrVersion", getAppVersion()));
		parameters.add(new BasicNameValuePair("country", getUserCountry()));
		InputStream in = null;
		OperationResult result = null;
		try {
			URI uri = URIUtils.createURI("http", serverHost(), serverPort(), "/DSRApp/dsrPasswordChange", null, null);
			HttpPost request = new HttpPost(uri);
			request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			httpClient = new DefaultHttpClient();
			HttpResponse response = execute(httpClient, request);

			in = openStream(response);
			String responseText = readResponse(in, response);
			Summary sumResponse = (Summary) XmlParser.parse(new ByteArrayInputStream(responseText.getBytes()),
					Screen.CHANGEPASSWORD);
			if (sumResponse == null) {
				Log.w("DSRHttpClient", "Failed");
				result = new OperationResult(false, 2);
			} else {
				Log.w("DSRHttpClient", "Successful");
				result = new OperationResult(true, sumResponse);
			}
		} catch (DSRException ce) {
			Log.e("DSRHttpClient", "paswordChange", ce);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "paswordChange", ce);
			result = new OperationResult(false, 1);
		} catch (SocketTimeoutException se) {
			Log.e("DSRHttpClient", "paswordChange", se);
			result = new OperationResult(false, 11);
		} catch (SocketException se) {
			Log.e("DSRHttpClient", "paswordChange", se);
			result = new OperationResult(false, 12);
		} catch (ConnectTimeoutException cte) {
			Log.e("DSRHttpClient", "paswordChange", cte);
			result = new OperationResult(false, 11);
		} catch (ClientProtocolException e) {
			Log.e("DSRHttpClient", "paswordChange", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "paswordChange", e);
			result = new OperationResult(false, 4);
		} catch (IOException e) {
			Log.e("DSRHttpClient", "paswordChange", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "paswordChange", e);
			result = new OperationResult(false, 13);
		} catch (URISyntaxException e) {
			Log.e("DSRHttpClient", "paswordChange", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "paswordChange", e);
			result = new OperationResult(false, 5);
		} catch (Exception e) {
			Log.e("DSRHttpClient", "paswordChange", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "paswordChange", e);
			result = new OperationResult(false, 6);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (httpClient != null) {
				closeClient(httpClient);
			}
		}
		if (result == null) {
			result = new OperationResult(false);
		}
		return result;
	}

	/**
	 * GETs the rates for a US postal code from the tax-rate service, whose base URL can be
	 * replaced with the dsr.taxrates.url property, and reads the JSON body with RatesJsonReader
	 * instead of readResponse. On success the TaxRateSummary is returned as the third
	 * OperationResult argument, with no Summary.
	 */
	public synchronized OperationResult getAvalaraTaxRates(String postalCode) {
		HttpGet request;
		InputStream in = null;
		DefaultHttpClient httpClient = null;
		OperationResult result;
		try {
			// The postal code is URL-encoded as UTF-8 so spaces or symbols cannot break the query;
			// a null postalCode makes URLEncoder throw NullPointerException, which the generic
			// catch turns into code 6.
			String url = System.getProperty("dsr.taxrates.url", "https://taxrates.api.avalara.com") + "/postal?country=usa&postal=" + URLEncoder.encode(postalCode, "UTF-8") + "&apikey=YOUR_AVALARA_API_KEY";
			// There is no URISyntaxException clause here: HttpGet(String) reports a malformed URL
			// as IllegalArgumentException, which also lands in the generic catch.
			request = new HttpGet(url);
			httpClient = new DefaultHttpClient();

			final HttpResponse response = execute(httpClient, request);
			in = openStream(response);
			// The stream goes straight to RatesJsonReader, so the body is read as JSON rather than
			// cut to its first line.
			TaxRateSummary taxRate = RatesJsonReader.read(in);
			if (taxRate == null) {
				Log.w("DSRHttpClient", "Failed");
				result = new OperationResult(false, 6);
			} else {
				Log.w("DSRHttpClient", "Successful");
				// Stamps the requested code on the summary so callers can tell which postal code
				// these rates belong to.
				taxRate.setPostCode(postalCode);
				result = new OperationResult(true, null, taxRate);
			}
		} catch (DSRException ce) {
			Log.e("DSRHttpClient", "getAvalaraTaxRates", ce);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "getAvalaraTaxRates", ce);
			result = new OperationResult(false, 1);
		} catch (SocketTimeoutException se) {
			Log.e("DSRHttpClient", "getAvalaraTaxRates", se);
			result = new OperationResult(false, 11);
		} catch (SocketException se) {
			Log.e("DSRHttpClient", "getAvalaraTaxRates", se);
			result = new OperationResult(false, 12);
		} catch (ConnectTimeoutException cte) {
			Log.e("DSRHttpClient", "getAvalaraTaxRates", cte);
			result = new OperationResult(false, 11);
		} catch (ClientProtocolException e) {
			Log.e("DSRHttpClient", "getAvalaraTaxRates", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "getAvalaraTaxRates", e);
			result = new OperationResult(false, 4);
		} catch (IOException e) {
			Log.e("DSRHttpClient", "getAvalaraTaxRates", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "getAvalaraTaxRates", e);
			result = new OperationResult(false, 13);
		} catch (Exception e) {
			Log.e("DSRHttpClient", "getAvalaraTaxRates", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "getAvalaraTaxRates", e);
			result = new OperationResult(false, 6);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (httpClient != null) {
				closeClient(httpClient);
			}
		}

		if (result == null) {
			result = new OperationResult(false);
		}
		return result;

	}

	/**
	 * Posts the local Summary as XML with credentials and device details. Only a first reply line
	 * equal to OutcomeStatus.SUCCESS counts as success; any other text, including an empty body,
	 * gives code 16. Its log tags read "registration", so log searches for this call must use that
	 * tag.
	 */
	public synchronized OperationResult sendSalesRecord(String userName, String pwd, Summary localSum) {
		DefaultHttpClient httpClient = null;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("emailId", userName));
		parameters.add(new BasicNameValuePair("password", pwd));
		String xmlString = XmlBuilder.toXml(localSum);
		parameters.add(new BasicNameValuePair("DSRXML", xmlString));
		parameters.add(new BasicNameValuePair("osVersion", getOsVersion()));
		parameters.add(new BasicNameValuePair("deviceName", getDeviceName()));
		parameters.add(new BasicNameValuePair("dsrVersion", getAppVersion()));
		parameters.add(new BasicNameValuePair("country", getUserCountry()));
		InputStream in = null;
		OperationResult result = null;
		try {
			URI uri = URIUtils.createURI("http", serverHost(), serverPort(), "/DSRApp/dsrSalesRecord", null, null);
			HttpPost request = new HttpPost(uri);
			request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			httpClient = new DefaultHttpClient();
			HttpResponse response = execute(httpClient, request);

			in = openStream(response);
			String responseText = readResponse(in, response);

			// Exact, case-sensitive match after readResponse trimmed the line, so "SUCCESS" with
			// surrounding spaces passes but "success" does not.
			if (responseText.equals(OutcomeStatus.SUCCESS.name())) {
				Log.w("DSRHttpClient", "Successful");
				result = new OperationResult(true);
			} else {
				Log.w("DSRHttpClient", "Failed");
				result = new OperationResult(false, 16);
			}

		} catch (DSRException ce) {
			Log.e("DSRHttpClient", "registration", ce);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "registration", ce);
			result = new OperationResult(false, 1);
		} catch (SocketTimeoutException se) {
			Log.e("DSRHttpClient", "registration", se);
			result = new OperationResult(false, 11);
		} catch (SocketException se) {
			Log.e("DSRHttpClient", "registration", se);
			result = new OperationResult(false, 12);
		} catch (ConnectTimeoutException cte) {
			Log.e("DSRHttpClient", "registration", cte);
			result = new OperationResult(false, 11);
		} catch (ClientProtocolException e) {
			Log.e("DSRHttpClient", "registration", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "registration", e);
			result = new OperationResult(false, 4);
		} catch (IOException e) {
			Log.e("DSRHttpClient", "registration", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "registration", e);
			result = new OperationResult(false, 13);
		} catch (URISyntaxException e) {
			Log.e("DSRHttpClient", "registration", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "registration", e);
			result = new OperationResult(false, 5);
		} catch (Exception e) {
			Log.e("DSRHttpClient", "registration", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "registration", e);
			result = new OperationResult(false, 6);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (httpClient != null) {
				closeClient(httpClient);
			}
		}
		if (result == null) {
			result = new OperationResult(false);
		}
		return result;

	}

	/**
	 * Uploads the local Summary plus up to two photos of one sale entry as a multipart form, so
	 * binary files can travel with the text fields. As in sendSalesRecord, success means an exact
	 * OutcomeStatus.SUCCESS reply, and anything else gives code 16.
	 */
	public synchronized OperationResult onlineBackup(String userName, String pwd, Summary localSum, SaleEntry entry,
			File fileImage1, File fileImage2) {
		DefaultHttpClient httpClient = null;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("emailId", userName));
		parameters.add(new BasicNameValuePair("password", pwd));
		String xmlString = XmlBuilder.toXml(localSum);
		parameters.add(new BasicNameValuePair("DSRXML", xmlString));
		parameters.add(new BasicNameValuePair("osVersion", getOsVersion()));
		parameters.add(new BasicNameValuePair("deviceName", getDeviceName()));
		parameters.add(new BasicNameValuePair("dsrVersion", getAppVersion()));
		parameters.add(new BasicNameValuePair("country", getUserCountry()));
		InputStream in = null;
		OperationResult result = null;
		HttpResponse res;
		try {
			URI uri = URIUtils.createURI("http", serverHost(), serverPort(), "/DSRApp/dsrOnlineBackup", null, null);
			HttpPost request = new HttpPost(uri);
			httpClient = new DefaultHttpClient();

			// BROWSER_COMPATIBLE mode leaves out the per-part Content-Type and transfer-encoding
			// headers, matching what browsers send for form uploads.
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The form fields are copied in first, skipping null values, because a multipart body
			// cannot use UrlEncodedFormEntity.
			addParameters(entity, parameters);
			// A photo is attached only when the entry reports one and the file is on disk; a null
			// entry throws inside the try and ends as code 6.
			if (entry.isFirstPhoto() && fileImage1 != null && fileImage1.exists()) {
				FileBody mBin = new FileBody(fileImage1);
				entity.addPart("image1", mBin);
			}
			if (entry.isSecondPhoto() && fileImage2 != null && fileImage2.exists()) {
				FileBody mBin1 = new FileBody(fileImage2);
				entity.addPart("image2", mBin1);
			}

			request.setEntity(entity);

			res = execute(httpClient, request);
			in = openStream(res);
			String responseText = readResponse(in, res);
			if (responseText.equals(OutcomeStatus.SUCCESS.name())) {
				Log.w("DSRHttpClient", "Successful");
				result = new OperationResult(true);
			} else {
				Log.w("DSRHttpClient", "Failed");
				result = new OperationResult(false, 16);
			}
		} catch (DSRException ce) {
			Log.e("DSRHttpClient", "onlineBackUpRequest", ce);
			AbstractDSRActivity.getApp().logException("DSRHttpClient","onlineBackUpRequest", ce);
			result = new OperationResult(false, 1);
		} catch (SocketTimeoutException se) {
			Log.e("DSRHttpClient", "onlineBackUpRequest", se);
			result = new OperationResult(false, 11);
		} catch (SocketException se) {
			Log.e("DSRHttpClient", "onlineBackUpRequest", se);
			result = new OperationResult(false, 12);
		} catch (ConnectTimeoutException cte) {
			Log.e("DSRHttpClient", "onlineBackUpRequest", cte);
			result = new OperationResult(false, 11);
		} catch (ClientProtocolException e) {
			Log.e("DSRHttpClient", "onlineBackUpRequest", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient","onlineBackUpRequest", e);
			result = new OperationResult(false, 4);
		} catch (IOException e) {
			Log.e("DSRHttpClient", "onlineBackUpRequest", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient","onlineBackUpRequest", e);
			result = new OperationResult(false, 13);
		} catch (URISyntaxException e) {
			Log.e("DSRHttpClient", "onlineBackUpRequest", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient","onlineBackUpRequest", e);
			result = new OperationResult(false, 5);
		} catch (Exception e) {
			Log.e("DSRHttpClient", "onlineBackUpRequest", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient","onlineBackUpRequest", e);
			result = new OperationResult(false, 6);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (httpClient != null) {
				closeClient(httpClient);
			}
		}
		if (result == null) {
			result = new OperationResult(false);
		}
		return result;

	}

	/**
	 * Asks the server for sale entries between startDate and endDate, sending credentials, the two
	 * dates and device details but no Summary XML. A parsed map of entries by date is set on
	 * localSum, and that same object is returned, so the caller's summary is changed in place.
	 */
	public synchronized OperationResult onlineSync(String userName, String pwd, Summary localSum, Date startDate,
			Date endDate) {
		HttpPost request;
		DefaultHttpClient httpClient = null;
		InputStream in = null;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("emailId", userName));
		parameters.add(new BasicNameValuePair("password", pwd));
		// The dates are formatted before the try block, so an exception from DateUtils reaches the
		// caller instead of becoming a result code.
		parameters.add(new BasicNameValuePair("startDate", DateUtils.formatSlashDateTime(startDate)));
		parameters.add(new BasicNameValuePair("endDate", DateUtils.formatSlashDateTime(endDate)));
		parameters.add(new BasicNameValuePair("osVersion", getOsVersion()));
		parameters.add(new BasicNameValuePair("deviceName", getDeviceName()));
		parameters.add(new BasicNameValuePair("dsrVersion", getAppVersion()));
		parameters.add(new BasicNameValuePair("country", getUserCountry()));

		OperationResult result = null;
		try {
			URI uri = URIUtils.createURI("http", serverHost(), serverPort(), "/DSRApp/dsrOnlineSync", null, null);
			request = new HttpPost(uri);
			request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			httpClient = new DefaultHttpClient();

			HttpResponse response = execute(httpClient, request);
			in = openStream(response);
			String responseText = readResponse(in, response);
			// The cast checks only for HashMap; a reply parsed into any other type throws
			// ClassCastException, which the generic catch turns into code 6.
			HashMap<Date, SaleEntry> entriesByDate = (HashMap<Date, SaleEntry>) XmlParser.parse(
					new ByteArrayInputStream(responseText.getBytes()), Screen.ONLINESYNC);
			// The failure codes follow login: 2 for INVLIDCREDENTIALS, 3 for LICENSEEXPIRED, 6
			// otherwise; unlike login, no "Failed" warning is logged.
			if (entriesByDate == null) {
				if (RequestStatus.INVLIDCREDENTIALS.name().equals(responseText)) {
					result = new OperationResult(false, 2);
				} else if (RequestStatus.LICENSEEXPIRED.name().equals(responseText)) {
					result = new OperationResult(false, 3);
				} else if (RequestStatus.INPUT.name().equals(responseText)) {
					result = new OperationResult(false, 6);
				} else {
					result = new OperationResult(false, 6);
				}
			} else {
				Log.w("DSRHttpClient", "Successful");
				localSum.setEntriesByDate(entriesByDate);
				result = new OperationResult(true, localSum);
			}

		} catch (DSRException ce) {
			// The log tags in this method read "Login", the same tags the login method uses.
			Log.e("DSRHttpClient", "Login", ce);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "login", ce);
			result = new OperationResult(false, 1);
		} catch (SocketTimeoutException se) {
			Log.e("DSRHttpClient", "Login", se);
			result = new OperationResult(false, 11);
		} catch (SocketException se) {
			Log.e("DSRHttpClient", "Login", se);
			result = new OperationResult(false, 12);
		} catch (ConnectTimeoutException cte) {
			Log.e("DSRHttpClient", "Login", cte);
			result = new OperationResult(false, 11);
		} catch (ClientProtocolException e) {
			Log.e("DSRHttpClient", "Login", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "Login", e);
			result = new OperationResult(false, 4);
		} catch (IOException e) {
			Log.e("DSRHttpClient", "Login", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "Login", e);
			result = new OperationResult(false, 13);
		} catch (URISyntaxException e) {
			Log.e("DSRHttpClient", "Login", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "Login", e);
			result = new OperationResult(false, 5);
		} catch (Exception e) {
			Log.e("DSRHttpClient", "Login", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "Login", e);
			result = new OperationResult(false, 6);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (httpClient != null) {
				closeClient(httpClient);
			}
		}

		if (result == null) {
			result = new OperationResult(false);
		}
		return result;
	}

	/**
	 * Sends an email through the server as one multipart request, with the subject, the escaped
	 * body and optional attachments (two images and an Excel report). Only EMAILRECORD emails
	 * carry the Summary XML; other types send an empty DSRXML. A SUCCESS reply gives a success
	 * result, and any other reply is reported through logException before being mapped to code 2,
	 * 3 or 6 as in login.
	 */
	public synchronized OperationResult sendEmail(String userName, String pwd, EmailType emailType, String subject,
			String body, Summary localSum, SaleEntry entry, File fileImage1, File fileImage2, File excelReport) {
		DefaultHttpClient httpClient = null;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("emailId", userName));
		parameters.add(new BasicNameValuePair("password", pwd));
		// emailType is read before the try, so a null type throws NullPointerException to the
		// caller.
		parameters.add(new BasicNameValuePair("emailType", emailType.name()));
		parameters.add(new BasicNameValuePair("emailSubject", subject));
		// XML escaping turns, for example, "a < b & c" into "a &lt; b &amp; c" before it is sent.
		parameters.add(new BasicNameValuePair("emailBody", StringEscapeUtils.escapeXml(body)));
		String xmlString = emailType == EmailType.EMAILRECORD ? XmlBuilder.toXml(localSum) : "";
		parameters.add(new BasicNameValuePair("DSRXML", xmlString));
		// Only the file name is sent here; the file content goes separately as the excelReport
		// part, and only if the file exists.
		parameters.add(new BasicNameValuePair("excelFileName", excelReport != null ? excelReport.getName() : ""));
		parameters.add(new BasicNameValuePair("osVersion", getOsVersion()));
		parameters.add(new BasicNameValuePair("deviceName", getDeviceName()));
		parameters.add(new BasicNameValuePair("dsrVersion", getAppVersion()));
		parameters.add(new BasicNameValuePair("country", getUserCountry()));
		InputStream in = null;
		OperationResult result = null;
		try {
			URI uri = URIUtils.createURI("http", serverHost(), serverPort(), "/DSRApp/dsrEmail", null, null);
			HttpPost request = new HttpPost(uri);
			httpClient = new DefaultHttpClient();
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			addParameters(entity, parameters);
			// Unlike onlineBackup, the images are attached on file presence alone, with no check
			// of the entry's photo flags.
			if (fileImage1 != null && fileImage1.exists()) {
				FileBody mBin = new FileBody(fileImage1);
				entity.addPart("image1", mBin);
			}
			if (fileImage2 != null && fileImage2.exists()) {
				FileBody mBin1 = new FileBody(fileImage2);
				entity.addPart("image2", mBin1);
			}
			if (excelReport != null && excelReport.exists()) {
				FileBody excel = new FileBody(excelReport);
				entity.addPart("excelReport", excel);
			}
			request.setEntity(entity);
			HttpResponse response = execute(httpClient, request);

			in = openStream(response);
			String responseText = readResponse(in, response);
			// Compared against RequestStatus.SUCCESS, whereas sendSalesRecord and onlineBackup
			// compare against OutcomeStatus.SUCCESS.
			if (RequestStatus.SUCCESS.name().equals(responseText)) {
				result = new OperationResult(true, null);
			} else {
				// A non-success reply is recorded through logException with the server's text,
				// which the other methods do only for thrown exceptions.
				AbstractDSRActivity.getApp().logException("DSRHttpClient", "sendEmail",
						new Exception("Email not sent!. Response was " + responseText));
				if (RequestStatus.INVLIDCREDENTIALS.name().equals(responseText)) {
					result = new OperationResult(false, 2);
				} else if (RequestStatus.LICENSEEXPIRED.name().equals(responseText)) {
					result = new OperationResult(false, 3);
				} else if (RequestStatus.INPUT.name().equals(responseText)) {
					result = new OperationResult(false, 6);
				} else {
					result = new OperationResult(false, 6);
				}
			}

		} catch (DSRException ce) {
			Log.e("DSRHttpClient", "sendEmail", ce);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "sendEmail", ce);
			result = new OperationResult(false, 1);
		} catch (SocketTimeoutException se) {
			Log.e("DSRHttpClient", "sendEmail", se);
			result = new OperationResult(false, 11);
		} catch (SocketException se) {
			Log.e("DSRHttpClient", "sendEmail", se);
			result = new OperationResult(false, 12);
		} catch (ConnectTimeoutException cte) {
			Log.e("DSRHttpClient", "sendEmail", cte);
			result = new OperationResult(false, 11);
		} catch (ClientProtocolException e) {
			Log.e("DSRHttpClient", "sendEmail", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "sendEmail", e);
			result = new OperationResult(false, 4);
		} catch (IOException e) {
			Log.e("DSRHttpClient", "sendEmail", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "sendEmail", e);
			result = new OperationResult(false, 13);
		} catch (URISyntaxException e) {
			Log.e("DSRHttpClient", "sendEmail", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "sendEmail", e);
			result = new OperationResult(false, 5);
		} catch (Exception e) {
			Log.e("DSRHttpClient", "sendEmail", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "sendEmail", e);
			result = new OperationResult(false, 6);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (httpClient != null) {
				closeClient(httpClient);
			}
		}

		if (result == null) {
			result = new OperationResult(false);
		}
		return result;

	}

	/**
	 * Applies the same settings to every request just before sending: 8000 ms to open the
	 * connection and 10000 ms of allowed silence while reading. Running past either raises the
	 * timeout exceptions that callers map to code 11. Callers already hold the instance lock, so
	 * the synchronized modifier simply re-enters it.
	 */
	private synchronized HttpResponse execute(DefaultHttpClient httpClient, HttpUriRequest request)
			throws IOException, DSRException {
		setUserAgent(httpClient, "DSRHttpClient");
		setConnectionTimeout(httpClient, 8000);
		setSocketTimeout(httpClient, 10000);
		HttpResponse response;
		response = httpClient.execute(request);
		// A null response becomes a DSRException so callers report code 1 rather than failing
		// later with a NullPointerException.
		if (response == null)
			throw new DSRException("Response is empty");
		return response;
	}

	// The parameters go in the request's body, as in every call to the server, never in its URL,
	// where the password would show in logs
	private void addParameters(MultipartEntity entity, List<NameValuePair> parameters) throws UnsupportedEncodingException {
		for (NameValuePair parameter : parameters) {
			// Null values are skipped because a StringBody cannot be built from null; a null
			// country from getUserCountry, for example, leaves the country part out of the request
			// entirely.
			if (parameter.getValue() != null)
				entity.addPart(parameter.getName(), new StringBody(parameter.getValue(), Charset.forName("UTF-8")));
		}
	}

	/**
	 * Only logs the status line; callers decide success from the body text alone. Returns null
	 * when the response has no entity, which readResponse turns into "".
	 */
	private InputStream openStream(HttpResponse response) throws IOException {
		Log.w("DSRHttpClient", response.getStatusLine().toString());
		HttpEntity entity = response.getEntity();
		return entity != null ? entity.getContent() : null;
	}

	// Only the first line of the body is read, trimmed; empty if there is none
	private String readResponse(InputStream in, HttpResponse response) throws IOException {
		if (in != null) {
			// InputStreamReader without a charset decodes with the platform default; lines after
			// the first stay unread until the caller closes the stream.
			String responseMessage = new BufferedReader(new InputStreamReader(in)).readLine();

			if (responseMessage != null) {
				return responseMessage.trim();
			}
		}
		return "";
	}

	/**
	 * Shuts down the client's connection manager; errors are logged and reported through
	 * logException but never rethrown, so the call cannot throw out of a finally block.
	 */
	public void closeClient(DefaultHttpClient httpClient) {
		try {
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e("DSRHttpClient", "shutdown", e);
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "shutdown", e);
		}
	}

	/**
	 * Stores the user agent in the client's parameters, where it applies to every later request
	 * made with that client.
	 */
	public void setUserAgent(DefaultHttpClient httpClient, String userAgent) {
		HttpParams params = httpClient.getParams();
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	}

	/**
	 * CONNECTION_TIMEOUT limits, in milliseconds, how long opening the TCP connection may take.
	 */
	private void setConnectionTimeout(DefaultHttpClient httpClient, int timeoutMillis) {
		HttpParams params = httpClient.getParams();
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutMillis);
	}

	/**
	 * SO_TIMEOUT limits, in milliseconds, how long a read may wait for data; zero would mean
	 * waiting forever.
	 */
	private void setSocketTimeout(DefaultHttpClient httpClient, int timeoutMillis) {
		HttpParams params = httpClient.getParams();
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutMillis);
	}

	/**
	 * Builds "ANDROID : ", then the release name, " : " and the SDK level; if reading Build fails,
	 * the plain "ANDROID" default is returned.
	 */
	public String getOsVersion() {
		String osVersion = "ANDROID";
		try {
			osVersion = "ANDROID : " + android.os.Build.VERSION.RELEASE + " : " + Build.VERSION.SDK_INT;
		} catch (Exception e) {
			// do nothing
		}
		return osVersion;
	}

	/**
	 * Reads the installed package's versionName through the app's PackageManager; any exception
	 * leaves the "ANDROID" default.
	 */
	public String getAppVersion() {
		String appVersion = "ANDROID";
		try {
			appVersion = AbstractDSRActivity.getApp().getApplicationContext().getPackageManager()
					.getPackageInfo(AbstractDSRActivity.getApp().getApplicationContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			// do nothing
		}
		return appVersion;

	}

	/**
	 * Avoids repeating the brand when the model already starts with it: manufacturer "acme" with
	 * model "acme X1" gives "Acme X1", while "acme" with model "Z5" gives "Acme Z5". The prefix
	 * test is case-sensitive, so "Acme" with "ACME Z5" gives "Acme ACME Z5".
	 */
	public String getDeviceName() {
		String deviceName;
		try {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			if (model.startsWith(manufacturer)) {
				deviceName = capitalize(model);
			} else {
				deviceName = capitalize(manufacturer) + " " + model;
			}
		} catch (Exception e) {
			// Reached if a Build field is null and startsWith throws; the manufacturer is returned
			// without capitalizing and may itself be null.
			deviceName = Build.MANUFACTURER;
		}
		return deviceName;
	}

	/**
	 * Returns a lower-case two-letter country code, taken from the SIM first and then the network,
	 * or null when neither gives one or the lookup throws. It is static, unlike the other device
	 * helpers, so it can be called without the instance.
	 */
	public static String getUserCountry() {

		try {
			final TelephonyManager tm = (TelephonyManager) AbstractDSRActivity.getApp().getApplicationContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			// Only a two-letter value is accepted, so an empty string falls through to the network
			// check.
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toLowerCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) {
			// Failures are reported and swallowed; the caller gets null, and multipart requests
			// then leave out the country part.
			AbstractDSRActivity.getApp().logException("DSRHttpClient", "getUserCountry", e);
		}
		return null;
	}

	/**
	 * Upper-cases only the first character, so "acme x1" becomes "Acme x1"; it returns "" for null
	 * or empty input and leaves text that starts with a capital unchanged.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

}
