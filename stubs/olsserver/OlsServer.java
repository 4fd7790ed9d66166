package olsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the navigation vendor's online services (config, K account, messages, team,
 * search, traffic, ...), which can't be had here. One plain JDK HTTP server on a free loopback
 * port; one module a service, each keeping its state in memory and answering from the request
 * and that state. The program reaches it through the JVM's http.proxyHost/http.proxyPort (for
 * its fixed hosts), and the config reply points every svr_* domain at
 * http://127.0.0.1:PORT/&lt;module&gt;/.
 */
public class OlsServer {
    /** The real time when the server came up, less the device's clock then (ms). */
    private static final long EPOCH = System.currentTimeMillis() - SystemClock.uptimeMillis();
    private static OlsServer sServer;

    private final HttpServer mHttp;
    private final Map<String, OlsModule> mModules = new ConcurrentHashMap<String, OlsModule>();
    private final Map<String, String> mHosts = new ConcurrentHashMap<String, String>();
    private final OlsAccounts mAccounts = new OlsAccounts();

    private OlsServer() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        OlsModules.register(this);
        mHttp.start();
    }

    /**
     * The running server, started on the first call: the program's fixed hosts are pointed at it
     * through the JVM's proxy setting.
     */
    public static synchronized OlsServer start() {
        if (sServer == null) {
            try {
                sServer = new OlsServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(sServer.port()));
        }
        return sServer;
    }

    /**
     * The server's time (ms since 1970), by which the modules stamp and compare: it runs with the
     * device's clock, as a server's clock agrees with the phone's, from the real time. Under
     * Robolectric the program's System.currentTimeMillis, and so its server time, is that clock
     * (SystemClock.uptimeMillis), which the tests run faster than the JVM's.
     */
    static long now() {
        return EPOCH + SystemClock.uptimeMillis();
    }

    /** The running server, or null before start(). */
    public static synchronized OlsServer get() {
        return sServer;
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/module/, the domain the config gives for that module. */
    public String url(String module) {
        return "http://127.0.0.1:" + port() + "/" + module + "/";
    }

    public OlsAccounts accounts() {
        return mAccounts;
    }

    /**
     * Serves the requests whose path starts with /name/; a name "module/api" serves that one api
     * of a module that others serve.
     */
    public void module(String name, OlsModule module) {
        mModules.put(name, module);
    }

    /** Serves every request to that fixed host with the module of that name. */
    public void host(String host, String module) {
        mHosts.put(host, module);
    }

    @SuppressWarnings("unchecked")
    public <T extends OlsModule> T module(String name) {
        return (T) mModules.get(name);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        String name = host == null ? null : mHosts.get(host);
        String api = path.startsWith("/") ? path.substring(1) : path;
        if (name == null) {
            int slash = api.indexOf('/');
            name = slash < 0 ? api : api.substring(0, slash);
            api = slash < 0 ? "" : api.substring(slash + 1);
        }
        OlsExchange ex = new OlsExchange(this, exchange, api);
        OlsModule module = mModules.get(name + "/" + api);
        if (module == null) {
            module = mModules.get(name);
        }
        try {
            if (module == null) {
                ex.status(404, "no service " + name);
            } else {
                module.serve(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.status(500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }
}
