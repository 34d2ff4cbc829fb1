package com.lorririx.newsvideo.ad.splash.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏广告: a splash ad as AdXmlParser.parseSplashAdInfo reads it.
 */
public class SplashAdInfo {
	public String key, type, title, desc, targetUrl, packageName, down, logo, reqId, etc, deepLink, loc;
	public String sdk, adId, dsp, openUrls, download1Urls, download2Urls, installUrls;
	public String image320, image480, image720, image1080;
	public String admvUrl, admcUrl, admTimeDelay, mzvUrl, mzcUrl, mzTimeDelay;
	public boolean open, admFlag, mzFlag;
	public int showTime, id;
	/**
	 * The lists start empty, never null, so reportClick can add them without a check.
	 */
	public List<String> pvUrls = new ArrayList<String>();
	public List<String> clickUrls = new ArrayList<String>();
	public ArrayList<OtherData> otherDataList = new ArrayList<OtherData>();

	/**
	 * One more monitor of the ad (other_data). needProcessUrl asks for the link's macros to be
	 * filled before it is sent; extra travels with the request.
	 */
	public static class OtherData {
		public String viewUrl, clickUrl, timeDelay;
		public boolean flag;
		public int priority;
		public boolean needProcessUrl;
		public String extra;
	}
}
