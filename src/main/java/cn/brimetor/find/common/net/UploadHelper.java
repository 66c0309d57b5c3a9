/*
 * Sends one HTTP POST whose body is multipart/form-data. Each text parameter becomes a text/plain
 * part, each file becomes an application/octet-stream part streamed from disk, and a closing
 * boundary ends the body. The single static method builds the connection, writes the body, checks
 * for HTTP 200 and reads the whole reply into a UTF-8 string. Nothing but the shared logger
 * outlives a call.
 */
package cn.brimetor.find.common.net;

import android.text.TextUtils;

import cn.brimetor.find.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传: posts form fields and files as multipart/form-data.
 */
public class UploadHelper {

	private static LogUtil mylogger = LogUtil.getLogger();

	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * Field name used for a file registered under an empty or null key.
	 */
	private static final String DEFAULT_FILE_FIELD = "file";

	private static final int TIME_OUT = 30 * 1000;

	/**
	 * Posts params (may be null) and files (field name -> file, may be null) to url as
	 * multipart/form-data. A non-empty cookie is sent in the Cookie header. Returns the response
	 * body; a reply that is not HTTP 200 is thrown as an IOException.
	 */
	public static String doPostUploadFile(String url, Map<String, String> params,
			Map<String, File> files, String cookie) throws IOException {
		mylogger.i("上传url :: " + url);
		// A random UUID separates the parts, so it is unlikely to appear inside a field value or
		// file content, where it would cut a part short.
		String boundary = UUID.randomUUID().toString();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setReadTimeout(TIME_OUT);
		conn.setConnectTimeout(TIME_OUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "keep-alive");
		conn.setRequestProperty("Charset", CHARSET);
		// The same boundary must appear here and before every part, or the server cannot split the
		// body.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		if (!TextUtils.isEmpty(cookie)) {
			conn.setRequestProperty("Cookie", cookie);
		}

		try {
			// Getting the output stream opens the connection, so every request header has to be
			// set before this point.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());

			// 文本参数
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"").append(LINE_END);
					sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
					sb.append(LINE_END);
					// A null value is sent as an empty part, not as the text "null". For key uid
					// and value 7 the part is --boundary, the Content-Disposition line with
					// name="uid", the Content-Type line, a blank line, then 7 and CRLF.
					sb.append(entry.getValue() == null ? "" : entry.getValue());
					sb.append(LINE_END);
					out.write(sb.toString().getBytes(CHARSET));
				}
			}

			// 文件
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					// A null or empty key falls back to the field name "file".
					String field = TextUtils.isEmpty(entry.getKey()) ? DEFAULT_FILE_FIELD : entry.getKey();
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(field)
							.append("\"; filename=\"").append(file.getName()).append("\"")
							.append(LINE_END);
					sb.append("Content-Type: application/octet-stream").append(LINE_END);
					sb.append(LINE_END);
					out.write(sb.toString().getBytes(CHARSET));

					InputStream is = new FileInputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = is.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						// The file is closed even when reading or writing fails, and the exception
						// still leaves the method.
						is.close();
					}
					// CRLF ends the file content so the next boundary starts on its own line.
					out.write(LINE_END.getBytes(CHARSET));
				}
			}

			// The closing delimiter has -- on both sides of the boundary; without it the server
			// sees an unterminated body.
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			out.flush();
			out.close();

			// Reading the status code sends the finished body and waits for the reply.
			int code = conn.getResponseCode();
			mylogger.i("上传返回码 :: " + code);
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload failed, HTTP " + code);
			}

			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				// The body is collected in full before decoding, so a multi-byte UTF-8 character
				// split across two 4096-byte reads still decodes intact.
				return new String(baos.toByteArray(), CHARSET);
			} finally {
				in.close();
			}
		} finally {
			// This runs on success and on every exception, so the connection is released either
			// way.
			conn.disconnect();
		}
	}

}
