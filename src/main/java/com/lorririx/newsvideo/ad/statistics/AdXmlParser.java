/*
 * Reads ad descriptions from UTF-8 XML streams with an Android pull parser and copies element text
 * and attributes into model objects. parseAdInfo fills an AdInfo supplied by the caller. It
 * collects monitoring URLs into lists and joins repeated link elements into semicolon-separated
 * strings, then sets those collected values only when the closing root tag arrives.
 * parseSplashAdInfo builds a new SplashAdInfo tagged with the given key, reading most fields from
 * attributes of the info, imgURL, adm_data, mz_data and other_data elements, and updates its
 * joined strings after each matching element. Both methods walk events until END_DOCUMENT and pass
 * parser and I/O exceptions on to the caller.
 */
package com.lorririx.newsvideo.ad.statistics;

import android.text.TextUtils;
import android.util.Xml;
import android.webkit.URLUtil;

import com.lorririx.common.util.StringUtils;
import com.lorririx.newsvideo.ad.splash.model.SplashAdInfo;
import com.lorririx.newsvideo.ad.nativeads.model.AdCountItem;
import com.lorririx.newsvideo.ad.nativeads.model.AdInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 类描述:解析广告xml
 */
public final class AdXmlParser {
	/**
	 * 描述：解析广告文件
	 */
	public static AdInfo parseAdInfo(InputStream inputStream, AdInfo adInfo) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// The stream is decoded as UTF-8 for every document this method reads.
		parser.setInput(inputStream, "utf-8");
		int type = parser.getEventType();
		// These four lists gather entries across the whole document and are attached to adInfo
		// only at the closing root tag, so a document without a root end tag leaves the list
		// fields of adInfo as they were.
		ArrayList<AdCountItem> pvList = new ArrayList<AdCountItem>();
		ArrayList<AdCountItem> mpvList = new ArrayList<AdCountItem>();
		ArrayList<AdCountItem> clickList = new ArrayList<AdCountItem>();
		ArrayList<AdCountItem> mclickList = new ArrayList<AdCountItem>();

		// Each builder collects the text of every repeated element of one kind, each followed by a
		// semicolon: two open elements with text a and b give "a;b;", and none gives the empty
		// string.
		StringBuilder openBuilder = new StringBuilder("");
		StringBuilder downloadBuilder1 = new StringBuilder("");
		StringBuilder downloadBuilder2 = new StringBuilder("");
		StringBuilder installBuilder = new StringBuilder("");
		// Each pass handles the current event and then advances with next(). The nextText() calls
		// below leave the parser on the element's END_TAG, so next() then moves past it. Unlisted
		// elements are skipped, but their child elements are still visited.
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				// Tag names from adid through mclick, and logo, are compared case-sensitively,
				// while those from dsp onward use equalsIgnoreCase. A repeated single-value
				// element overwrites the earlier value.
				if ("adid".equals(parser.getName())) { // 广告类唯一标识
					// nextText() reads only the element's text; an element holding child elements
					// makes it throw XmlPullParserException, which ends the whole parse.
					adInfo.adId = parser.nextText();
				} else if ("sdk".equals(parser.getName())) { // sdk集合
					adInfo.sdk = parser.nextText();
				} else if ("image".equals(parser.getName())) { // APP小图
					adInfo.image = parser.nextText();
				} else if ("image2".equals(parser.getName())) { // 广告大图
					adInfo.image2 = parser.nextText();
				} else if ("image3".equals(parser.getName())) { // 免费下载大图
					adInfo.image3 = parser.nextText();
				} else if ("video".equals(parser.getName())) {// 广告视频
					adInfo.video = parser.nextText();
				} else if ("title".equals(parser.getName())) {// 标题
					adInfo.title = parser.nextText();
				} else if ("desc".equals(parser.getName())) {// 描述
					adInfo.desc = parser.nextText();
				} else if ("target".equals(parser.getName())) {// 广告目标URL
					adInfo.target = parser.nextText();
				} else if ("mid".equals(parser.getName())) {// 素材ID
					adInfo.mid = parser.nextText();
				} else if ("type".equals(parser.getName())) {// 广告类型
					adInfo.type = parser.nextText();
				} else if ("apkname".equals(parser.getName())) {// apk名称
					adInfo.apkName = parser.nextText();
				} else if ("package".equals(parser.getName())) {// 包名
					adInfo.packageName = parser.nextText();
				} else if ("down".equals(parser.getName())) {// 广告应用最基本下载URL
					adInfo.down = parser.nextText();
				} else if ("loc".equals(parser.getName())) {// 广告的最小访问URL
					adInfo.loc = parser.nextText();
				} else if ("req_id".equals(parser.getName())) {// 广告请求ID
					adInfo.reqId = parser.nextText();
				} else if ("etc".equals(parser.getName())) {// 对应广告附加信息
					adInfo.etc = parser.nextText();
				} else if ("bot".equals(parser.getName())) {// Bot检测
					adInfo.bot = parser.nextText();
				} else if ("pv".equals(parser.getName())) { // PV曝光监测地址
					AdCountItem item = new AdCountItem();
					// Only the priority and time attributes are read, matched case-insensitively;
					// a missing attribute leaves that field as AdCountItem initializes it.
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("priority".equalsIgnoreCase(parser.getAttributeName(i))) {
							// A value that is not an integer, such as "high", is logged and stored
							// as 0 instead of failing the parse.
							int pvPriority = 0;
							try {
								pvPriority = Integer.parseInt(parser.getAttributeValue(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
							item.priority = pvPriority;
						} else if ("time".equalsIgnoreCase(parser.getAttributeName(i))) {
							int pvTime = 0;
							try {
								pvTime = Integer.parseInt(parser.getAttributeValue(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
							item.time = pvTime;
						}
					}
					// The URL is read after the attributes because nextText() moves the parser to
					// the end tag, where getAttributeCount() no longer reports the element's
					// attributes.
					item.url = parser.nextText();
					// Entries whose text is empty or not accepted by URLUtil.isValidUrl are
					// dropped, so each list holds only items that passed this check.
					if (!TextUtils.isEmpty(item.url) && URLUtil.isValidUrl(item.url)) {
						pvList.add(item);
					}
				} else if ("mpv".equals(parser.getName())) { // MPV曝光监测地址
					// mpv entries read only a time attribute; a priority attribute on this element
					// is ignored.
					AdCountItem item = new AdCountItem();
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("time".equalsIgnoreCase(parser.getAttributeName(i))) {
							int mpvTime = 0;
							try {
								mpvTime = Integer.parseInt(parser.getAttributeValue(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
							item.time = mpvTime;
						}
					}
					item.url = parser.nextText();
					if (!TextUtils.isEmpty(item.url) && URLUtil.isValidUrl(item.url)) {
						mpvList.add(item);
					}
				} else if ("click".equals(parser.getName())) { // 点击监测地址
					AdCountItem item = new AdCountItem();
					// Unlike the pv loop, this one stops at the first priority attribute, so later
					// attributes on the same element are not examined.
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("priority".equalsIgnoreCase(parser.getAttributeName(i))) {
							int pvPriority = 0;
							try {
								pvPriority = Integer.parseInt(parser.getAttributeValue(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
							item.priority = pvPriority;
							break;
						}
					}
					item.url = parser.nextText();
					if (!TextUtils.isEmpty(item.url) && URLUtil.isValidUrl(item.url)) {
						clickList.add(item);
					}
				} else if ("mclick".equals(parser.getName())) { // 点击监测地址
					AdCountItem item = new AdCountItem();
					// mclick elements carry no attributes here, so only the URL is set, subject to
					// the same non-empty and valid-URL filter.
					item.url = parser.nextText();
					if (!TextUtils.isEmpty(item.url) && URLUtil.isValidUrl(item.url)) {
						mclickList.add(item);
					}
				} else if ("logo".equals(parser.getName())) { // 是否显示广告标识
					String logo = parser.nextText();
					// Empty text falls back to "1", so logo is never empty once this element has
					// been read.
					if (TextUtils.isEmpty(logo)) {
						logo = "1";
					}
					adInfo.logo = logo;
				} else if ("dsp".equalsIgnoreCase(parser.getName())) { // “ADX”:adx类型的数据
					adInfo.dsp = parser.nextText();
				} else if ("deepLink".equalsIgnoreCase(parser.getName())) { // 深度链接跳转
					adInfo.deepLink = parser.nextText();
				} else if ("open".equalsIgnoreCase(parser.getName())) { // 跳转地址
					// Text is appended without URL checks, so an empty open element still adds a
					// lone ";".
					openBuilder.append(parser.nextText() + ";");
				} else if ("download1".equalsIgnoreCase(parser.getName())) { // 开始一次下载
					downloadBuilder1.append(parser.nextText() + ";");
				} else if ("download2".equalsIgnoreCase(parser.getName())) { // 下载完成一次下载
					downloadBuilder2.append(parser.nextText() + ";");
				} else if ("install".equalsIgnoreCase(parser.getName())) { // 安装完成一次下载
					installBuilder.append(parser.nextText() + ";");
				} else if ("num".equalsIgnoreCase(parser.getName())) { // 次数
					adInfo.num = parser.nextText();
				} else if ("close".equalsIgnoreCase(parser.getName())) { // 关闭开关
					String close = parser.nextText();
					// Only the exact text "1" gives true; "0", "true" or empty text all give
					// false.
					adInfo.close = (!TextUtils.isEmpty(close) && TextUtils.equals("1", close));
				} else if ("button".equalsIgnoreCase(parser.getName())) { // 下载按钮
					adInfo.button = parser.nextText();
				} else if ("button_desc".equalsIgnoreCase(parser.getName())) { // 下载按钮提示语
					adInfo.buttonDesc = parser.nextText();
				} else if ("time".equalsIgnoreCase(parser.getName())) { // 时间
					// Conversion is left to StringUtils.parseNumber, whose handling of bad input
					// decides the stored value.
					adInfo.time = StringUtils.parseNumber(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				// Only the root end tag triggers this step; all other end tags fall through. The
				// collected values therefore cover every matching element read before root closes.
				if ("root".equals(parser.getName())) { // 最外层关闭
					adInfo.open = openBuilder.toString();
					adInfo.download1 = downloadBuilder1.toString();
					adInfo.download2 = downloadBuilder2.toString();
					adInfo.install = installBuilder.toString();
					// imageUrl prefers image2 and falls back to image when image2 is empty: with
					// image2 empty and image "a.png", imageUrl becomes "a.png".
					adInfo.imageUrl = TextUtils.isEmpty(adInfo.image2) ? adInfo.image : adInfo.image2;
					adInfo.pvList = pvList;
					adInfo.mpvList = mpvList;
					adInfo.clickList = clickList;
					adInfo.mclickList = mclickList;
				}
				break;
			}
			type = parser.next();
		}
		// Returns the same instance that was passed in, now filled.
		return adInfo;
	}

	/**
	 * 描述：解析开机广告文件
	 */
	public static SplashAdInfo parseSplashAdInfo(String key, InputStream inputStream) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "utf-8");
		int type = parser.getEventType();
		// A new object is created on each call, so nothing from an earlier result carries over.
		// pvUrls, clickUrls and otherDataList are appended to directly and must already be
		// initialized by SplashAdInfo.
		SplashAdInfo adInfo = new SplashAdInfo();
		adInfo.key = key;
		StringBuilder openBuilder = new StringBuilder("");
		StringBuilder downloadBuilder1 = new StringBuilder("");
		StringBuilder downloadBuilder2 = new StringBuilder("");
		StringBuilder installBuilder = new StringBuilder("");
		// The tag checks below are separate if statements rather than an else-if chain. nextText()
		// leaves the parser on an end tag with the same name, so at most one branch matches per
		// start tag.
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("info".equalsIgnoreCase(parser.getName())) {
					// Most splash fields come from attributes of the info element, matched
					// case-insensitively; later attributes or elements overwrite earlier values.
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("open".equalsIgnoreCase(parser.getAttributeName(i))) {
							// Only the exact value "yes" gives true; "Yes" or "1" give false.
							adInfo.open = parser.getAttributeValue(i).equals("yes");
						} else if ("show_time".equalsIgnoreCase(parser.getAttributeName(i))) {
							// An empty value leaves showTime unchanged, but a non-numeric value
							// throws NumberFormatException, which is not caught and ends the
							// parse.
							if (parser.getAttributeValue(i).length() != 0) {
								adInfo.showTime = Integer.parseInt(parser.getAttributeValue(i));
							}
						} else if ("id".equalsIgnoreCase(parser.getAttributeName(i))) {
							if (parser.getAttributeValue(i).length() != 0) {
								// Whichever comes later, this attribute or the adid element,
								// decides the final id.
								adInfo.id = Integer.parseInt(parser.getAttributeValue(i));
							}
						} else if ("type".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.type = parser.getAttributeValue(i);
						} else if ("title".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.title = parser.getAttributeValue(i);
						} else if ("desc".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.desc = parser.getAttributeValue(i);
						} else if ("target_url".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.targetUrl = parser.getAttributeValue(i);
						} else if ("package".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.packageName = parser.getAttributeValue(i);
						} else if ("down".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.down = parser.getAttributeValue(i);
						} else if ("logo".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.logo = parser.getAttributeValue(i);
							// Same fallback as in parseAdInfo: an empty logo attribute becomes
							// "1".
							if (TextUtils.isEmpty(adInfo.logo)) {
								adInfo.logo = "1";
							}
						} else if ("req_id".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.reqId = parser.getAttributeValue(i);
						} else if ("etc".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.etc = parser.getAttributeValue(i);
						} else if ("deepLink".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.deepLink = parser.getAttributeValue(i);
						} else if ("loc".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.loc = parser.getAttributeValue(i);
						}
					}
				}
				if ("sdk".equalsIgnoreCase(parser.getName())) { // sdk集合
					adInfo.sdk = parser.nextText();
				}
				if ("adid".equalsIgnoreCase(parser.getName())) { // 广告类唯一标识
					adInfo.adId = parser.nextText();
					// adId keeps the raw text while id gets its integer value; text such as "12a"
					// throws NumberFormatException out of the method.
					adInfo.id = Integer.parseInt(adInfo.adId);
				} 
				if ("pv".equalsIgnoreCase(parser.getName())) { // PV曝光监测地址
					// Unlike parseAdInfo, URLs are added without empty or validity checks, so an
					// empty pv element adds "".
					adInfo.pvUrls.add(parser.nextText());
				}
				if ("click".equalsIgnoreCase(parser.getName())) { // 点击监测地址
					adInfo.clickUrls.add(parser.nextText());
				}
				if ("dsp".equalsIgnoreCase(parser.getName())) { // “ADX”:adx类型的数据
					adInfo.dsp = parser.nextText();
				}
				if ("open".equalsIgnoreCase(parser.getName())) { // 跳转地址
					openBuilder.append(parser.nextText() + ";");
					// The joined string is reassigned after each append, so it is complete once
					// the last open element is read, with no root end tag needed: elements "a"
					// then "b" give "a;b;".
					adInfo.openUrls = openBuilder.toString();
				}
				if ("download1".equalsIgnoreCase(parser.getName())) { // 开始一次下载
					downloadBuilder1.append(parser.nextText() + ";");
					adInfo.download1Urls = downloadBuilder1.toString();
				}
				if ("download2".equalsIgnoreCase(parser.getName())) { // 下载完成一次下载
					downloadBuilder2.append(parser.nextText() + ";");
					adInfo.download2Urls = downloadBuilder2.toString();
				}
				if ("install".equalsIgnoreCase(parser.getName())) { // 安装完成一次下载
					installBuilder.append(parser.nextText() + ";");
					adInfo.installUrls = installBuilder.toString();
				}
				if ("imgURL".equalsIgnoreCase(parser.getName())) {
					// Image variants come only from attributes of imgURL; any text inside the
					// element is ignored.
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("image_320".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.image320 = parser.getAttributeValue(i);
						} else if ("image_480".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.image480 = parser.getAttributeValue(i);
						} else if ("image_720".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.image720 = parser.getAttributeValue(i);
						} else if ("image_1080".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.image1080 = parser.getAttributeValue(i);
						}
					}
				}
				if ("adm_data".equalsIgnoreCase(parser.getName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("admv_url".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.admvUrl = parser.getAttributeValue(i);
						} else if ("admc_url".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.admcUrl = parser.getAttributeValue(i);
						} else if ("time_delay".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.admTimeDelay = parser.getAttributeValue(i);
						} else if ("flag".equalsIgnoreCase(parser.getAttributeName(i))) {
							// Each flag is true only for the exact value "yes".
							adInfo.admFlag = "yes".equals(parser.getAttributeValue(i));
						}
					}
				}
				if ("mz_data".equalsIgnoreCase(parser.getName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("mzv_url".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.mzvUrl = parser.getAttributeValue(i);
						} else if ("mzc_url".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.mzcUrl = parser.getAttributeValue(i);
						} else if ("time_delay".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.mzTimeDelay = parser.getAttributeValue(i);
						} else if ("flag".equalsIgnoreCase(parser.getAttributeName(i))) {
							adInfo.mzFlag = "yes".equals(parser.getAttributeValue(i));
						}
					}
				}

				if ("other_data".equalsIgnoreCase(parser.getName())) {
					// Each other_data element adds its own OtherData entry to the list, even when
					// it has no recognized attributes.
					SplashAdInfo.OtherData otherData = new SplashAdInfo.OtherData();
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("view_url".equalsIgnoreCase(parser.getAttributeName(i))) {
							otherData.viewUrl = parser.getAttributeValue(i);
						} else if ("click_url".equalsIgnoreCase(parser.getAttributeName(i))) {
							otherData.clickUrl = parser.getAttributeValue(i);
						} else if ("time_delay".equalsIgnoreCase(parser.getAttributeName(i))) {
							otherData.timeDelay = parser.getAttributeValue(i);
						} else if ("flag".equalsIgnoreCase(parser.getAttributeName(i))) {
							otherData.flag = "yes".equals(parser.getAttributeValue(i));
						} else if ("priority".equalsIgnoreCase(parser.getAttributeName(i))) {
							int priority = 0;
							try {
								// A non-numeric priority is logged and becomes 0.
								priority = Integer.parseInt(parser.getAttributeValue(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
							otherData.priority = priority;
						}
					}
					adInfo.otherDataList.add(otherData);
				}
				break;
			case XmlPullParser.END_TAG:
				// End tags need no handling because every field is set when its start tag is read.
				break;
			}
			type = parser.next();
		}
		return adInfo;
	}
}
