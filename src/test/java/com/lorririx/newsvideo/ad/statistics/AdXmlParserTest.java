/*
 * Checks the two entry points of AdXmlParser on hand-written XML. parseAdInfo fills an AdInfo that
 * the caller supplies, from an <ad> element. parseSplashAdInfo builds a new SplashAdInfo from the
 * attributes of <info> and from the elements beside it. The expectations fix the parser's
 * conversions: tags matched regardless of case (Open/open, DOWNLOAD2, Close), repeated tracking
 * tags joined with ";", numbers falling back to 0 on bad text, and monitor entries dropped when
 * their text is not a URL.
 */
package com.lorririx.newsvideo.ad.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorririx.newsvideo.ad.nativeads.model.AdInfo;
import com.lorririx.newsvideo.ad.splash.model.SplashAdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdXmlParserTest {

    @Test
    public void adXmlFillsEveryFieldAndKeepsOnlyValidMonitorUrls() throws Exception {
        // The input is built to hit edge cases: empty <sdk> and <logo>, a <pv> whose text is not a
        // URL, an <mpv> with time "x", and <time>2.5</time>.
        String xml = "<root><ad><adid>7</adid><sdk></sdk><image>http://i/s.png</image><image2>http://i/b.png</image2>"
                + "<image3>http://i/3.png</image3><video>http://v/1.mp4</video><title>标题</title><desc>描述</desc>"
                + "<target>http://t/</target><mid>m1</mid><type>2</type><apkname>a.apk</apkname><package>com.x</package>"
                + "<down>http://d/a.apk</down><loc>http://l/</loc><req_id>r1</req_id><etc>e1</etc><bot>b</bot><logo></logo>"
                + "<DSP>ADX</DSP><deeplink>x://y</deeplink><num>3</num><Close>1</Close><button>下载</button>"
                + "<button_desc>快来</button_desc><time>2.5</time>"
                + "<pv priority=\"2\" time=\"5\">http://m/pv</pv><pv>not a url</pv><mpv time=\"x\">http://m/mpv</mpv>"
                + "<click time=\"4\" priority=\"1\">http://m/c</click><mclick>http://m/mc</mclick>"
                + "<Open>o1</Open><open>o2</open><download1>d1</download1><DOWNLOAD2>d2</DOWNLOAD2><install>i1</install>"
                + "</ad></root>";
        AdInfo ad = new AdInfo();
        AdXmlParser.parseAdInfo(new ByteArrayInputStream(xml.getBytes("UTF-8")), ad);

        // The two lists are compared by position, so a new field has to go in at the same index in
        // both lists. Note that the empty <logo> is expected as "1" while the empty <sdk> stays
        // "".
        assertEquals(Arrays.asList("7", "", "http://i/s.png", "http://i/3.png", "http://v/1.mp4", "标题", "描述", "http://t/",
                "m1", "2", "a.apk", "com.x", "http://d/a.apk", "http://l/", "r1", "e1", "b", "1", "ADX", "x://y", "3", "下载", "快来"),
                Arrays.asList(ad.adId, ad.sdk, ad.image, ad.image3, ad.video, ad.title, ad.desc, ad.target, ad.mid, ad.type,
                        ad.apkName, ad.packageName, ad.down, ad.loc, ad.reqId, ad.etc, ad.bot, ad.logo, ad.dsp, ad.deepLink,
                        ad.num, ad.button, ad.buttonDesc));
        // <image2> is expected in imageUrl.
        assertEquals("http://i/b.png", ad.imageUrl);
        assertTrue(ad.close);
        // "2.5" ends up as the int 2.
        assertEquals(2, ad.time);
        // Only one pv survives, because "not a url" is dropped; the kept entry takes priority 2
        // and time 5 from its attributes.
        assertEquals(1, ad.pvList.size());
        assertEquals(2, ad.pvList.get(0).priority);
        assertEquals(5, ad.pvList.get(0).time);
        // The non-numeric time "x" gives 0.
        assertEquals(0, ad.mpvList.get(0).time);
        assertEquals(1, ad.clickList.get(0).priority);
        // For <click> only the priority attribute is expected to carry over; its time is expected
        // as 0.
        assertEquals(0, ad.clickList.get(0).time);
        assertEquals("http://m/mc", ad.mclickList.get(0).url);
        // Each matching tag adds its value plus ";" in document order, so even a single value ends
        // with ";" (for example "d1;").
        assertEquals("o1;o2;", ad.open);
        assertEquals("d1;", ad.download1);
        assertEquals("d2;", ad.download2);
        assertEquals("i1;", ad.install);
        assertTrue(ad.isValid());
        assertTrue(ad.isSingleAd());
    }

    @Test
    public void splashXmlFillsANewInfo() throws Exception {
        // The id attribute is empty while <adid> holds 42, logo="" is empty, and the first
        // other_data has priority "x".
        String xml = "<root><info open=\"yes\" show_time=\"3\" id=\"\" type=\"1\" title=\"标题\" desc=\"描述\" target_url=\"http://t/\""
                + " package=\"com.x\" down=\"http://d/\" logo=\"\" req_id=\"r\" etc=\"e\" deepLink=\"x://y\" loc=\"http://l/\"/>"
                + "<sdk>gdt</sdk><adid>42</adid><pv>http://m/pv</pv><click>http://m/c</click><dsp>ADX</dsp><open>o1</open>"
                + "<download1>d1</download1><download2>d2</download2><install>i1</install>"
                + "<imgURL image_320=\"a\" image_480=\"b\" image_720=\"c\" image_1080=\"d\"/>"
                + "<adm_data admv_url=\"av\" admc_url=\"ac\" time_delay=\"1\" flag=\"yes\"/>"
                + "<mz_data mzv_url=\"mv\" mzc_url=\"mc\" time_delay=\"2\" flag=\"no\"/>"
                + "<other_data view_url=\"ov\" click_url=\"oc\" time_delay=\"0\" flag=\"yes\" priority=\"x\"/>"
                + "<other_data click_url=\"oc2\" priority=\"3\"/></root>";
        SplashAdInfo info = AdXmlParser.parseSplashAdInfo("logo", new ByteArrayInputStream(xml.getBytes("UTF-8")));

        // key is the first argument to parseSplashAdInfo, not a value from the XML. The empty logo
        // attribute is again expected as "1".
        assertEquals(Arrays.asList("logo", "1", "标题", "描述", "http://t/", "com.x", "http://d/", "1", "r", "e", "x://y", "http://l/",
                "gdt", "42", "ADX", "o1;", "d1;", "d2;", "i1;", "a", "b", "c", "d", "av", "ac", "1", "mv", "mc", "2"),
                Arrays.asList(info.key, info.type, info.title, info.desc, info.targetUrl, info.packageName, info.down, info.logo,
                        info.reqId, info.etc, info.deepLink, info.loc, info.sdk, info.adId, info.dsp, info.openUrls,
                        info.download1Urls, info.download2Urls, info.installUrls, info.image320, info.image480, info.image720,
                        info.image1080, info.admvUrl, info.admcUrl, info.admTimeDelay, info.mzvUrl, info.mzcUrl, info.mzTimeDelay));
        assertTrue(info.open);
        assertEquals(3, info.showTime);
        // The empty id attribute still gives id 42, matching <adid>.
        assertEquals(42, info.id);
        // flag "yes" maps to true and "no" to false, for adm_data and mz_data alike.
        assertTrue(info.admFlag);
        assertFalse(info.mzFlag);
        assertEquals(Arrays.asList("http://m/pv"), info.pvUrls);
        assertEquals(Arrays.asList("http://m/c"), info.clickUrls);
        // Each other_data element becomes one entry, in document order. Priority "x" falls back to
        // 0 and "3" parses to 3.
        assertEquals(2, info.otherDataList.size());
        SplashAdInfo.OtherData first = info.otherDataList.get(0);
        assertEquals(Arrays.asList("ov", "oc", "0"), Arrays.asList(first.viewUrl, first.clickUrl, first.timeDelay));
        assertTrue(first.flag);
        assertEquals(0, first.priority);
        assertEquals(3, info.otherDataList.get(1).priority);
    }
}
