/*
 * Builds the URL and body for each traffic server call and sends it as a blocking POST through
 * request.Request, returning the raw reply text. Three methods target paths under
 * Variable.SERVER_SOFT_URL and getTrafficVideo targets Variable.SERVER_VIDEO_URL. None of them
 * catches exceptions; TrafficService does that.
 */
package com.norvitia.traffic.service.request;

import com.norvitia.traffic.fusion.Variable;
import com.norvitia.traffic.util.JSONObject;

public class TrafficRequest {

    public String findTrafficByKey(String keyWord) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("key", keyWord);
        String json = obj.toString();
        String serverUrl = Variable.SERVER_SOFT_URL + "/norvitia_app/monitorInfobyTxtApi.jspx";
        Request request = new Request(serverUrl);
        return request.sendPostRequest(json, Variable.HTTP_TIMEOUT);
    }

    public String getCongestionList() throws Exception {
        String serverUrl = Variable.SERVER_SOFT_URL + "/norvitia_app/monitorInfo.jspx";
        Request request = new Request(serverUrl);
        // The body is a fixed JSON literal, so every congestion request asks for the same point
        // and map type.
        return request.sendPostRequest("{\"point\": \"A\",\"maptype\": \"baidu\"}", Variable.HTTP_TIMEOUT);
    }

    public String getThirdAuth(String packageName) throws Exception {
        String serverUrl = Variable.SERVER_SOFT_URL + "/norvitia_app/getThirdAuth.jspx";
        JSONObject obj = new JSONObject();
        obj.put("packagename", packageName);
        String json = obj.toString();
        Request request = new Request(serverUrl);
        return request.sendPostRequest(json, Variable.HTTP_TIMEOUT);
    }

    public String getTrafficVideo(String id) throws Exception {
        // The parameters for this call travel in the query string, and the POST body is an empty
        // string.
        String serverUrl = Variable.SERVER_VIDEO_URL + "/index.php?r=httpApi/getpemlink&id=" + id + "&type=FKey";
        Request request = new Request(serverUrl);
        return request.sendPostRequest("", Variable.HTTP_TIMEOUT);
    }

}
