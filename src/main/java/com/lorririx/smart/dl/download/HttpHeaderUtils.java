/*
 * Sets the timeouts and request headers of a download connection, including the Range header that
 * requests the bytes after a resume point. Hosts whose URL or site name contains an entry of
 * SITES_WITH_RANGE_RESTRICTION skip the default Range. Their headers and Range come instead from a
 * JSON file on external storage, with a default block and a per-site block applied in turn. When
 * that file is absent, such hosts get no Range header.
 */
package com.lorririx.smart.dl.download;

import android.os.Environment;
import android.text.TextUtils;

import com.lorririx.smart.dl.util.FileTextReader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求Header工具类
 */
public final class HttpHeaderUtils {

	/**
	 * Matched as substrings of the URL or site name in array order, and the first hit wins. For
	 * example, a URL containing mletv matches letv before mletv is tried.
	 */
	public static final String[] SITES_WITH_RANGE_RESTRICTION = { "cntv",
			"letv", "mletv", "m1905", "netease", "pptv", "mpptv", "qiyi",
			"sina", "sohu", "tencent", "tudou", "youku", "myouku", "funshion",
			"pps", "yinyuetai", "56", "xunlei", "wasu", "imgo", "toutiao",
			"meipai", "miaopai", "kuwo", "bestv" };
	/**
	 * 设置断点续传
	 * @param connection
	 * @param startPosition
	 * @param contentLength
	 */
	private static void setRangeHeader(HttpURLConnection connection,
			int startPosition, int contentLength) {
		String range = null;
		
		// Example: start 1000 with length 5000 gives bytes=1000-5000, and start 0 or length 0
		// gives bytes=0-. Start 1000 with length 0 sends no Range, since the start exceeds the
		// length.
		if (startPosition > contentLength) {
			range = null;
		} else {
			if (startPosition > 0 && contentLength > 0) {
				range = "bytes=" + startPosition + "-" + contentLength;
			} else {
				range = "bytes=0-";
			}
		}
		if (!TextUtils.isEmpty(range)) {
			connection.setRequestProperty("Range", range);
		}
	}

	/**
	 * 配置请求header
	 * @param connection 连接
	 * @param siteName 站点
	 * @param userAgent 下载的userAgent
	 * @param startPosition 开始位置
	 * @param contentLength 内容长度
	 */
	public static void configureConnection(HttpURLConnection connection,
			String siteName, String userAgent, int startPosition,
			int contentLength) {
		if (connection == null) {
			return;
		}
		URL url = connection.getURL();
		if (url == null) {
			return;
		}

		// Replaced so that the contains checks below never see null.
		if (siteName == null) {
			siteName = "unkown";
		}
		// 20 s limit both for connecting and for each read.
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		// Following redirects is what lets DownloadThread read the final address from getURL.
		connection.setInstanceFollowRedirects(true);

		connection.setRequestProperty("Accept", "*/*");
		connection.setRequestProperty("Accept-Encoding", "*;q=0");
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection
				.setRequestProperty(
						"User-Agent",
						TextUtils
								.isEmpty(userAgent) ? "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
								: userAgent);

		// 特殊站点支持断点续传
		boolean siteMatched = false;
		String matchedSite = null;
		for (String site : SITES_WITH_RANGE_RESTRICTION) {
			if (url.toString().contains(site) || siteName.contains(site)) {
				matchedSite = site;
				siteMatched = true;
				break;
			}
		}
		if (!siteMatched) {
			setRangeHeader(connection, startPosition, contentLength);
			return;
		}

		// 在指定目录下读取定制化的请求header
		try {
			//外置SD卡
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "baofeng"
					+ File.separator
					+ "download"
					+ File.separator + "downloadconfig");
			// The file must hold both a default and a siteConfig object. A missing object or bad
			// JSON throws into the empty catch, which keeps the headers set so far.
			if (file.exists()) {
				// 读取配置文件
				String jsonstr = FileTextReader.readFileText(file);

				JSONObject jo = new JSONObject(jsonstr);
				JSONObject defaultObject = jo.getJSONObject("default");
				JSONObject sitesObject = jo.getJSONObject("siteConfig");

				// The site block is applied after the default block, so its values win. With
				// isUnSupportIndistinctRange in the site block, the default block adds headers
				// only and the site block makes the Range decision.
				if (matchedSite != null && sitesObject.has(matchedSite)) {
					JSONObject jsonObject = sitesObject.getJSONObject(matchedSite);
					if (jsonObject.has("isUnSupportIndistinctRange")) {
						// 不支持Range
						applySiteHeaders(connection, defaultObject, url);
					} else {
						// Range相关
						applySiteConfig(connection, defaultObject, url,
								startPosition, contentLength);
					}
					applySiteConfig(connection, jsonObject, url, startPosition,
							contentLength);
				} else {
					// Sites without a block of their own use the default block, Range rule
					// included.
					applySiteConfig(connection, defaultObject, url,
							startPosition, contentLength);
				}
			}
		} catch (Exception e) {
		}

	}
	/**
	 * 设置站点下载配置,
	 * @param conn 连接
	 * @param siteConfigJsonObject Json数据
	 * @param url URL路径
	 * @throws JSONException json 异常
	 */
	private static void applySiteHeaders(HttpURLConnection conn,
			JSONObject siteConfigJsonObject, URL url) throws JSONException {

		String userAgent = null;
		// Each key is optional, and an empty string leaves the earlier header in place.
		if (siteConfigJsonObject.has("useragent")) {

			userAgent = siteConfigJsonObject.getString("useragent");
			if (!TextUtils.isEmpty(userAgent)) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
		}

		String referer = null;
		if (siteConfigJsonObject.has("referer")) {
			// referer is a flag rather than a value: any nonzero number sends the request's own
			// URL as the Referer.
			int refererValue = siteConfigJsonObject.getInt("referer");
			if (refererValue != 0) {
				referer = url.toString();
				conn.setRequestProperty("Referer", referer);
			}
		}

		String accept = null;
		if (siteConfigJsonObject.has("accept")) {
			accept = siteConfigJsonObject.getString("accept");
			if (!TextUtils.isEmpty(accept)) {
				conn.setRequestProperty("Accept", accept);
			}
		}

		String acceptEncoding = null;
		if (siteConfigJsonObject.has("encoding")) {
			acceptEncoding = siteConfigJsonObject.getString("encoding");
			if (!TextUtils.isEmpty(acceptEncoding)) {
				conn.setRequestProperty("Accept-Encoding", acceptEncoding);
			}
		}

		String connection = null;
		if (siteConfigJsonObject.has("connection")) {
			connection = siteConfigJsonObject.getString("connection");
			if (!TextUtils.isEmpty(connection)) {
				conn.setRequestProperty("Connection", connection);
			}
		}
	}
	/**
	 * 设置站点下载配置, Range头取决于startPosition和contentLength
	 * @param conn 连接
	 * @param siteConfigJsonObject Json数据
	 * @param url URL路径
	 * @param startPosition 开始位置
	 * @param contentLength 内容长度
	 * @throws JSONException json 异常
	 */
	private static void applySiteConfig(HttpURLConnection conn,
			JSONObject siteConfigJsonObject, URL url, int startPosition,
			int contentLength) throws JSONException {

		applySiteHeaders(conn, siteConfigJsonObject, url);

		// 有isUnSupportIndistinctRange字段时：值为0，或者已知文件大小，才设置Range
		if (siteConfigJsonObject.has("isUnSupportIndistinctRange")) {
			// Example: a value of 1 with an unknown size of 0 sends no Range, while a value of 0
			// passes the decision to setRangeHeader.
			boolean isUnSupportIndistinctRange = (siteConfigJsonObject
					.getInt("isUnSupportIndistinctRange") != 0);
			if (!isUnSupportIndistinctRange || contentLength > 0) {
				setRangeHeader(conn, startPosition, contentLength);
			}
		}
	}
}
