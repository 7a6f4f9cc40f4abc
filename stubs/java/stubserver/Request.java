/*
 * Stand-in for the app's servers (helper of StubServer): one request as the server reads it
 * (query, form or multipart parameters, uploaded files, cookies) and its reply.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the whole exchange in the constructor. Query pairs are read first, then the body, either
 * as multipart parts or as form pairs, so a body value replaces a query value of the same name;
 * files only come from multipart parts that carry a filename. Each reply method sends the headers
 * and closes the body, so a request gets exactly one of json, html, redirect, notFound or send,
 * and setCookie must come before it.
 */
class Request {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	final HttpExchange ex;
	final String path;
	final boolean post;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> cookies = new HashMap<String, String>();

	Request(HttpExchange ex) throws IOException {
		this.ex = ex;
		path = ex.getRequestURI().getPath();
		post = "POST".equalsIgnoreCase(ex.getRequestMethod());
		readPairs(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			readMultipart(body, attribute(type, "boundary"));
		} else if (body.length > 0) {
			readPairs(new String(body, UTF8));
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
				}
			}
		}
	}

	/** The parameter as sent, or "" when absent. */
	String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	double doubleParam(String name, double fallback) {
		try {
			return Double.parseDouble(param(name).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	void setCookie(String value) {
		ex.getResponseHeaders().add("Set-Cookie", value);
	}

	void json(String text) throws IOException {
		send(200, "application/json; charset=utf-8", text.getBytes(UTF8));
	}

	void html(String text) throws IOException {
		send(200, "text/html; charset=utf-8", text.getBytes(UTF8));
	}

	void redirect(String url) throws IOException {
		ex.getResponseHeaders().set("Location", url);
		ex.sendResponseHeaders(302, -1);
	}

	void notFound() throws IOException {
		send(404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
	}

	void send(int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private void readPairs(String text) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!key.isEmpty()) {
				params.put(decode(key), decode(value));
			}
		}
	}

	private static String decode(String text) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	/** Parts as httpmime writes them: "--boundary CRLF headers CRLF CRLF content CRLF", then "--boundary--". */
	private void readMultipart(byte[] body, String boundary) {
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(LATIN1);
		byte[] headEnd = "\r\n\r\n".getBytes(LATIN1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headStop = indexOf(body, headEnd, start);
			if (next < 0 || headStop < 0 || headStop > next) {
				break;
			}
			String head = new String(body, start, headStop - start, UTF8);
			byte[] content = Arrays.copyOfRange(body, headStop + headEnd.length, next - 2);
			String name = attribute(head, "name");
			if (name != null) {
				if (attribute(head, "filename") != null) {
					files.put(name, content);
				} else {
					params.put(name, new String(content, UTF8));
				}
			}
			at = next;
		}
	}

	private static String attribute(String header, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
		if (!m.find()) {
			return null;
		}
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
