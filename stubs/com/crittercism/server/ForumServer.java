// Stand-in for the Crittercism forum server that the feedback screens talk to: issues, ideas and
// questions kept in memory per app id, with votes, flags and comments; the JSON calls of the SDK
// (crittercism.android.ApiEndpoints, the thread page) and the pages the screens load, whose links and
// scripts call the screens' JavaScript interfaces. Point the SDK at it with -Dcrittercism.baseUrl=URL.
package com.crittercism.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class ForumServer implements HttpHandler {
  private static final List<String> categories = Arrays.asList("bug", "idea", "question");
  private static final List<JSONObject> items = new ArrayList<JSONObject>();
  private static final Map<String, Set<String>> votes = new HashMap<String, Set<String>>();
  private static final Map<String, Set<String>> flags = new HashMap<String, Set<String>>();
  private static final List<JSONObject> reports = new ArrayList<JSONObject>();
  private static long lastCreated = 0;

  /** Serves the forum on 127.0.0.1 (port 0: a free port). @return the base URL */
  public static String start(int port) throws IOException {
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    http.createContext("/", new ForumServer());
    http.setExecutor(Executors.newCachedThreadPool());
    http.start();
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  public static void main(String[] args) throws IOException {
    String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    System.out.println("Forum server at " + base + " (give the app -Dcrittercism.baseUrl=" + base + ")");
  }

  /** @return the error reports the app sent, oldest first */
  public static synchronized JSONArray reports(String appId) {
    JSONArray list = new JSONArray();
    for (JSONObject report : reports) {
      if (report.optString("app_id").equals(appId)) {
        list.put(report);
      }
    }
    return list;
  }

  public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
    Map<String, String> query = new HashMap<String, String>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
    }
    int status = 200;
    String type = "application/json";
    Object body;
    try {
      synchronized (ForumServer.class) {
        if (exchange.getRequestMethod().equals("POST")) {
          body = api(path, query, new JSONObject(read(exchange.getRequestBody())), base);
        } else {
          type = "text/html";
          body = page(path.split("/"), query, base);
        }
      }
      if (body == null) {
        status = 404;
        body = "No such page: " + path;
      }
    } catch (Exception e) {
      status = 400;
      body = e.toString();
    }
    byte[] bytes = body.toString().getBytes("UTF-8");
    exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toString("UTF-8");
  }

  private static JSONObject api(String path, Map<String, String> query, JSONObject data, String base) throws JSONException {
    String uid = data.optString("uid");
    JSONObject ok = new JSONObject().put("success", 1);
    if (path.equals("/api/exceptions")) {
      reports.add(data);
      return ok;
    }
    if (path.equals("/api/feedback/list") || (path.equals("/api/feedback") && data.has("title"))) {
      String category = data.optString("category");
      if (!categories.contains(category)) {
        throw new IllegalArgumentException("No such category: " + category);
      }
      if (path.equals("/api/feedback/list")) {
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
          if (item.optString("app_id").equals(data.optString("app_id")) && item.getString("category").equals(category)) {
            list.put(view(item, uid));
          }
        }
        return ok.put("feedback", list);
      }
      JSONObject item = new JSONObject(data.toString());
      item.remove("uid");
      item.put("id", String.valueOf(items.size() + 1));
      item.put("thread_path", data.optString("app_id"));
      lastCreated = Math.max(System.currentTimeMillis(), lastCreated + 1);
      item.put("created", lastCreated);
      item.put("comments", new JSONArray());
      items.add(item);
      return ok.put("feedback", view(item, uid));
    }
    JSONObject item = find(path.startsWith("/mobile/thread/") ? query.get("fid") : data.optString("feedback_id"));
    if (item == null) {
      return new JSONObject().put("success", 0).put("deleted", 1);
    }
    String id = item.getString("id");
    if (path.startsWith("/mobile/thread/")) {
      return ok.put("html_data", thread(item, "1".equals(query.get("votedUp")), "1".equals(query.get("itemFlagged")), base));
    } else if (path.equals("/api/feedback")) {
      return ok.put("feedback", view(item, uid));
    } else if (path.equals("/api/feedback/vote")) {
      if (data.getInt("vote") == 1) {
        users(votes, id).add(uid);
      } else {
        users(votes, id).remove(uid);
      }
      return ok;
    } else if (path.equals("/api/feedback/flag")) {
      users(flags, id).add(uid);
      return ok;
    } else if (path.equals("/api/feedback/comment")) {
      item.getJSONArray("comments").put(new JSONObject().put("comment", data.getString("comment")).put("uid", uid));
      return ok;
    }
    return null;
  }

  private static JSONObject find(String id) {
    for (JSONObject item : items) {
      if (item.optString("id").equals(id)) {
        return item;
      }
    }
    return null;
  }

  private static Set<String> users(Map<String, Set<String>> map, String id) {
    if (!map.containsKey(id)) {
      map.put(id, new HashSet<String>());
    }
    return map.get(id);
  }

  /** The item as the given user sees it: with its vote count and the user's own vote and flag. */
  private static JSONObject view(JSONObject item, String uid) throws JSONException {
    String id = item.getString("id");
    return new JSONObject(item.toString()).put("votes", users(votes, id).size())
        .put("voted_up", users(votes, id).contains(uid) ? 1 : 0).put("flagged", users(flags, id).contains(uid) ? 1 : 0);
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static String html(String title, String body) {
    return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title)
        + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
  }

  private static String page(String[] path, Map<String, String> query, String base) throws JSONException {
    String page = path.length > 2 && path[1].equals("mobile") ? path[2] : "";
    String appId = path.length > 3 ? escape(path[3]) : "";
    if (page.equals("springboard")) {
      return html("Support forum", "<p><a href=\"" + base + "/mobile/issues/" + appId + "\">Report an issue</a></p>"
          + "<p><a href=\"" + base + "/mobile/ideas/" + appId + "\">Ideas</a></p>"
          + "<p><a href=\"" + base + "/mobile/questions/" + appId + "\">Questions</a></p>"
          + "<p><a href=\"" + base + "/mobile/love/" + appId + "\">Rate this app</a></p>"
          + "<p><a href=\"" + base + "/mobile/about/" + appId + "\">About</a></p>");
    } else if (page.matches("(issue|idea|question)_add")) {
      String select = !page.equals("issue_add") ? "" : "<select id=\"sub_category\"><option value=\"crashes\">App is Crashing</option>"
          + "<option value=\"slow\">App is Slow</option><option value=\"freezing\">App Freezes</option>"
          + "<option value=\"other\">Other</option></select>";
      return html("New " + page.substring(0, page.length() - 4), "<p><input id=\"title\" placeholder=\"Title\"></p>"
          + "<p><textarea id=\"description\" placeholder=\"Details\"></textarea></p>" + select
          + "<p><button onclick=\"send()\">Send</button></p><script>function send() {"
          + " var f = {feedback: document.getElementById('title').value, description: document.getElementById('description').value};"
          + " var s = document.getElementById('sub_category'); if (s) f.sub_category = s.value;"
          + " if (!f.feedback) feedbackCreateInterface.popupAlert(); else feedbackCreateInterface.sendFeedback(JSON.stringify(f)); }</script>");
    } else if (page.equals("reply") && find(query.get("fid")) != null) {
      return html("Reply to " + find(query.get("fid")).getString("title"), "<script>feedbackInterface.goToReplyPage();</script>"
          + "<p><textarea id=\"comment\"></textarea></p><p><button onclick=\"var c = document.getElementById('comment').value;"
          + " if (c) feedbackInterface.sendComment(c); else feedbackInterface.popupAlert();\">Send</button></p>");
    } else if (page.equals("about")) {
      return html("About", "<p>The support forum of " + appId + ": report issues, pitch ideas and ask questions.</p>");
    }
    return null;
  }

  private static String thread(JSONObject item, boolean votedUp, boolean flagged, String base) throws JSONException {
    StringBuilder comments = new StringBuilder();
    JSONArray list = item.getJSONArray("comments");
    for (int i = 0; i < list.length(); i++) {
      comments.append("<li>").append(escape(list.getJSONObject(i).getString("comment"))).append("</li>");
    }
    String id = item.getString("id");
    return html(item.getString("title"), "<p>" + escape(item.optString("description")) + "</p><p>"
        + users(votes, id).size() + " votes</p><script>var voted = " + votedUp + ";</script>"
        + "<p><a href=\"#\" onclick=\"voted = !voted; feedbackInterface.toggleVote(JSON.stringify({toggle: voted})); return false;\">Me too</a> "
        + (flagged ? "Flagged" : "<a href=\"#\" onclick=\"feedbackInterface.flagItem(); return false;\">Flag</a>")
        + "</p><ul>" + comments + "</ul><p><a href=\"" + base + "/mobile/reply/" + escape(item.getString("thread_path"))
        + "?fid=" + id + "\">Reply</a></p><p><a href=\"" + base + "/mobile/about/" + escape(item.optString("app_id")) + "\">About</a></p>");
  }
}
