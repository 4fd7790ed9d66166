package com.belbetra.cm.ui.travel.util;

import com.belbetra.gson.Gson;
import com.belbetra.ols.module.account.CldDalKAccount;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.config.parse.ProtGetConfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The team server for the tests: answers each api (the file name of the request path) with a
 * literal reply. The program's domain config (as the config server delivers it) points the team
 * server at it.
 */
class TeamServer {
    private final HttpServer mServer;
    private final Map<String, String> mReplies = new ConcurrentHashMap<String, String>();
    private final Set<String> mAsked = ConcurrentHashMap.newKeySet();

    private TeamServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String api = path.substring(path.lastIndexOf('/') + 1);
                mAsked.add(api);
                String reply = mReplies.get(api);
                byte[] body = (reply == null ? "{\"errcode\":404}" : reply).getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
        setTeamDomain("http://localhost:" + mServer.getAddress().getPort() + "/");
    }

    static TeamServer start() throws IOException {
        return new TeamServer();
    }

    void reply(String api, String json) {
        mReplies.put(api, json);
    }

    boolean asked(String api) {
        return mAsked.contains(api);
    }

    /** Also forgets the login and team the test made (the program's state is static). */
    void stop() {
        setTeamDomain("");
        mServer.stop(0);
        CldDalKAccount.getInstance().clearLogin();
        CldKTeamAPI.getInstance().uninit();
    }

    private static void setTeamDomain(String domain) {
        String config = "{\"errcode\":0,\"item\":[{\"classtype\":1,\"version\":1,\"configitem\":"
                + "{\"svr_kteam\":\"" + domain + "\",\"reg_express\":\"^1[0-9]{10}$\"}}]}";
        CldDalKConfig.getInstance().loadConfig(new Gson().fromJson(config, ProtGetConfig.class));
    }
}
