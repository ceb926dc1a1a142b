// Stand-in for the vendor's settings server that AutoKillerUtils.SettingsSaveTask posts to
// (http://api.vendor-backend.example/settings/save, form fields "type" = device model and
// "setting" = the minfree values): it keeps every setting it is sent and answers with a line that
// the app shows as a toast; other paths answer 404. The app's URL stays as it is: the JVM is pointed
// at this server as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so a request
// for the vendor's host name reaches this machine.
package com.rs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingsServer implements HttpHandler {
    /** Every form saved so far, oldest first (keys "type" and "setting"). */
    public static final List<Map<String, String>> saved = new ArrayList<Map<String, String>>();

    /** Serves on 127.0.0.1 at the given port (0: a free one). @return the port */
    public static int start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new SettingsServer());
        http.start();
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Settings server on port " + port + " (give the app -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        String answer = "Not found";
        if (exchange.getRequestURI().getPath().equals("/settings/save") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = parse(read(exchange.getRequestBody()));
            String setting = form.get("setting");
            if (setting == null || !setting.matches("\\d+(,\\d+){5}")) {
                status = 400;
                answer = "Bad setting";
            } else {
                int count;
                synchronized (saved) {
                    saved.add(form);
                    count = 0;
                    for (Map<String, String> each : saved) {
                        if (each.get("setting").equals(setting)) count++;
                    }
                }
                status = 200;
                answer = "Setting " + setting + " saved for " + form.get("type") + " (devices with it: " + count + ")";
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
