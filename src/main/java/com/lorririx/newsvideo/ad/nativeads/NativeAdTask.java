/*
 * Builds one native ad card for a channel list position and delivers it to the UI over the DBus
 * event bus. doInBackground asks the ad server for a left slot and, when that is not a lone valid
 * single ad, a right slot, then picks a layout from the two results. It returns 2 when the
 * server-built card is ready and 4 when an SDK ad should be used instead. onPostExecute runs on
 * the main thread and either posts the card or loads SDK ads through NativeAD. For the recommend
 * page, SDK ads go through a pool of unshown ads stamped with their load time and a map of shown
 * ones, with entries expiring after thirty minutes.
 */
package com.lorririx.newsvideo.ad.nativeads;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.lorririx.common.util.Logger;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.ad.NativeAdHelper;
import com.lorririx.newsvideo.ad.nativeads.model.AdInfo;
import com.lorririx.newsvideo.ad.nativeads.model.NativeAdCard;
import com.lorririx.newsvideo.ad.statistics.AdRequester;
import com.lorririx.newsvideo.ad.statistics.AdResponseParser;
import com.lorririx.newsvideo.ad.statistics.AdXmlParser;
import com.lorririx.newsvideo.fragment.channel.model.bean.GroupCard;
import com.lorririx.smart.base.config.ServerConfig;
import com.lorririx.smart.log.net.AdRequestManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 信息流广告任务
 */
public final class NativeAdTask extends AsyncTask {

    /**
     * 1000 * 60 * 30 is 1,800,000 ms, or thirty minutes; filterExpiredAds drops pooled ads at
     * least this old.
     */
    private static long expireTimeMs = 1000 * 60 * 30;


    /**
     * Maps each pooled ad to the time it was stored; this class reads and writes it but never
     * assigns it, so whoever creates the task must supply it.
     */
    public Map<NativeADDataRef, Long> availableAds; // store the ads which can be shown and not expired.
    /**
     * Maps each ad already rendered to the time showAdCard rendered it; isAdShown and
     * pickEarliestUsedAd read it.
     */
    public Map<NativeADDataRef, Long> usedAds;  //store the shown data

    /**
     * Created in onPreExecute, filled in doInBackground or by the SDK path, and sent out by
     * postCardUpdate.
     */
    private NativeAdCard adCard;
    /**
     * Created on the first loadGdtAd call and reused by later loads within this task.
     */
    private NativeAD nativeAd;
    private String sourcePage;
    private GroupCard groupCard;
    private int position;
    private String channelId;
    private int adType;

    /**
     * The slot result that sent the task down the SDK path; it later carries the chosen SDK ad and
     * its title.
     */
    private AdInfo currentAdInfo;

    /**
     * Passed unchanged to AdResponseParser.parseResponse; it stays 0 here.
     */
    int sourceType = 0;

    /**
     * Holds the application context, so the task does not keep an Activity alive while the request
     * runs.
     */
    protected Context context;

    /**
     * groupCard must not be null, because requestAd reads its id and postCardUpdate writes the ad
     * into it.
     */
    public NativeAdTask(Context context, String sourcePage, GroupCard groupCard, int position, String channelId) {
        this.context = context.getApplicationContext();
        this.sourcePage = sourcePage;
        this.groupCard = groupCard;
        this.position = position;
        this.channelId = channelId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The card is built on the main thread before doInBackground fills it, so every path below
        // finds it non-null.
        adCard = new NativeAdCard();
    }


    /**
     * Runs off the main thread and makes up to two blocking requests, so the right slot is only
     * asked for when needed. For example, a valid single left ad returns 2 after one request.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        // 先请求左侧的广告
        Logger.log("NativeAdTask", "准备请求广告...");
        AdInfo leftAd = requestAd(NativeAdHelper.getBannerSlot(sourcePage, channelId, false),
                position, channelId, adType);
        // An SDK ad in the left slot wins at once; the right slot is never requested.
        if(leftAd != null && leftAd.isSdkAd()) {
            currentAdInfo = leftAd;
            return 4;
        }
        // requestAd already returns null for unparsable results, so this also guards against a
        // null leftAd before isSingleAd is called.
        boolean isLeftAdOK = leftAd != null && leftAd.isValid();
        Logger.log("NativeAdTask", "左侧原生广告是否有效：" + isLeftAdOK + " ，是否是单广告：" + (leftAd != null && leftAd.isSingleAd()));
        // A valid single left ad fills the card alone, with its layout taken from the ad's own
        // card type.
        if(isLeftAdOK && leftAd.isSingleAd()){  // 单图
            List<AdInfo> showAds = new ArrayList<AdInfo>();
            showAds.add(leftAd);
            adCard.adList = showAds;
            adCard.title = context.getString(R.string.recommand_ad);
            adCard.setBaseType(mapCardType(leftAd.getCardType()));
            return 2;
        } else {
            // 请求右侧的广告
            AdInfo rightAd = requestAd(NativeAdHelper.getBannerSlot(sourcePage, channelId, true),
                    position, channelId, adType);
            // 如果左侧失败，右侧广点通成功
            if(!isLeftAdOK && rightAd != null && rightAd.isSdkAd()) {
                // The right SDK ad is used only when the left one failed; a valid left ad keeps
                // the server path.
                Logger.log("NativeAdTask", "右侧使用广点通");
                currentAdInfo = rightAd;
                return 4;
            }
            // A null rightAd, from a failed request, counts as invalid here.
            boolean isRightAdOK = rightAd != null && rightAd.isValid();
            Logger.log("NativeAdTask", "右侧原生广告是否有效：" + isRightAdOK+ " ，是否是单广告：" + (rightAd != null && rightAd.isSingleAd()));
            // Only the right ad is usable. A single right ad maps its own card type; any other
            // right ad uses the same base type as a lone left double ad.
            if (!isLeftAdOK && isRightAdOK) {
                List<AdInfo> showAds = new ArrayList<AdInfo>();
                showAds.add(rightAd);

                adCard.adList = showAds;
                adCard.title = context.getString(R.string.recommand_ad);
                Logger.log("NativeAdTask", "只展示右侧");
                if (rightAd.isSingleAd()) {
                    adCard.setBaseType(mapCardType(rightAd.getCardType()));
                } else {
                    // 2011 is also what mapCardType returns for card type "1".
                    adCard.setBaseType(2011);
                }
                return 2;
            } else if (isLeftAdOK && !leftAd.isSingleAd()) {
                // The left ad is valid but not single. It is shown with the right ad only when the
                // right ad is also a valid double ad and not a duplicate of it.
                List<AdInfo> showAds = new ArrayList<AdInfo>();

                // 双图的两种情况
                if (isRightAdOK && !rightAd.isSingleAd()) {
                    // Two ads count as the same when both ids are empty and the image URLs match,
                    // or otherwise when the ids or the image URLs match.
                    boolean isSimilar = false;
                    // Example: left id "" and right id "a7" skip this branch; the ids differ, so
                    // the images decide.
                    if (TextUtils.isEmpty(leftAd.adId) && TextUtils.isEmpty(rightAd.adId)) { // 如果ID都为空
                        if (TextUtils.equals(leftAd.imageUrl, rightAd.imageUrl)) {
                            isSimilar = true;
                        }
                    } else {
                        if (TextUtils.equals(leftAd.adId, rightAd.adId)) {
                            isSimilar = true;
                        } else if (TextUtils.equals(leftAd.imageUrl, rightAd.imageUrl)) {
                            isSimilar = true;
                        }
                    }

                    // A duplicate pair collapses to the left ad alone, so the same creative is not
                    // shown twice side by side.
                    if (isSimilar) { // 左右重复
                        Logger.log("NativeAdTask", "左右重复，显示左侧大图");
                        showAds.add(leftAd);
                        adCard.setBaseType(2011);
                    } else { // 左右不一致
                        Logger.log("NativeAdTask", "左右显示两小图");

                        showAds.add(leftAd);
                        showAds.add(rightAd);
                        adCard.setBaseType(2010);
                    }
                } else {
                    // 左侧大图
                    Logger.log("NativeAdTask", "只展示左侧");
                    // Reached when the right ad is missing, invalid or single.
                    showAds.add(leftAd);
                    adCard.setBaseType(2011);
                }

                adCard.adList = showAds;
                adCard.title = context.getString(R.string.recommand_ad);
            }
        }
        // Also reached when neither slot is valid; the card then keeps whatever onPreExecute left
        // in it and is still posted.
        return 2;
    }

    @Override
    protected void onPostExecute(Object o) {
        // doInBackground only ever returns 2 or 4, so the cast and the switch cover every value it
        // produces.
        Integer status = (Integer) o;
        if (!isCancelled()) {
            // Nothing happens once the task is cancelled, so no card is posted.
            switch (status) {
                case 2:
                    postCardUpdate();
                    break;
                case 4:

                    // Only the recommend page uses the ad pool; other pages load fresh SDK ads and
                    // render one directly.
                    if (TextUtils.equals(sourcePage, "from_recommend_page")) {
                        //  1,when the ui is need fetch the gdt data
                        if(availableAds != null) {
                            Logger.log("NativeAdTask","before fetch the gdt data ,dump the mUsedMap and mAvailableMap");

                            //dump the mUsedMap
                            Logger.log("NativeAdTask","dump the mUsedMap");
                            dumpAdMap(usedAds);

                            //dump the available map
                            Logger.log("NativeAdTask","dump the available map ");
                            dumpAdMap(availableAds);

                            // Drops expired pool entries first, so an ad older than thirty minutes
                            // is never picked.
                            boolean isAvailable = filterExpiredAds();

                            if(isAvailable){
                                // The picked ad moves from the pool to usedAds inside showAdCard.
                                NativeADDataRef data = pickRandomAd();
                                logAdDetail(data);
                                showAdCard(adCard,currentAdInfo,data);
                            }
                            //判断availableAds的数据是否不足
                            boolean insufficient = availableAds.size() < 5;

                            // Below five pooled ads a network load refills the pool. It renders on
                            // arrival only if nothing could be shown from the pool just now.
                            if(insufficient){
                                //the data count of the availableAds is insufficient
                                Logger.log("NativeAdTask","the reset of mAvailableGdtMap data is not full, so need load gdt from net.");
                                if(isAvailable){
                                    //fetch data from net without update ui
                                    loadGdtAd(NativeAdHelper.getPlacementId(sourcePage),currentAdInfo,false);
                                }else{
                                    //fetch data from net to update ui
                                    loadGdtAd(NativeAdHelper.getPlacementId(sourcePage),currentAdInfo,true);
                                }
                            }
                        }
                    } else {
                        // Without the pool, the load result is rendered by handleGdtResult's
                        // non-recommend branch whatever isNeedRender says.
                        loadGdtAd(NativeAdHelper.getPlacementId(sourcePage),currentAdInfo,false);
                    }
                    break;
            }
            super.onPostExecute(o);
        }
    }

    /**
     * 请求原生广告
     * @param placementId 广告位ID
     * @param channelId    频道ID
     */
    private AdInfo requestAd(String placementId, int position, String channelId, int adType) {
        // Sends the request, reports a consult event before and after parsing, and returns a
        // filled AdInfo or null. Server replies "5" and "1", an empty reply, "No Add url.", and
        // unparsable or invalid XML all give null. If an exception escapes, it is printed and
        // whatever adInfo holds at that moment is returned.
        AdInfo adInfo = null;
        try {
            ServerConfig serverConfig = ServerConfig.getInstance(context);
            // Each call rebuilds the URL from ServerConfig's current base URL.
            String adRequestBaseUrl = serverConfig.getBaseUrl() + "/Consultation/web.php";
            // pingtime covers the network request and parseResponse.
            long beginRequest = System.currentTimeMillis();
            // A blocking network call; it must stay on the background thread.
            String doc = AdRequester.request(adRequestBaseUrl, placementId, context, position, channelId, groupCard.getId()+"");
            Logger.log("NativeAdTask", "频道页 getRecommandAd: " + doc);
            adInfo = new AdInfo();
            adInfo.placement = placementId;
            adInfo.position = position;
            adInfo.channelId = channelId;
            adInfo.adType = adType;

            // The first consult report has an empty result and time; it is sent before the reply
            // is parsed.
            reportConsult(context, adInfo, "", "");

            doc = AdResponseParser.parseResponse(doc, sourceType);
            // The elapsed time covers both the request and parseResponse, as the comment above the
            // start time says.
            String pingtime = String.valueOf(System.currentTimeMillis() - beginRequest);

            Logger.log("NativeAdTask", "getRecommandAd: " + doc);

            // The reply codes map to consult results: "5" reports "1" and "1" reports "2", and
            // both end with no ad.
            if (TextUtils.equals("5", doc)) {
                reportConsult(context, adInfo, "1", pingtime);
                adInfo = null;
            } else if (TextUtils.equals("1", doc)) {
                reportConsult(context, adInfo, "2", pingtime);
                adInfo = null;
            } else {
                // An empty reply or "No Add url." is reported as consult "0" plus display failure
                // "3".
                if ("No Add url.".equals(doc.trim()) || TextUtils.isEmpty(doc)) { // 0 成功了但是没填数据
                    reportConsult(context, adInfo, "0", pingtime);
                    reportDisplay(context, adInfo, "3");
                    adInfo = null;
                } else {
                    // getBytes uses the platform default charset to turn the reply back into a
                    // stream for the XML parser.
                    ByteArrayInputStream in = new ByteArrayInputStream(doc.getBytes());
                    boolean isError = false;
                    try {
                        AdXmlParser.parseAdInfo(in, adInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isError = true;
                    }
                    // A parse exception and a parsed but invalid ad are both reported as display
                    // failure "4".
                    if (isError || !adInfo.isValid()) { // 解析出现问题
                        reportConsult(context, adInfo, "0", pingtime);
                        reportDisplay(context, adInfo, "4");
                        adInfo = null;
                    } else {
                        reportConsult(context, adInfo, "0", pingtime);
                    }
                }
            }
        } catch (Exception e) {
            // This catches failures from anywhere in the method, including the reporting calls.
            e.printStackTrace();
        }
        return adInfo;
    }

    /**
     * 统计 协商处理结果
     * @param result  处理结果
     * @param time  响应时间
     */
    private static void reportConsult(final Context context, final AdInfo adInfo, String result, String time) {
        // The consult parameters are built by NativeAdHelper; the response time goes in as "t1".
        HashMap<String, String> report = NativeAdHelper.buildReportParams(context, adInfo, "consult", result);
        report.put("t1", time);
        AdRequestManager manager = AdRequestManager.getInstance(context);
        manager.submit(report);
    }

    /**
     * 曝光信息上报
     *
     * @param failReason
     *            失败原因
     */
    private static void reportDisplay(Context context, AdInfo adInfo, String failReason) {
        // Used for no-fill and parse failures above and for SDK onNoAD, with the SDK error code
        // prefixed by "gdt".
        HashMap<String, String> displayMap = NativeAdHelper.buildReportParams(context, adInfo, "display", failReason);
        AdRequestManager.getInstance(context).submit(displayMap);
    }

    private void postCardUpdate() {

        // Replaces the group card's secondary contents with a one-element list holding adCard, and
        // copies its base type to the group card.
        groupCard.setSecReqContents(new ArrayList<NativeAdCard>(){
            {
                add(adCard);
            }
        });
        groupCard.setBaseType(adCard.getBaseType());


        // The event type 8 and the group card are what the bus subscribers receive; the post is
        // made from whichever thread calls this.
        DData eve = new DData(8);
        eve.obj1 = groupCard;

        DBus.getBus().post(eve);
    }

    /**
     * Example: "2" gives 2013; null or any value other than "1", "2" or "3" gives 2010.
     */
    private static int mapCardType(String cardType){
        if ("1".equals(cardType)) {
            return 2011;
        } else if ("2".equals(cardType)) {
            return 2013;
        } else if ("3".equals(cardType)) {
            return 2014;
        }
        return 2010;
    }


    /**
     * 随机从mAvailableGdtMap中取出一个数据。
     */
    private NativeADDataRef pickRandomAd() {
        NativeADDataRef result = null;
        try {
            Logger.log("NativeAdTask","random fetch data from mAvailableGdtMap");
            // Copies the keys to an array so a random index can be used.
            NativeADDataRef[] refs = availableAds.keySet().toArray(
                    new NativeADDataRef[0]);
            // An empty pool makes nextInt(0) throw; the exception is caught and null is returned,
            // which showAdCard then ignores.
            result = refs[new Random().nextInt(refs.length)];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // render to the UI the gdt data and show it
    private void showAdCard(NativeAdCard nativeAdCard, AdInfo adInfo, NativeADDataRef gdtData) {
        // Any missing argument skips rendering, and so skips the usedAds bookkeeping too.
        if(nativeAdCard == null || adInfo == null || gdtData == null )
            return;

        // Moving the ad from the pool to usedAds is what keeps it from being picked or stored
        // again.
        if (availableAds.containsKey(gdtData)) {
            availableAds.remove(gdtData);
        }
        // The timestamp here is what pickEarliestUsedAd compares.
        usedAds.put(gdtData, System.currentTimeMillis());

        List<AdInfo> showAds = new ArrayList<AdInfo>();
        // The server slot's AdInfo is reused as the holder for the SDK ad, so the server-side
        // fields stay with it.
        adInfo.adRef = gdtData;
        adInfo.title = gdtData.getTitle();
        showAds.add(adInfo);

        nativeAdCard.adList = showAds;
        nativeAdCard.loaded = true;
        nativeAdCard.setBaseType(2011);

        Logger.log("NativeAdTask", "notify the UI thread, the gdt data changed.");
        // notify the ui layer
        postCardUpdate();
    }

    /**
     * 处理广点通请求结果，失败时list为null
     */
    private void handleGdtResult(List<NativeADDataRef> list, boolean isNeedRender) {
        // Other pages pick a random ad from this batch and ignore the pool; a null or empty list
        // leaves the card unchanged.
        if (!TextUtils.equals(sourcePage, "from_recommend_page")) {
            if(list == null || list.size() == 0) {
                return ;
            }
            // Example: with 10 ads, nextInt gives 0 to 9 and the log prints 1 to 10.
            int ran = new Random().nextInt(list.size());
            Logger.log("NativeAdTask", "广点通广告协商成功,随机展示第" + (ran+1) + "/" + list.size() + "个，广告标题: " + list.get(ran).getTitle());
            NativeADDataRef data = list.get(ran);
            List<AdInfo> showAds = new ArrayList<AdInfo>();
            currentAdInfo.adRef = data;
            currentAdInfo.title = data.getTitle();
            showAds.add(currentAdInfo);
            adCard.adList = showAds;
            adCard.loaded = true;
            adCard.setBaseType(2011);
            postCardUpdate();
        } else {
            //1,store the data into mAvailableGdtMap or mUsedGdtMap.
            if (list != null && list.size() > 0) {

                //before store, dump the all map data
                Logger.log("NativeAdTask","dump the mUsedMap");
                dumpAdMap(usedAds);

                //dump the available map
                Logger.log("NativeAdTask","dump the available map ");
                dumpAdMap(availableAds);

                // Stores each new ad unless an equal ad was already shown. An equal ad still in
                // the pool is replaced, which resets its timestamp.
                for (NativeADDataRef data : list) {
                    Logger.log("NativeAdTask","start loop the result of request");
                    logAdDetail(data);

                    // Equality here is by equalsAdData, not by object identity, since each load
                    // returns new objects.
                    if (isAdShown(data)) {
                        Logger.log("NativeAdTask","the ad has shown ,so we don't need store.");
                    } else {
                        Logger.log("NativeAdTask","the ad is't shown,so we need store.");
                        // Removing first keeps the pool free of two entries for the same ad.
                        removeDuplicateAd(data);
                        Logger.log("NativeAdTask","store the ad into mAvailableGdtMap.");
                        availableAds.put(data, System.currentTimeMillis());
                    }
                }

                Logger.log("NativeAdTask","the latest data from net,has deleted the  used data and store the reset data into mAvailableGdtMap.");
            }
            // Runs even when the load failed, so stale ads are purged before any render.
            filterExpiredAds();

            //dump the available map
            Logger.log("NativeAdTask","dump the available map ");
            dumpAdMap(availableAds);

            if (isNeedRender) {

                Logger.log("NativeAdTask","it is need fetch a data to update view.");
                NativeADDataRef data = null;
                // With an empty pool, the oldest shown ad is reused, so the slot still gets
                // content when a load fails.
                if(availableAds.size() == 0) {
                    data = pickEarliestUsedAd();
                } else {
                    data = pickRandomAd();
                }
                logAdDetail(data);
                showAdCard(adCard, currentAdInfo, data);
            }
        }
    }


    /**
     * 请求广点通广告
     */
    private void loadGdtAd(String placementId, final AdInfo info, final boolean isNeedRender) {
        Logger.log("NativeAdTask","start request gdt from net");
        if (TextUtils.isEmpty(placementId)) {
            Logger.log("NativeAdTask","the gdt adLocation is null, can't request.");
            return;
        }

        // The listener is created once with this call's info and isNeedRender, and later loads in
        // the same task report through it.
        if (nativeAd == null) {
            // The first argument is passed to the SDK as the app id string.
            nativeAd = new NativeAD(context, "YOUR_GDT_APP_ID", placementId,
                    new NativeAD.NativeAdListener() {
                        @Override
                        public void onADLoaded(List<NativeADDataRef> list) {
                            Logger.log("NativeAdTask","success request gdt from net");
                            // SDK callbacks reach handleGdtResult, which can modify the card and
                            // post it again.
                            handleGdtResult(list, isNeedRender);
                        }


                        @Override
                        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                            Logger.log("NativeAdTask","result is fail, reason by onADStatusChanged");
                        }

                        @Override
                        public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                            Logger.log("NativeAdTask","result is fail, reason by onADError: " + adError.getErrorMsg());
                            // A null list lets the pool branch still purge and, if asked, render
                            // from the pool or usedAds.
                            handleGdtResult(null, isNeedRender);
                        }

                        @Override
                        public void onNoAD(AdError error) {
                            Logger.log("NativeAdTask","result is fail, reason by onNoAD: " + error.getErrorMsg() + " 错误码：" + error.getErrorCode());
                            // Only the no-ad case sends a display report, using the SDK error
                            // code.
                            reportDisplay(context, info, "gdt" + error.getErrorCode());
                            handleGdtResult(null, isNeedRender);
                        }
                    });
        }
        // Asks the SDK for up to ten ads in one load.
        nativeAd.loadAD(10); // 请求个数
    }

    private static void logAdDetail(NativeADDataRef adDataRef) {
        if (adDataRef != null) {
            Logger.log("NativeAdTask","the ad detail info，title:" + adDataRef.getTitle() + "  desc: " + adDataRef.getDesc() + " imgUrl: "
                    + adDataRef.getImgUrl());
        }
    }

    private static void dumpAdMap(Map<NativeADDataRef, Long> adMap) {
        // A null or empty map is logged the same way.
        if(adMap == null || adMap.size() == 0){
            Logger.log("NativeAdTask", "the map content is null");
            return;
        }

        for (Map.Entry<NativeADDataRef, Long> ad : adMap.entrySet()) {
            logAdDetail(ad.getKey());
        }
    }

    /**
     * the available data can be show and not expired.
     *
     * @return true: the mAvailableGdtMap data is available;false:the mAvailableGdtMap data is not available;
     */
    private boolean filterExpiredAds() {
        Logger.log("NativeAdTask","filter the expire data from mAvailableGdtMap.");
        boolean isAvailable = true;

        // An empty pool is reported as unavailable without iterating.
        if (availableAds.size() == 0) {
            isAvailable = false;
        } else {
            Iterator<Map.Entry<NativeADDataRef, Long>> iterator = availableAds.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<NativeADDataRef, Long> adEntry = iterator.next();
                // Example: an ad stored at time t is removed once now is t + 1,800,000 or later.
                if ((System.currentTimeMillis() - adEntry.getValue()) >= expireTimeMs) {
                    // 已过期的数据需要移除掉
                    iterator.remove();
                }
            }

            // The result reflects the pool after removal, so a pool holding only expired ads
            // returns false.
            isAvailable = availableAds.size() > 0;
        }

        return isAvailable;
    }

    /**
     * remove the unused data which is the same as the used data from mAvailableGdtMap.
     *
     * @param gdtData
     * @return true：the mAvailableGdtMap has deleted the same ad,which data is equal to gdtData. false: the mAvailableGdtMap has no the same ad.
     */
    private boolean removeDuplicateAd(NativeADDataRef gdtData) {
        boolean isRemove = false;
        // Nothing to compare against, so nothing is removed.
        if (availableAds.size() == 0) {
            return isRemove;
        }

        for (NativeADDataRef data : availableAds.keySet()) {
            // Removes at most the first match; the break also ends the iteration right after the
            // map is changed.
            if (data.equalsAdData(gdtData)) {
                Logger.log("NativeAdTask","the ad is exist in mAvailableGdtMap, so we need delete the original ad and restore.");
                isRemove = true;
                availableAds.remove(data);
                break;
            }
        }

        return isRemove;
    }

    private boolean isAdShown(NativeADDataRef gdtAd) {
        // A null or empty usedAds counts as not shown, so every ad in the batch gets stored.
        if (usedAds == null || usedAds.size() == 0) {
            return false;
        }

        for (NativeADDataRef data : usedAds.keySet()) {
            // Linear scan by equalsAdData, one comparison per shown ad.
            if (data.equalsAdData(gdtAd)) {
                // has shown
                return true;
            }
        }

        return false;
    }

    /**
     * when the mAvailableGdtMap is not available, we need fetch the earliest data from mUsedGdtMap.
     *
     * @return the earliest data from mUsedGdtMap.
     */
    private NativeADDataRef pickEarliestUsedAd() {
        NativeADDataRef result = null;
        Logger.log("NativeAdTask","the mAvailableGdtMap is not available,so fetch the earliest data from mUsedGdtMap");
        try {
            if(usedAds == null || usedAds.size() == 0) {
                return result;
            }
            // The first entry sets the starting value; this 0 is overwritten before any
            // comparison.
            long earliestTime = 0L;
            for (Map.Entry<NativeADDataRef, Long> ad : usedAds.entrySet()) {
                if (result == null) {
                    result = ad.getKey();
                    earliestTime = ad.getValue();
                } else if (earliestTime >= ad.getValue()) {
                    result = ad.getKey();
                    earliestTime = ad.getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
