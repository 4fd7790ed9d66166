/*
 * Builds a JSON description of the phone's serving cell tower (plus up to two neighbouring cells
 * on GSM phones), posts it to a web location service and returns the raw response text. The
 * constructor must run first, because it stores the TelephonyManager in a static field that the
 * static request method depends on. The request method also reads the network state and type held
 * in MainActivity, and uses KldPhoneManager codes to skip Ethernet and to route WAP connections
 * through the system proxy. On GSM phones the country and network codes are written into shared
 * static fields that the neighbour entries reuse.
 */
package cld.navi.mainframe;

import android.content.Context;
import android.net.Proxy;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class KldNetWorkLocation
{
    private Context mcontext;
    private static TelephonyManager tm;
    static int lac = 4474;
    static int cid = 25070;
    static int mcc = 460;
    static int mnc = 0;
    static double latitude = 0.0d;
    static double longitude = 0.0d;

    private static CdmaCellLocation cdmagcl = null;
    private static GsmCellLocation  gcl     = null;

    /**
     * Stores the TelephonyManager in a static field, so the most recently constructed instance
     * decides which manager every later getNetWorkLoc call uses.
     */
    public KldNetWorkLocation(Context c) {
        mcontext = c;
        tm = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns the response body with its lines joined without separators. Returns null on
     * Ethernet, when no manager has been set, when there is no cell location, or on any exception.
     */
    public static String getNetWorkLoc() {
        if (KldPhoneManager.NT_ETHERNET == MainActivity.mNetworkState) {
            return null;
        }

        try {
            DefaultHttpClient client = new DefaultHttpClient();
            // isWap returns 1 only for NT_GPRS_WAP or NT_TD_3G_WAP. In those cases the system
            // default proxy is used, but only when both a host and a non-zero port are reported.
            if (1 == KldPhoneManager.isWap(MainActivity.mNetworkType)) {
                String proxyHost = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (null != proxyHost && 0 != port) {
                    HttpHost proxy = new HttpHost(proxyHost, port);
                    client.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }
            HttpPost post = new HttpPost("http://www.google.com/loc/json");
            JSONObject holder        = new JSONObject();
            JSONArray  array         = new JSONArray();
            JSONObject data          = new JSONObject();
            // Of these objects, only tm can actually be null, which happens when no instance has
            // been constructed yet.
            if (null == client || null == post || null == holder ||
                null == array || null == data || null == tm) {
                return null;
            }
            int ret = tm.getPhoneType();
            holder.put("version", "1.1.0");
            holder.put("host", "maps.google.com");
            holder.put("address_language", "zh_CN");
            holder.put("request_address", true);
            // A phone type of 2 is TelephonyManager.PHONE_TYPE_CDMA. Every other type takes the
            // GSM branch, where a cast that fails is caught by the outer handler and null is
            // returned.
            if (2 == ret) {
                cdmagcl = (CdmaCellLocation) tm.getCellLocation();
                if (null == cdmagcl) {
                    return null;
                }
                holder.put("radio_type", "cdma");
                // The CDMA network ID is sent as the area code, the base station ID as the cell ID
                // and the system ID as the network code.
                data.put("location_area_code", cdmagcl.getNetworkId());
                data.put("cell_id", cdmagcl.getBaseStationId());
                // The country code is the first three characters of the operator string, so
                // "46000" gives 460. A shorter string throws and ends in null.
                data.put("mobile_country_code", Integer.valueOf(tm.getNetworkOperator().substring(0, 3)));
                data.put("mobile_network_code", cdmagcl.getSystemId());
                array.put(data);
            } else {
                gcl = (GsmCellLocation) tm.getCellLocation();
                if (null == gcl) {
                    return null;
                }
                // Reads characters 0-2 as the country code and characters 3-4 as the network code,
                // so "46001" gives mcc 460 and mnc 1. Both are kept in static fields for the
                // neighbour entries below.
                mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3)).intValue();
                mnc =Integer.valueOf(tm.getNetworkOperator().substring(3, 5)).intValue();
                data.put("mobile_country_code", mcc);
                data.put("mobile_network_code", mnc);
                data.put("location_area_code", gcl.getLac());
                data.put("cell_id", gcl.getCid());
                // The serving cell is sent with fixed age, signal strength and timing advance
                // values rather than measured ones.
                data.put("age",0);
                data.put("signal_strength", 30);
                data.put("timing_advance", 5555);
                array.put(data);

                // A failure while reading neighbours, such as a null list, is swallowed so the
                // request still goes out with just the serving cell.
                try {
                   List<NeighboringCellInfo> list = tm.getNeighboringCellInfo();
                   int len = list.size();
                   // Takes at most two neighbours: a list of 5 adds 2 entries, a list of 1 adds 1
                   // and an empty list adds none.
                   for (int i = 0; i < ((len < 2) ? len : 2); i++) {
                       NeighboringCellInfo info = list.get(i);
                       JSONObject data1         = new JSONObject();

                       data1.put("cell_id", info.getCid());
                       data1.put("location_area_code", info.getLac());
                       // Neighbours borrow the serving cell's country and network codes, but
                       // report their own measured RSSI.
                       data1.put("mobile_country_code", mcc);
                       data1.put("mobile_network_code", mnc);
                       data1.put("age", 0);
                       data1.put("signal_strength", info.getRssi());
                       data1.put("timing_advance", 5555);
                       array.put(data1);
                   }
                } catch (Exception ex) {}
            }
            // The array holds 1 entry for CDMA and 1 to 3 entries for GSM.
            holder.put("cell_towers", array);
            StringEntity se             = new StringEntity(holder.toString());
            post.setEntity(se);
            HttpResponse resp           = client.execute(post);
            HttpEntity   entity         = resp.getEntity();
            // readLine strips line terminators, so multi-line responses come back as a single
            // line.
            BufferedReader   br         = new BufferedReader(new InputStreamReader(entity.getContent()));
            StringBuffer sb             = new StringBuffer();
            String result               = br.readLine();
            while (null != result) {
                sb.append(result);
                result = br.readLine();
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
