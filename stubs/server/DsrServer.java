// Stand-in for the app's own DSR server (/DSRApp/...) and for the tax-rate web service (/postal),
// neither of which can be had here. JDK only; run alone: java stubs/server/DsrServer.java PORT DATADIR
// State in DATADIR: accounts/<email>/account.xml (one line: <dsr><customer/><range/></dsr>),
// accounts/<email>/entries/<yyyyMMdd>.xml (one <entry/>), accounts/<email>/images/<yyyyMMdd>_<1|2>.jpg,
// outbox/<n>/email.txt plus the email's attachments under their file names.
// Tax rates come from the file named by -Ddsr.taxrates.file (default stubs/server/taxrates.csv).
package dsrstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class DsrServer {

	static final int TRIAL_DAYS = 30;
	static final String[] CUSTOMER = { "firstName", "lastName", "label", "currency", "tag", "reference", "note" };
	static final String[] RANGE = { "start", "end", "cycle" };
	static final String[] ENTRY = { "reference", "date", "currency", "taxableSales", "nonTaxableSales",
			"taxCollected", "firstPhoto", "secondPhoto", "createdAt" };

	private final File dataDir;

	private DsrServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public static HttpServer start(int port, File dataDir) throws IOException {
		DsrServer dsr = new DsrServer(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/DSRApp/", dsr::handle);
		server.createContext("/postal", dsr::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
	}

	static class Part {
		String fileName;
		byte[] data;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().replaceFirst(".*/", "");
		int code = 200;
		Object answer;
		try {
			// /DSRApp/ calls carry their parameters in the body, never in the URL; /postal in the query
			Map<String, String> q = op.equals("postal") ? query(ex.getRequestURI().getRawQuery()) : new HashMap<String, String>();
			answer = op.equals("postal") ? rates(q.get("postal")) : dsr(op, q, parts(ex, q));
			if (answer == null)
				code = 404;
			else if (answer instanceof String && op.equals("dsrPictures"))
				code = 403;
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			answer = "ERROR";
		}
		byte[] body = answer instanceof byte[] ? (byte[]) answer
				: (answer == null ? "" : answer + "\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/jpeg"
				: op.equals("postal") ? "application/json" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	// Answers a /DSRApp/ call: a one-line document or status word, picture bytes, or null (404)
	private Object dsr(String op, Map<String, String> q, Map<String, Part> parts) throws Exception {
		String email = q.get("emailId");
		File home = new File(new File(dataDir, "accounts"), email);
		File accountFile = new File(home, "account.xml");
		if (op.equals("dsrRegister")) {
			if (accountFile.exists())
				return "INPUT";
			Map<String, String> cust = attrs(parse(q.get("DSRXML")), "customer", CUSTOMER);
			cust.put("reference", email);
			cust.put("note", q.get("password"));
			Map<String, String> range = new LinkedHashMap<String, String>();
			Calendar end = Calendar.getInstance();
			range.put("start", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(end.getTime()));
			end.add(Calendar.DAY_OF_MONTH, TRIAL_DAYS);
			range.put("end", new SimpleDateFormat("dd/MM/yyyy").format(end.getTime()));
			range.put("cycle", "TRIALFREE");
			home.mkdirs();
			write(accountFile, "<dsr>" + el("customer", cust) + el("range", range) + "</dsr>");
			return account(cust, range, "REGISTER");
		}
		if (!accountFile.exists())
			return "INVLIDCREDENTIALS";
		Document account = parse(read(accountFile));
		Map<String, String> cust = attrs(account, "customer", CUSTOMER);
		Map<String, String> range = attrs(account, "range", RANGE);
		if (!cust.get("note").equals(q.get("password")))
			return "INVLIDCREDENTIALS";
		if (op.equals("dsrPasswordChange")) {
			cust.put("note", q.get("newPassword"));
			write(accountFile, "<dsr>" + el("customer", cust) + (range == null ? "" : el("range", range)) + "</dsr>");
			return account(cust, range, "PASSWORD");
		}
		if (op.equals("dsrPictures")) {
			File image = new File(home, "images/" + key(q.get("recordDate")) + "_" + q.get("pictureNo") + ".jpg");
			return image.exists() ? Files.readAllBytes(image.toPath()) : null;
		}
		if (expired(range))
			return "LICENSEEXPIRED";
		switch (op) {
		case "dsrLogin":
			return account(cust, range, "LOGIN");
		case "dsrSalesRecord":
		case "dsrOnlineBackup":
			Document doc = parse(q.get("DSRXML"));
			Map<String, String> entry = attrs(doc, "entry", ENTRY);
			String day = key(entry.get("date"));
			File entryFile = new File(home, "entries/" + day + ".xml");
			if (doc.getDocumentElement().getAttribute("action").equals("DELETE")) {
				entryFile.delete();
				new File(home, "images/" + day + "_1.jpg").delete();
				new File(home, "images/" + day + "_2.jpg").delete();
				return "SUCCESS";
			}
			entryFile.getParentFile().mkdirs();
			write(entryFile, el("entry", entry));
			for (int i = 1; i <= 2; i++) {
				Part image = parts.get("image" + i);
				if (image != null) {
					new File(home, "images").mkdirs();
					Files.write(new File(home, "images/" + day + "_" + i + ".jpg").toPath(), image.data);
				}
			}
			return "SUCCESS";
		case "dsrOnlineSync":
			String from = key(q.get("startDate")), to = key(q.get("endDate"));
			StringBuilder sync = new StringBuilder("<dsr action=\"SYNC\" outcome=\"SUCCESS\">");
			String[] names = new File(home, "entries").list();
			if (names != null) {
				Arrays.sort(names);
				for (String name : names) {
					String d = name.substring(0, 8);
					if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0)
						sync.append(read(new File(home, "entries/" + name)));
				}
			}
			return sync.append("</dsr>").toString();
		case "dsrEmail":
			File outbox = new File(dataDir, "outbox");
			int n = 1;
			while (new File(outbox, String.valueOf(n)).exists())
				n++;
			File dir = new File(outbox, String.valueOf(n));
			dir.mkdirs();
			write(new File(dir, "email.txt"), "To: " + email + "\nType: " + q.get("emailType") + "\nSubject: "
					+ q.get("emailSubject") + "\n\n" + unescape(q.get("emailBody")) + "\n");
			for (Part part : parts.values())
				Files.write(new File(dir, new File(part.fileName).getName()).toPath(), part.data);
			return "SUCCESS";
		default:
			return null;
		}
	}

	private static String account(Map<String, String> cust, Map<String, String> range, String action) {
		return "<dsr status=\"LOGGEDIN\" action=\"" + action + "\" outcome=\"SUCCESS\" licenceValid=\""
				+ !expired(range) + "\">" + el("customer", cust) + (range == null ? "" : el("range", range)) + "</dsr>";
	}

	// The licence has expired when its end day lies before today (the app's DateRange.isExpired)
	private static boolean expired(Map<String, String> range) {
		return range != null && key(range.get("end")).compareTo(new SimpleDateFormat("yyyyMMdd").format(new java.util.Date())) < 0;
	}

	// "dd/MM/yyyy..." to "yyyyMMdd", which sorts and compares by day
	private static String key(String slashDate) {
		return slashDate.substring(6, 10) + slashDate.substring(3, 5) + slashDate.substring(0, 2);
	}

	// The tax-rate service: rates of a post code from the data file, as RatesJsonReader reads them
	private static String rates(String postal) throws IOException {
		String file = System.getProperty("dsr.taxrates.file", "stubs/server/taxrates.csv");
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			String[] f = line.split(",");
			if (!f[0].equals(postal))
				continue;
			BigDecimal total = new BigDecimal(f[3]).add(new BigDecimal(f[5])).add(new BigDecimal(f[7]));
			return "{\"totalRate\": " + total.stripTrailingZeros().toPlainString() + ", \"rates\": ["
					+ rate(f[3], f[2], "State") + ", " + rate(f[5], f[4], "County") + ", " + rate(f[7], f[6], "City") + "]}";
		}
		return "{\"totalRate\": 0, \"rates\": []}";
	}

	private static String rate(String rate, String name, String type) {
		return "{\"rate\": " + rate + ", \"name\": \"" + name + "\", \"type\": \"" + type + "\"}";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	// The file parts of a multipart/form-data body, by part name; its other parts, and the fields of
	// a form body, go into q
	private static Map<String, Part> parts(HttpExchange ex, Map<String, String> q) throws IOException {
		Map<String, Part> parts = new HashMap<String, Part>();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			q.putAll(query(new String(body, StandardCharsets.ISO_8859_1)));
		if (type == null || !type.contains("boundary="))
			return parts;
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int pos = indexOf(data, delim, 0);
		while (pos >= 0 && pos + delim.length + 1 < data.length && data[pos + delim.length] != '-') {
			int head = pos + delim.length;
			int start = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
			int next = indexOf(data, delim, start);
			if (start < 4 || next < 0)
				break;
			String headers = new String(data, head, start - head, StandardCharsets.UTF_8);
			Part part = new Part();
			part.fileName = param(headers, "filename");
			part.data = Arrays.copyOfRange(data, start, next);
			if (part.fileName != null)
				parts.put(param(headers, "name"), part);
			else
				q.put(param(headers, "name"), new String(part.data, StandardCharsets.UTF_8));
			pos = next;
		}
		return parts;
	}

	private static String param(String headers, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	// The given attributes of the first element of that name, in the given order; null if none
	private static Map<String, String> attrs(Document doc, String tag, String[] keys) {
		Element e = (Element) doc.getElementsByTagName(tag).item(0);
		if (e == null)
			return null;
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		for (String key : keys)
			if (e.hasAttribute(key))
				attrs.put(key, e.getAttribute(key));
		return attrs;
	}

	private static String el(String name, Map<String, String> attrs) {
		StringBuilder sb = new StringBuilder("<" + name);
		for (Map.Entry<String, String> a : attrs.entrySet())
			if (a.getValue() != null)
				sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		return sb.append("/>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "&#10;").replace("\r", "&#13;");
	}

	// Undoes the client's StringEscapeUtils.escapeXml: the five named entities and &#NNN;
	private static String unescape(String s) {
		Matcher m = Pattern.compile("&(#[0-9]+|amp|lt|gt|quot|apos);").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String c = e.startsWith("#") ? new String(Character.toChars(Integer.parseInt(e.substring(1))))
					: e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : "'";
			m.appendReplacement(sb, Matcher.quoteReplacement(c));
		}
		return m.appendTail(sb).toString();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
	}

	private static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
