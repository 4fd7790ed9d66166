/*
 * Fetches the body of an HTTP GET, retrying up to three times, and parses the JSON it returns
 * either into a list of regions with nested cities or into a list of POIs; it also offers static
 * helpers that build the POI query URL and trim city names. getAllCities and getPois both call
 * getNetData and then hand the text to their own parser. getNetData keeps the client and reader it
 * is using in instance fields, and closeHttpConnect releases them, so an instance should serve one
 * request at a time.
 */
package com.belbetra.navicm.util.search.net;

import com.cynolor.netsearch.RegionEntity;
import android.text.TextUtils;
import android.util.Log;

import com.belbetra.navicm.appframe.NaviAppUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.channels.ClosedByInterruptException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CldSearchHelp {
    /**
     * Upper bound of the retry loop in getNetData; the literal checks for i == 2 there mark the
     * last attempt only while this stays 3.
     */
    public static final int     CONNECTEDTIMES            = 3;
    public static final int     KLDSEARCHHASRESULT        = 0;
    public static final int     KLDSEARCHNORESULT         = 1;
    public static final int     BDSEARCHRETURNRESULT      = 2;
    public static final int     BDERRO                    = 4;
    public static final int     ERRO                    = 5;
    /**
     * Set by getNetData for the attempt in progress and cleared by closeHttpConnect; a second
     * concurrent call on the same instance would overwrite them.
     */
    private BufferedReader      reader;
    private HttpClient          client;

    /**
     * Builds a new client with its own thread-safe connection manager on every call, with a 15 s
     * limit for taking a pooled connection, for connecting and for reading, and with http on port
     * 80 and https on port 443.
     */
    private HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, true);

        // 超时设置
        /* 从连接池中取连接的超时时间 */
        ConnManagerParams.setTimeout(params, 15000);
        /* 连接超时 */
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        /* 请求超时 */
        HttpConnectionParams.setSoTimeout(params, 15000);

        // 设置我们的HttpClient支持HTTP和HTTPS两种模式
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // 使用线程安全的连接管理来创建HttpClient
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        HttpClient httpClient = new DefaultHttpClient(conMgr, params);
        return httpClient;
    }

    /**
     * Returns the response body with its line breaks removed, or null when no attempt produced any
     * text. A non-200 status or an exception that is not an IOException is retried, and on the
     * third attempt it is thrown. An IOException of any kind is thrown at once.
     */
    private String getNetData(String url) throws Exception {
        boolean isErrored = false;
        System.out.println("getNetDatagetNetData---111");
        System.out.println("getNetDatagetNetData---111");
        for (int i = 0; i < CONNECTEDTIMES; i++) {
            // 校验线程退出
            if(Thread.interrupted()){
                Log.e("CldSearchHelp","Thread is interrupted!!! 退出");
                throw new Exception();
            }

            // sleep一下
            Thread.sleep(50);
            client = getHttpClient();
            StringBuilder builder = new StringBuilder();
            reader = null;
            HttpGet get = new HttpGet(url);
            try {
                HttpResponse response = client.execute(get);
                System.out.println("getNetData--response.getStatusLine().getStatusCode()  i--"+i);
                System.out.println("getNetData--response.getStatusLine().getStatusCode()--"+response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStreamReader isr = new InputStreamReader(entity.getContent());
                        reader = new BufferedReader(isr);
                        String buffer_string = null;
                        while ((buffer_string = reader.readLine()) != null) {
                            builder.append(buffer_string);
                        }
                    }
                } else {
                    Log.e("CldSearchHelp","服务器返回的错误信息,重新连接");
                    closeHttpConnect();
                    // This throw is caught by the catch (Exception) clause below, which closes the
                    // connection and rethrows it because i is also 2 there.
                    if (i == 2) {
                        throw new Exception();
                    }
                }
            } catch(ClientProtocolException e) {
                Log.e("CldSearchHelp","ClientProtocolException 异常");
                e.printStackTrace();
                throw e;
            } catch(ClosedByInterruptException e){
                Log.e("CldSearchHelp","ClosedByInterruptException 异常");
                e.printStackTrace();
                throw e;
            }catch(IOException e){
                Log.e("CldSearchHelp","IOException 异常");
                e.printStackTrace();
                throw e;
            }catch(InterruptedException e){
                Log.e("CldSearchHelp","InterruptedException 异常");
                e.printStackTrace();
                throw e;
            }catch (Exception e) {
                e.printStackTrace();
                Log.e("CldSearchHelp","Exception 异常");
                if (i == 2) {
                    closeHttpConnect();
                    throw e;
                }
            }finally {
                closeHttpConnect();
                // 已读到数据时直接返回，否则重试
                if (!TextUtils.isEmpty(builder.toString())) {
                    return builder.toString();
                }
                if (isErrored) {
                    return null;
                }
            }
        }
        // Reached when all three attempts got a 200 with an empty or missing body, or got non-200
        // statuses that were not thrown.
        return null;
    }

    /**
     * Safe to call more than once. Each field is nulled after release, so a repeat call does
     * nothing, and getNetData calls it both in the non-200 branch and in finally.
     */
    public void closeHttpConnect() {
        try {
            if (reader != null) {
                reader.close();
                reader = null;
            }
            if (client != null) {
                // Shutting down the connection manager closes every connection of this client, so
                // it cannot be reused and getNetData builds a new one.
                client.getConnectionManager().shutdown();
                client = null;
            }
        } catch (IOException e) {
            Log.e("CldSearchHelp","close http 异常");
            e.printStackTrace();
        }
    }

    /**
     * Passes the body to analyzingRegionData as is, including the null that getNetData returns
     * when nothing was read.
     */
    public List<RegionEntity> getAllCities(String url) throws Exception {

        String cityString = getNetData(url);

        return analyzingRegionData(cityString);
    }

    /**
     * Unlike the region parser, the POI parser returns null for a null body.
     */
    public List<PoiEntity> getPois(String url) throws Exception {
        String cityString = getNetData(url);

        return analyzingPoiData(cityString);

    }

    private void preInitData(List<RegionEntity> parentLst) {
    }

    /**
     * Expects a top-level JSON array. An entry with an "allcity" array becomes a parent with
     * entity type 1, a running id and child cities. Any other entry becomes a standalone item with
     * type 2 and no id. Parents are preceded by a letter header.
     */
    private List<RegionEntity> analyzingRegionData(String originalData) throws Exception {

        List<RegionEntity> parentLst = new LinkedList<RegionEntity>();
        preInitData(parentLst);

        // Two characters long, so it never equals a one-letter prefix, and the first parent
        // therefore always gets a header.
        String standard = "XX";
        int id = 0;
        JSONArray array = new JSONArray(originalData);
        int arraylength = array.length();
        for (int i = 0; i < arraylength; i++) {
            RegionEntity regionEntity = new RegionEntity();
            JSONObject jsonObject = array.getJSONObject(i);
            regionEntity.setX(jsonObject.getString("x"));
            regionEntity.setY(jsonObject.getString("y"));
            regionEntity.setCidName(jsonObject.getString("cid"));
            regionEntity.setCodeName(jsonObject.getString("code"));
            regionEntity.setFullName(jsonObject.getString("qname"));
            regionEntity.setJianpin(jsonObject.getString("jianpin"));

            if (jsonObject.has("allcity")) {
                regionEntity.setEntityType(1);
                regionEntity.setSearchabled(true);
                regionEntity.setId(id);
                id = id + 1;

                // 简拼首字母变化时插入分组标题
                String jianpin = jsonObject.getString("jianpin").substring(0, 1);
                if (!jianpin.equals(standard)) {
                    standard = jianpin;
                    RegionEntity regionEnetity2 = new RegionEntity();
                    regionEnetity2.setFullName(jianpin);
                    parentLst.add(regionEnetity2);
                }

                // 非直属城市
                JSONArray cityArray = jsonObject.getJSONArray("allcity");

                List<RegionEntity> children = regionEntity.getList();
                RegionEntity regionEntryAll = new RegionEntity();
                String code = jsonObject.getString("code");
                // These two codes get "全区" as the label of their leading catch-all child, and
                // every other parent gets "全省".
                if (null!=code && (code.equals("852000") || code.equals("853000"))) {// 特别行政区
                    regionEntryAll.setFullName("全区");
                } else {
                    regionEntryAll.setFullName("全省");
                }
                // Added before the cities, so index 0 of the children is always the catch-all
                // entry.
                children.add(regionEntryAll);
                int citylength = cityArray.length();
                for (int j = 0; j < citylength; j++) {
                    JSONObject cityJsonObject = cityArray.getJSONObject(j);
                    RegionEntity regionEnetity2 = new RegionEntity();
                    regionEnetity2.setX(cityJsonObject.getString("x"));
                    regionEnetity2.setY(cityJsonObject.getString("y"));
                    regionEnetity2.setCidName(cityJsonObject.getString("cid"));
                    regionEnetity2.setCodeName(cityJsonObject.getString("code"));
                    regionEnetity2.setFullName(cityJsonObject.getString("qname"));
                    regionEnetity2.setJianpin(cityJsonObject.getString("jianpin"));
                    // Links each city back to its parent by the parent's code and full name, which
                    // were set from the same JSON object above.
                    regionEnetity2.setFatherCode(regionEntity.getCodeName());
                    regionEnetity2.setFatherName(regionEntity.getFullName());
                    regionEnetity2.setEntityType(2);
                    regionEnetity2.setSearchabled(true);
                    children.add(regionEnetity2);
                }
                parentLst.add(regionEntity);
            } else {
                regionEntity.setEntityType(2);
                regionEntity.setSearchabled(true);
                parentLst.add(regionEntity);
            }
        }
        return parentLst;
    }

    /**
     * Expects an object whose "pl" array holds items with "n", "k", "adr", "p" (holding "x" and
     * "y") and "tc". Every item becomes a POI of type 1, with coordinates and picture type
     * converted by NaviAppUtil.parseInt.
     */
    private List<PoiEntity> analyzingPoiData(String originalData) throws Exception {
        if (originalData != null) {
            List<PoiEntity> np_list = new LinkedList<PoiEntity>();
            try {
                JSONObject jsonObject = new JSONObject(originalData);
                JSONArray jsonArray = jsonObject.getJSONArray("pl");
                int arraylength = jsonArray.length();
                for (int i = 0; i < arraylength; i++) {
                    PoiEntity np_entity = new PoiEntity();
                    np_entity.setPoiType(1);

                    // 得到名字
                    np_entity.setName(jsonArray.getJSONObject(i).getString("n"));
                    np_entity.setKcode(jsonArray.getJSONObject(i).getString("k"));
                    np_entity.setAdress(jsonArray.getJSONObject(i).getString("adr"));
                    JSONObject pJson = jsonArray.getJSONObject(i).getJSONObject("p");
                    // 地图坐标
                    np_entity.setCldX(NaviAppUtil.parseInt(pJson.getString("x")));
                    np_entity.setCldY(NaviAppUtil.parseInt(pJson.getString("y")));

                    // 类型编码
                    String typeCode = jsonArray.getJSONObject(i).getString("tc");
                    np_entity.setPoiPicType(NaviAppUtil.parseInt(typeCode));

                    System.out.println("i---"+i+"--entity.getAdress()--"+np_entity.getAdress());
                    System.out.println("i---"+i+"--entity.getName()--"+np_entity.getName());
                    np_list.add(np_entity);
                }
            } catch (JSONException e) {
                Log.e("CldSearchHelp","解析json发生错误");
                if(np_list.size() == 0){
                    throw e;
                }
            }

            // An empty "pl" array gives null rather than an empty list, so callers see the same
            // result as a missing body.
            if (np_list.size() <= 0) {
                return null;
            }
            return np_list;
        }
        return null;

    }

    /**
     * The one-argument URLEncoder.encode uses the platform default charset and turns spaces into
     * "+". For example, keyword "a b", city 10, start 0 and end 20 give
     * "...keyword=a+b&citycode=10&poitype=0&start=0&end=20".
     */
    public static String formatePoiUrl(String keyword, int cityCode, int start, int end) {

        return "http://mapapi.navi.example/api/getPoi.php?keyword="
                + URLEncoder.encode(keyword) + "&citycode=" + cityCode + "&poitype=0&start=" + start
                + "&end=" + end;
    }

    /**
     * Strips one trailing "市" or "省": "广东省" becomes "广东" and "北京市" becomes "北京". The exact string
     * "吉林市" is kept whole, while "吉林省" still becomes "吉林". A null or empty input becomes "未知".
     */
    public static String formateCityname(String origin) {
        if (origin != null) {
            int l = origin.length();
            if (l > 0) {
                if (origin.subSequence(l - 1, l).equals("市")
                        || origin.subSequence(l - 1, l).equals("省")) {
                    // subSequence(0, l) is the whole string, so this test is an exact match and
                    // not a prefix check.
                    if (!origin.subSequence(0, l).equals("吉林市")) {
                        origin = origin.subSequence(0, l - 1).toString();
                    }
                }
            } else {
                origin = "未知";
            }
        } else {
            origin = "未知";
        }
        return origin;
    }

}
