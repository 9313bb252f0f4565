/*
 * Shared test host. start() builds the database and starts the HTTP server once per JVM, and
 * records the base URL. sql() runs setup statements through DbTools. get, post and call send
 * form-encoded parameters to an endpoint and return the parsed JSON body. start() must run before
 * any call, because the base URL stays null until then.
 */
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.engine.common.util.DbTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * 测试用宿主：建库一次，在空闲端口发布接口；按用户的方式调用接口。
 */
public final class TestHost {

    /**
     * Null until start() runs; it also acts as the flag that makes start() do its work only once.
     */
    private static String base;

    public static synchronized void start() throws Exception {
        if (base == null) {
            Ecology.initdb();
            // Port 0 lets the server pick a free port; the actual port is read back from the first
            // connector.
            Server server = Ecology.serve(0);
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api";
        }
    }

    /** 执行 SQL，失败时抛出 */
    public static void sql(String... statements) {
        for (String statement : statements) {
            // Stops at the first failing statement, and the statements run before it stay applied.
            if (!DbTools.update(statement)) {
                throw new IllegalStateException("sql failed: " + statement);
            }
        }
    }

    public static JSONObject post(String path, String... nameValues) throws Exception {
        return call("POST", path, null, nameValues);
    }

    public static JSONObject get(String path, String... nameValues) throws Exception {
        return call("GET", path, null, nameValues);
    }

    /** 以 userId 登录（请求头 userid）调用接口，参数为 name, value, ... */
    public static JSONObject call(String method, String path, String userId, String... nameValues) throws Exception {
        StringBuilder query = new StringBuilder();
        // Arguments come as name, value pairs, so their count must be even. Only the values are
        // URL-encoded, not the names.
        for (int i = 0; i < nameValues.length; i += 2) {
            query.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        // GET puts the parameters in the URL; POST sends them in the body below.
        String url = base + path + ("GET".equals(method) && query.length() > 0 ? "?" + query : "");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (userId != null) {
            conn.setRequestProperty("userid", userId);
        }
        if ("POST".equals(method)) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Statuses of 400 and above are read from the error stream, so their body can go into the
        // exception.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String text = body.toString("UTF-8");
            // Any status other than 200, including other 2xx codes, throws with the status and the
            // body.
            if (conn.getResponseCode() != 200) {
                throw new IllegalStateException(conn.getResponseCode() + " " + text);
            }
            return JSON.parseObject(text);
        }
    }
}
