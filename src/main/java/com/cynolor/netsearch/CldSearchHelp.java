/*
 * Fetches search data over HTTP and turns the JSON reply into lists of region or POI entities.
 * getAllCities and getPois each call getNetData, which tries the request up to CONNECTEDTIMES
 * times and returns the body as one string, then pass that string to a parser. The client and
 * reader fields are shared between getNetData and closeHttpConnect, which releases whatever the
 * current attempt opened. The two static helpers build the POI query URL and shorten city names,
 * and need no instance.
 */
package com.cynolor.netsearch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

/**
 * 导航搜索类
 * 
 */
public class CldSearchHelp {

	// 本方搜索传来的结果
	public static final int KLDSEARCHHASRESULT = 0;
	public static final int KLDSEARCHNORESULT = 1;
	// 百度搜索传来的结果
	public static final int BDSEARCHRETURNRESULT = 2;
	// 重连三次
	public static final int CONNECTEDTIMES = 3;
	// 百度错误不再连接
	public static final int BDERRO = 4;
	public static final int ERRO =5;
	/**
	 * Client and reader of the attempt in progress; closeHttpConnect closes them and sets them
	 * back to null, so a second call in the same attempt does nothing.
	 */
	private HttpClient client;
	private BufferedReader reader;
	private Context context;

	/** 构造函数 */
	public CldSearchHelp(Context ct) {
		this.context = ct;
	}

	/**
	 * Builds a new client with its own thread-safe connection manager on every call: HTTP/1.1,
	 * UTF-8 content, 15-second limits for getting a pooled connection, for connecting and for
	 * socket reads, plain http on port 80 and https on port 443; closeHttpConnect later shuts that
	 * manager down.
	 */
	private HttpClient getHttpClient() {
		HttpParams lParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(lParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(lParams, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(lParams, true);
		ConnManagerParams.setTimeout(lParams, 15000);
		HttpConnectionParams.setConnectionTimeout(lParams, 15000);
		HttpConnectionParams.setSoTimeout(lParams, 15000);

		SchemeRegistry lSchReg = new SchemeRegistry();
		lSchReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		lSchReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager lConMgr = new ThreadSafeClientConnManager(lParams, lSchReg);
		HttpClient httpClient = new DefaultHttpClient(lConMgr, lParams);
		return httpClient;
	}

	/**
	 * 联网获取数据
	 * 
	 * @param url
	 *            请求的URL
	 * @return 获取的数据
	 */
	private String getNetData(String url) throws Exception {
		boolean lIsErrored = false;

		// The lI == 2 checks below treat index 2 as the last attempt, which matches this bound
		// only while CONNECTEDTIMES is 3.
		for (int lI = 0; lI < CONNECTEDTIMES; lI++) {

			// Thread.interrupted() also clears the interrupt flag, so the caller sees only the
			// plain Exception thrown here.
			if (Thread.interrupted()) {// 退出线程
				Log.e("CldSearchHelp", "Thread is interrupted!!! 退出");
				throw new Exception();
			}

			// The sleep is outside the try, so an interrupt during it leaves the method as
			// InterruptedException with no retry.
			Thread.sleep(50);
			// 首先获取当前的HTTPClient
			client = getHttpClient();
			StringBuilder sb = new StringBuilder();
			reader = null;

			/*
			 * 发送具体的HTTP请求，获取数据
			 */
			HttpGet lHttpGet = new HttpGet(url);
			try {
				HttpResponse response = client.execute(lHttpGet);

				// A non-200 status discards this attempt; on the third one the thrown Exception
				// leaves the method, because the body buffer is still empty when the finally block
				// runs.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) { // 错误的状态返回
					Log.e("CldSearchHelp", "服务器返回的错误信息,重新连接");
					closeHttpConnect();

					if (lI == 2) { // 3次找不到数据
						throw new Exception();
					}
					continue;
				} else {
					HttpEntity lHttpEntity = response.getEntity();
					if (lHttpEntity != null) {
						// Lines are joined without line breaks, since readLine strips them, and
						// the reader decodes with the platform default charset.
						reader = new BufferedReader(new InputStreamReader(lHttpEntity.getContent()));
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
					}
				}
			} catch (ClientProtocolException e) {
				Log.e("CldSearchHelp", "ClientProtocolException 异常");
				e.printStackTrace();
				throw e;
			} catch (ClosedByInterruptException e) {
				Log.e("CldSearchHelp", "ClosedByInterruptException 异常");
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				Log.e("CldSearchHelp", "IOException 异常");
				e.printStackTrace();
				throw e;
			} catch (InterruptedException e) {
				Log.e("CldSearchHelp", "InterruptedException 异常");
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("CldSearchHelp", "Exception 异常");
				if (lI == 2) { // 3次找不到数据
					closeHttpConnect();
					throw e;
				}
				continue;
			}finally{
				// The finally block runs on every exit from the try, including continue and throw.
				// A return from it discards any pending exception, so a body partly read before an
				// I/O error is returned as if the request had succeeded; with an empty body the
				// exception or continue goes ahead, and a 200 reply with no body falls through to
				// the next attempt.
				closeHttpConnect();
				/*
				 * 有效的数据就返回（即使发生了异常）
				 */
				if (!TextUtils.isEmpty(sb.toString())) {
					return sb.toString();
				}
				/*
				 * 连接错误3次戒掉连接
				 */
				if (lIsErrored) {
					return null;
				}
				lIsErrored = false;
			}
		}
		// Reached only when the final attempt got a 200 reply whose body was missing or empty.
		return null;
	}

	/**
	 * 关闭数据连接，不管是否与服务器连上，都需要关闭连接
	 */
	public void closeHttpConnect() {
		// If closing the reader throws, the connection manager is not shut down in this call and
		// client stays set.
		try {
			if (reader != null) {
				reader.close();
				reader = null;
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
				client = null;
			}
		} catch (IOException lE) {
			Log.e("CldSearchHelp", "close reader 异常");
			lE.printStackTrace();
		}
	}

	/** 获取所有城市列表 */
	public List<RegionEntity> getAllCities(String url) throws Exception {
		// A null body from getNetData goes to the region parser unchanged, whereas the POI parser
		// maps null to null.
		return analyzingRegionData(getNetData(url));
	}

	/** 获取POI搜索列表 */
	public List<PoiEntity> getPois(String url) throws Exception {
		return analyzingPoiData(getNetData(url));
	}

	/**
	 * 预处理数据（目前不添加任何数据）
	 * 
	 */
	private void preInitData(List<RegionEntity> parentLst) {
	}

	/**
	 * 分析区域数据
	 * 
	 * @throws Exception
	 */
	private List<RegionEntity> analyzingRegionData(String data) throws Exception {

		List<RegionEntity> parentLst = new LinkedList<RegionEntity>();

		// preInitData is empty, so the list starts empty.
		preInitData(parentLst);

		int id = 0;
		// This two-character start value never equals a one-character prefix, so the first entry
		// with "allcity" always gets a letter header.
		String standard = "XX";
		JSONArray jsonTmp = new JSONArray(data);

		int arraylength = jsonTmp.length();

		for (int i = 0; i < arraylength; i++) {
			RegionEntity regionEntity = new RegionEntity();

			JSONObject jsonObject = jsonTmp.getJSONObject(i);

			regionEntity.setX(jsonObject.getString("x"));
			regionEntity.setY(jsonObject.getString("y"));
			regionEntity.setCidName(jsonObject.getString("cid"));
			regionEntity.setCodeName(jsonObject.getString("code"));
			regionEntity.setFullName(jsonObject.getString("qname"));
			regionEntity.setJianpin(jsonObject.getString("jianpin"));

			// Entries with "allcity" become type 1 with nested cities and an id counted from 0
			// over these entries only; entries without it are added flat as type 2, with no id and
			// no header.
			if (jsonObject.has("allcity")) {
				regionEntity.setEntityType(1);
				regionEntity.setSearchabled(true);
				regionEntity.setId(id++);

				// A header entity holding only this first letter is added whenever it differs from
				// the previous such entry's letter, so input is expected grouped by letter:
				// jianpin starting a, a, b gives headers a and b before the first and third
				// entries. An empty jianpin throws StringIndexOutOfBoundsException.
				String tmp = jsonObject.getString("jianpin").substring(0, 1);
				if (!tmp.equals(standard)) {
					standard = tmp;
					RegionEntity entity = new RegionEntity();
					entity.setFullName(standard);
					parentLst.add(entity);
				}
				// 获取城市列表
				JSONArray allCityArray = jsonObject.getJSONArray("allcity");
				List<RegionEntity> cityEntityLst = regionEntity.getList();

				/** 加入全区全省 */
				RegionEntity first = new RegionEntity();
				String qx = jsonObject.getString("code");
				if(qx != null){
					if(qx.equals("852000")||qx.equals("853000")){
						first.setFullName("全区");
					}else{
						first.setFullName("全省");
					}
				}else {
					first.setFullName("全省");
				}
				/** 加入全区全省 */
				cityEntityLst.add(first);
				int citylength = allCityArray.length();

				for (int j = 0; j < citylength; j++) {
					JSONObject subJsonObject = allCityArray.getJSONObject(j);
					RegionEntity subEntity = new RegionEntity();

					subEntity.setX(subJsonObject.getString("x"));
					subEntity.setY(subJsonObject.getString("y"));
					subEntity.setCidName(subJsonObject.getString("cid"));
					subEntity.setCodeName(subJsonObject.getString("code"));
					subEntity.setFullName(subJsonObject.getString("qname"));
					subEntity.setJianpin(subJsonObject.getString("jianpin"));
					// Cities carry the parent's code and name and get type 2 but no id.
					subEntity.setFatherCode(regionEntity.getCodeName());
					subEntity.setFatherName(regionEntity.getFullName());

					subEntity.setEntityType(2);
					subEntity.setSearchabled(true);
					cityEntityLst.add(subEntity);
				}
				// The parent is added after any header it triggered, so a header always precedes
				// the first entry of its letter.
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
	 * 分析导航搜索数据
	 * 
	 * @throws JSONException
	 */
	private List<PoiEntity> analyzingPoiData(String data) throws Exception {
		if (data == null) {
			return null;
		}
		List<PoiEntity> lPlv = new LinkedList<PoiEntity>();
		JSONObject jsonTmp;
		try {
			jsonTmp = new JSONObject(data);
			// A missing "pl" key throws before any item is parsed, so the handler below rethrows
			// it.
			JSONArray jsonArray = jsonTmp.getJSONArray("pl");
			int arraylength = jsonArray.length();

			for (int i = 0; i < arraylength; i++) {
				PoiEntity poiEntity = new PoiEntity();
				poiEntity.setPoitype(PoiEntity.KAILDPOI);
				poiEntity.setName(jsonArray.getJSONObject(i).getString("n")); // 名字
				poiEntity.setKcode(jsonArray.getJSONObject(i).getString("k")); // k
																				// 值
				poiEntity.setAdress(jsonArray.getJSONObject(i)
						.getString("adr")); // 详细地址

				/** 需要拆成两段获取 */
				JSONObject jsonPoi = jsonArray.getJSONObject(i).getJSONObject("p");
				// Coordinates and the icon type arrive as strings; a non-numeric value throws
				// NumberFormatException, which the JSONException handler does not catch.
				int cox = Integer.parseInt(jsonPoi.getString("x"));
				int coy = Integer.parseInt(jsonPoi.getString("y"));
				poiEntity.setCldX(cox);
				poiEntity.setCldY(coy);

				String poiStr = jsonArray.getJSONObject(i).getString("tc"); // POI图标
				int poiPicType = Integer.parseInt(poiStr);

				poiEntity.setPoiPicType(poiPicType);

				lPlv.add(poiEntity);
			}

		} catch (JSONException e) {// json格式不对
			Log.e("CldSearchHelp", "解析json发生错误");
			// When a later element is malformed, the items parsed before it are kept and returned;
			// only a failure before the first item is rethrown.
			if (lPlv.size() == 0) {
				throw e;
			}
		}
		// An empty "pl" array also yields null, so callers get null both for no data and for no
		// results.
		return lPlv.size() > 0 ? lPlv : null;
	}

	/**
	 * 生成POI的url
	 * 
	 * @param poiWord
	 * @param citycode
	 * @param pageIndex
	 * @param pageCount
	 * @return string
	 */
	public static String formatePoiUrl(String poiWord, int citycode, int pageIndex, int pageCount) {
		StringBuffer sb = new StringBuffer();
		// The keyword is appended without URL encoding, so the caller must encode it; ("abc", 1,
		// 0, 10) gives keyword=abc&citycode=1&poitype=0&start=0&end=10.
		sb.append("http://poi-api.example/api/getPoi.php?keyword=").append(poiWord).append("&citycode=").append(citycode).append("&poitype=0").append("&start=")
				.append(pageIndex).append("&end=").append(pageCount);
		return sb.toString();
	}

	/** 格式化citname */
	public static String formateCityname(String cid) {
		String cityname;
		// Drops one trailing 市 or 省: 广州市 gives 广州, 广东省 gives 广东, a lone 市 gives an empty string,
		// and 吉林市 is kept whole; null or empty input gives 未知.
		if (cid != null) {
			int length = cid.length();
			if (length > 0) {
				CharSequence end = cid.subSequence(length - 1, length); // 判断最后一个是不是“市”
				// 判断是否有“市”，没有则直接返回
				if (end.equals("市") || end.equals("省")) {
					// 吉林市 不能抹掉
					String start = cid.subSequence(0, length).toString();
					// subSequence(0, length) is the whole string, so this compares the full name.
					if (start.equals("吉林市")) {
						cityname = cid;
					} else {
						cityname = cid.subSequence(0, length - 1).toString();
					}
				} else {
					cityname = cid;
				}
			} else {
				cityname = "未知";
			}
		} else {
			cityname = "未知";
		}
		return cityname;
	}

}
