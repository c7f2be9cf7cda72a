// Stand-in for the maker's remote services (admin, people, drive, wiki, news, chat, import, auth, search,
// notification, permission, storage server), which are not to be had here: one small HTTP server on this machine
// that serves the paths the program's connectors call, under one prefix per service (http://127.0.0.1:PORT/just-drive,
// .../just-auth, ...), keeps every request it is sent and answers from what it has kept.
package de.braretix.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class RemoteServicesStandIn implements AutoCloseable {
  /** One request as it arrived: method, path below the service prefix and body. */
  public record Received(String service, String method, String path, String body) {
  }

  /** An answer: status and JSON body (null for none). */
  public record Answer(int status, String body) {
  }

  private record Route(String method, Pattern path, BiFunction<Matcher, String, Answer> answer) {
  }

  private final HttpServer _server;
  private final List<Received> _received = new CopyOnWriteArrayList<>();
  private final Map<String, String> _kept = new ConcurrentHashMap<>();
  private final List<Route> _routes = new ArrayList<>();
  private final PermissionServiceStandIn _permission;
  private final Map<String, List<String>> _totp = new ConcurrentHashMap<>();
  private final ThreadLocal<HttpExchange> _exchange = new ThreadLocal<>();
  /** The version every service reports: the setting standin.version, else the program's justconnect.version. */
  private final String _version;

  private RemoteServicesStandIn(final int port, final String kafkaBootstrap) throws IOException {
    final Properties program = new Properties();
    try (InputStream in = RemoteServicesStandIn.class.getResourceAsStream("/application.properties")) {
      program.load(in);
    }
    _version = System.getProperty("standin.version", program.getProperty("justconnect.version"));
    _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    _server.createContext("/", this::handle);
    _server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    defaultRoutes();
    _permission = new PermissionServiceStandIn(this, kafkaBootstrap);
    _server.start();
  }

  /** Also consumes the permission topics of the Kafka broker at kafkaBootstrap (the permission service's part). */
  public static RemoteServicesStandIn start(final int port, final String kafkaBootstrap) throws IOException {
    return new RemoteServicesStandIn(port, kafkaBootstrap);
  }

  public int getPort() {
    return _server.getAddress().getPort();
  }

  public String getBaseUrl(final String service) {
    return "http://127.0.0.1:" + getPort() + "/" + service;
  }

  /** Every request received so far, oldest first. */
  public List<Received> getReceived() {
    return List.copyOf(_received);
  }

  /** Keeps a body for "service/path", as a PUT of that body would. */
  public void keep(final String serviceAndPath, final String body) {
    _kept.put(serviceAndPath, body);
  }

  /** Adds a route (regex over "service/path"); later routes win over earlier ones. */
  public void route(final String method, final String pathRegex, final Function<Matcher, Answer> answer) {
    route(method, pathRegex, (m, body) -> answer.apply(m));
  }

  /** Adds a route whose answer also reads the request body. */
  public void route(final String method, final String pathRegex, final BiFunction<Matcher, String, Answer> answer) {
    _routes.add(0, new Route(method, Pattern.compile(pathRegex), answer));
  }

  private void defaultRoutes() {
    route("GET", "[^/]+(/internal)?/monitoring/health|[^/]+/status", m -> ok("{\"status\":\"UP\"}"));
    route("GET", "[^/]+/monitoring/info", m -> ok("{\"VERSION\":\"" + _version + "\"}"));
    route("GET", "[^/]+(/internal|/just)?/version", m -> ok(_version));
    route("GET", "just-admin/tenant/manager/(.+)", m -> ok(_kept.getOrDefault(m.group(0), "[]")));
    route("GET", "just-auth/token/mobile/([^/]+)/count",
      m -> ok(String.valueOf(_kept.containsKey("just-auth/token/mobile/" + m.group(1)) ? 1 : 0)));
    // TOTP devices are kept per caller (the credentials the program forwards), as the auth service knows its caller
    route("GET", "just-auth/totp/([^/]+)", m -> ok("[" + String.join(",", _totp.getOrDefault(caller(), List.of())) + "]"));
    route("DELETE", "just-auth/totp/([^/]+)", m -> {
      _totp.remove(caller());
      return ok(null);
    });
    route("GET", "just-auth/totp/setup", m -> ok("{\"secret\":\"" + Long.toHexString(System.nanoTime()) + "\"}"));
    route("PUT", "just-auth/totp/setup/(.+)", m -> {
      _totp.computeIfAbsent(caller(), c -> new CopyOnWriteArrayList<>())
        .add("{\"id\":\"" + java.util.UUID.randomUUID() + "\",\"createdAt\":" + System.currentTimeMillis() + "}");
      return ok("true");
    });
    route("POST", "just-chat/settings/chatNotifications/(\\d+)/(enable|disable)", m -> {
      _kept.put("just-chat/settings/chatNotifications/" + m.group(1), String.valueOf("enable".equals(m.group(2))));
      return ok(null);
    });
    route("POST", "just-chat/settings/chatNotifications", (m, body) -> {
      final List<String> answers = new ArrayList<>();
      final Matcher id = Pattern.compile("\\d+").matcher(body);
      while (id.find()) {
        answers.add("\"" + id.group() + "\":" + _kept.getOrDefault("just-chat/settings/chatNotifications/" + id.group(), "true"));
      }
      return ok("{" + String.join(",", answers) + "}");
    });
    route("GET", "just-import/import/userGroups/(.+)",
      m -> ok("{\"errors\":0,\"skipped\":0,\"insertedGroups\":0,\"successfulGroups\":0,\"successfulMembers\":0,"
        + "\"updatedGroups\":0}"));
    route("GET", "just-notification/api/notification/count", m -> ok("{\"open\":" + count("just-notification", "POST")
      + ",\"archived\":0}"));
  }

  /** The credentials of the request being answered (the caller's forwarded headers). */
  private String caller() {
    final HttpExchange exchange = _exchange.get();
    return exchange.getRequestHeaders().getFirst("Authorization") + "|" + exchange.getRequestHeaders().getFirst("just-token");
  }

  private long count(final String service, final String method) {
    return _received.stream().filter(r -> r.service().equals(service) && r.method().equals(method)).count();
  }

  private static Answer ok(final String body) {
    return new Answer(200, body);
  }

  private Answer answer(final String method, final String serviceAndPath, final String body) {
    for (final Route route : _routes) {
      final Matcher matcher = route.path().matcher(serviceAndPath);
      if (route.method().equals(method) && matcher.matches()) {
        return route.answer().apply(matcher, body);
      }
    }
    switch (method) {
      case "GET":
        final String kept = _kept.get(serviceAndPath);
        return kept == null ? new Answer(404, null) : ok(kept);
      case "DELETE":
        _kept.remove(serviceAndPath);
        return ok(null);
      default:
        if (!body.isEmpty()) {
          _kept.put(serviceAndPath, body);
        }
        return ok(null);
    }
  }

  private void handle(final HttpExchange exchange) throws IOException {
    try (exchange; InputStream in = exchange.getRequestBody()) {
      final String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      final String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
      final String method = exchange.getRequestMethod();
      final int slash = path.indexOf('/');
      _received.add(new Received(slash < 0 ? path : path.substring(0, slash), method,
        slash < 0 ? "" : path.substring(slash), body));
      _exchange.set(exchange);
      final Answer answer = answer(method, path, body);
      final byte[] bytes = answer.body() == null ? new byte[0] : answer.body().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(answer.status(), bytes.length == 0 ? -1 : bytes.length);
      if (bytes.length > 0) {
        exchange.getResponseBody().write(bytes);
      }
    }
  }

  @Override
  public void close() {
    _permission.close();
    _server.stop(0);
  }

  public static void main(final String[] args) throws IOException {
    final RemoteServicesStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099,
      args.length > 1 ? args[1] : "127.0.0.1:9092");
    System.out.println("remote services stand-in on " + server.getBaseUrl(""));
  }
}
