/*
 * Sends HTTP POST requests over the active network connection, picking a proxy from system
 * settings for wifi or mobile links, and returns the response body as a string. Callers get the
 * singleton through getInstance; post and postXml are synchronized on it, so requests run one at a
 * time. Each request checks connectivity with getNetworkType, builds a fresh client through
 * getClient, reads a 200 response, unzips it when it is marked gzip, and shuts the client down in
 * finally. post treats the body and the response as ISO-8859-1 bytes, while postXml sends and
 * reads GBK text.
 */
package com.belbetra.locationex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.belbetra.locationex.Const;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class NetUtil {
	
	private NetUtil(){
		
	}
	
	private static NetUtil instance;
	
	public static synchronized NetUtil getInstance () {
		if (instance == null) {
			instance = new NetUtil();
		}
		return instance;
	}     
	
    /**
     * Returns -1 for null, unavailable or unconnected info and otherwise the ConnectivityManager
     * type, such as TYPE_WIFI; callers treat -1 as no network.
     */
    public static int getNetworkType(NetworkInfo ni) {
        int iNetworkType = -1;
        if (ni == null) {
            iNetworkType = -1;
        } else if (!ni.isAvailable()) {
        	iNetworkType = -1;
        } else if (!ni.isConnected()) {
        	iNetworkType = -1;
        } else {
        	iNetworkType = ni.getType();
        }
        return iNetworkType;
    }
    
    /**
     * Looks up the telephony network type in Const.saPhoneNets; a null manager uses key 0, and any
     * type missing from the table gives UNKNOWN.
     */
    public static String getNetType(TelephonyManager tm){
    	int iNetType = 0;
    	if(tm != null){
    		iNetType = tm.getNetworkType();
    	}
    	return Const.saPhoneNets.get(iNetType, "UNKNOWN");
    }
    
    private static boolean respGzipped(HttpResponse httpResp) {
        // Only the first Content-Encoding header is checked, and the match ignores case.
        Header h = httpResp.getFirstHeader("Content-Encoding");
        if (h!=null && h.getValue().equalsIgnoreCase("gzip")) return true;
        return false;
    }
	
	/**
	 * Returns null when there is no network, when the status is not 200, when the body is empty,
	 * or when a host, socket or timeout exception occurs; those four exceptions are logged and
	 * swallowed, and any other exception propagates after the cleanup in finally.
	 */
	public synchronized String post(String url, String content, Context ctx, ConnectivityManager cm) throws Exception {
		String strResult = "";
		
		NetworkInfo ni = cm.getActiveNetworkInfo();
		int iNetworkType = getNetworkType(ni);
		Utils.writeCat(new Object[] {"net type:", iNetworkType});
		if (iNetworkType == -1) {
			Utils.writeCat("no net available");
			return null;
		}
		
		HttpClient hc = null;
        HttpPost httpPost = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		
		try {
			hc = getClient(ctx, ni);
	        
	        httpPost = new HttpPost(url);
	        
	        // ISO-8859-1 maps each char from 0 to 255 to the byte of the same value, so content
	        // built from such chars goes out byte for byte.
	        StringEntity se = new StringEntity(content, "iso8859-1");
	        se.setContentType("application/octet-stream");
	        
	        httpPost.setEntity(se);
	        
	        HttpResponse hr = hc.execute(httpPost);
	        int iStatusCode = hr.getStatusLine().getStatusCode();
	        
	        Utils.writeCat(new Object[] {"http resp status code:", iStatusCode});
	        
	        if (iStatusCode == 200) {
	        	is = hr.getEntity().getContent();
	        	
	        	if (respGzipped(hr)) {
	        		Utils.writeCat("resp is gzipped");
	        		is = new GZIPInputStream(is);
	        	}
	        	
	        	StringBuilder sb = new StringBuilder();
	        	
	        	byte[] buf = new byte[1024];
	        	int ret = 0;
	    		while ((ret = is.read(buf)) != -1) {
	    			// Decoding with ISO-8859-1 turns each byte into the char of the same value, so
	    			// a 1024-byte read adds exactly 1024 chars.
	    			sb.append(new String(buf, 0, ret, "iso8859-1"));
	    		}
	    		strResult = sb.toString();
	    		sb.delete(0, sb.length());
			}
		} catch (UnknownHostException e) {
			Utils.writeCat("unknown host e");
		} catch (SocketException e) {
			Utils.writeCat("socket e");
		} catch (SocketTimeoutException e) {
			Utils.writeCat("socket timeout e");
		} catch (ConnectTimeoutException e) {
			Utils.writeCat("connect timeout e");
		} finally {
			// Abort and shutdown release the connection; since each call builds its own client,
			// shutting its manager down does not affect later requests.
			if (httpPost != null) {
				httpPost.abort();
			}
			
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
			
			if (is != null) {
				is.close();
			}
			
			if (isr != null) isr.close();
			
			if (br != null) br.close();
		}
		
		return strResult.length() < 1 ? null : strResult;
		
	}
	
	public synchronized String postXml(String url, String content, Context ctx, ConnectivityManager cm) throws Exception {
		String strResult = "";
		
		NetworkInfo ni = cm.getActiveNetworkInfo();
		int iNetworkType = getNetworkType(ni);
		Utils.writeCat(new Object[] {"net type:", iNetworkType});
		if (iNetworkType == -1) {
			Utils.writeCat("no net available");
			return null;
		}
		
		HttpClient hc = null;
        HttpPost httpPost = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		
		try {
			hc = getClient(ctx, ni);
	        
	        httpPost = new HttpPost(url);
	        StringEntity se = new StringEntity(content, "GBK");
	        se.setContentType("text/xml");
	        // This explicit header declares SOAP XML in GBK, in addition to the text/xml type set
	        // on the entity.
	        httpPost.setHeader("Content-Type", "application/soap+xml;charset=GBK");
	        httpPost.setEntity(se);
	        
	        HttpResponse hr = hc.execute(httpPost);
	        int iStatusCode = hr.getStatusLine().getStatusCode();
	        
	        Utils.writeCat(new Object[] {"http resp status code:", iStatusCode});
	        
	        if (iStatusCode == 200) {
	        	is = hr.getEntity().getContent();
	        	
	        	if (respGzipped(hr)) {
	        		Utils.writeCat("resp is gzipped");
	        		is = new GZIPInputStream(is);
	        	}
	        	
	        	isr = new InputStreamReader(is, "GBK");
	        	br = new BufferedReader(isr, 2048);
	        	
	        	StringBuilder sb = new StringBuilder();
	        	
	        	String strLine = null;
	        	
	        	// readLine strips line terminators, so a two-line reply comes back as the two
	        	// lines joined with no newline between them.
	        	while((strLine = br.readLine()) != null) {
	        		sb.append(strLine);
	        	}
	        	
	        	strResult = sb.toString();
	        	sb.delete(0, sb.length());
			}
		} catch (UnknownHostException e) {
			Utils.writeCat("unknown host e");
		} catch (SocketException e) {
			Utils.writeCat("socket e");
		} catch (SocketTimeoutException e) {
			Utils.writeCat("socket timeout e");
		} catch (ConnectTimeoutException e) {
			Utils.writeCat("connect timeout e");
		} finally {
			if (httpPost != null) {
				httpPost.abort();
			}
			
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
			
			if (is != null) {
				is.close();
			}
			
			if (isr != null) isr.close();
			
			if (br != null) br.close();
		}
		
		return strResult.length() < 1 ? null : strResult;
		
	}
	
    /**
     * Wifi uses the proxy configured for the context and mobile uses the system default proxy; any
     * other type leaves the host null, so no proxy is set.
     */
    private HttpClient getClient(Context ctx, NetworkInfo ni) throws Exception {
        HttpParams httpParams = new BasicHttpParams();
        
        String strHost = null;
    	int    iPort = -1;
    	
        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
        	strHost = Proxy.getHost(ctx);
        	iPort = Proxy.getPort(ctx);

        } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
        	strHost = Proxy.getDefaultHost();
        	iPort = Proxy.getDefaultPort();
        }
        
        if (needProxy(strHost, iPort)) {
        	HttpHost httpHost = new HttpHost(strHost, iPort);
            httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
        }
        
        // Passes 10000 to Utils.setTimeOut, which applies it to these params before the client is
        // built from them.
        Utils.setTimeOut(httpParams, 10000);
        
        // Only the plain http scheme on port 80 is registered with the single-connection manager.
        SchemeRegistry sr = new SchemeRegistry();
        PlainSocketFactory psf = PlainSocketFactory.getSocketFactory();
        Scheme scheme = new Scheme("http", psf, 80);
        sr.register(scheme);
        SingleClientConnManager sccm = new SingleClientConnManager(httpParams, sr);
        HttpClient hc = new DefaultHttpClient(sccm, httpParams);
        
        return hc;
    }
    
    /**
     * Needs a non-empty host and a port other than -1; for example, a host with port -1 gives no
     * proxy.
     */
    private boolean needProxy(String strHost, int iPort) {
		if (strHost!=null && strHost.length()>0 && iPort!=-1) {
			return true;
		}
		return false;
    }
	
}
