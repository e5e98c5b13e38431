package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the maker's sync service (https://sync.example/frmJavaSync.aspx), which can't be had
 * here. It serves the requests the app sends (lib/sync, lib/licence, app/gui/license) on this
 * machine, with the app's encoding (URL-safe Base64 of UTF-8, as FormatUtils):
 * id 12 the user's salt, id 10 the data exchange (stores the records sent, answers with the records
 * it holds for the range), id 3 the user's entry definitions, id 13 the user's settings; ids 7
 * (subscription) and 8 (licence request) are always refused: no licence is issued here.
 *
 * Start: java stubs/syncserver/SyncServer.java [--port 8780] --user EMAIL:PASSWORD[:DATAFILE] ...
 * and point the app's SyncServerUrl setting at http://127.0.0.1:PORT/frmJavaSync.aspx.
 * DATAFILE holds what the user keeps on the server: a [Definitions] section with one definition a
 * line (level|title|subtitle|mode|count|choices split by ;|left|top|order|right|bottom|caption|note),
 * a [Records] section of logbook records in the export layout (as another device sent them) and
 * settings sections ([BE-Faktoren], [Zielbereich], [Insuline], [ExtendedRatios], [Group],
 * [Event]) of key=value lines.
 */
public final class SyncServer implements HttpHandler {

  /** One entry definition as the user keeps it on the server. */
  static final class Definition {
    int level;
    String title;
    String subtitle;
    int mode;
    int count;
    List<String> choices = new ArrayList<String>();
    float left;
    float top;
    int order;
    float right;
    float bottom;
    String caption;
    String note;
  }

  /** What the server holds for one user. */
  static final class Account {
    final String password;
    String salt;
    /** day (yyyymmdd) to record key to export line, as sent. */
    final TreeMap<String, TreeMap<String, String>> records = new TreeMap<String, TreeMap<String, String>>();
    final List<Definition> definitions = new ArrayList<Definition>();
    /** section name to key=value lines. */
    final Map<String, List<String>> settings = new LinkedHashMap<String, List<String>>();

    Account(final String password) {
      this.password = password;
    }
  }

  private final Map<String, Account> accounts = new HashMap<String, Account>();
  private final SecureRandom random = new SecureRandom();
  private HttpServer server;

  public static void main(final String[] args) throws IOException {
    int port = 8780;
    final SyncServer syncServer = new SyncServer();
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("--port")) {
        port = Integer.parseInt(args[++i]);
      } else if (args[i].equals("--user")) {
        syncServer.addUser(args[++i]);
      } else {
        throw new IllegalArgumentException("unknown argument " + args[i]);
      }
    }
    syncServer.start(port);
    System.out.println("Sync stand-in on " + syncServer.getUrl());
  }

  /**
   * Adds a user from EMAIL:PASSWORD[:DATAFILE].
   */
  public synchronized void addUser(final String spec) throws IOException {
    final String[] parts = spec.split(":", 3);
    final Account account = new Account(parts[1]);
    if (parts.length > 2) {
      try (Reader reader = Files.newBufferedReader(Paths.get(parts[2]), StandardCharsets.UTF_8)) {
        readData(account, reader);
      }
    }
    this.accounts.put(parts[0], account);
  }

  /**
   * Reads a user's definitions and settings sections.
   */
  static void readData(final Account account, final Reader reader) throws IOException {
    final BufferedReader in = new BufferedReader(reader);
    String section = null;
    String line;
    while ((line = in.readLine()) != null) {
      line = line.trim();
      if (line.length() == 0 || line.startsWith("#")) {
        continue;
      }
      if (line.startsWith("[")) {
        section = line.substring(1, line.indexOf(']'));
        continue;
      }
      if (section == null) {
        throw new IOException("line outside a section: " + line);
      }
      if (section.equalsIgnoreCase("Definitions")) {
        account.definitions.add(parseDefinition(line));
      } else if (section.equalsIgnoreCase("Records")) {
        storeRecord(account, line);
      } else {
        if (line.indexOf('=') < 1) {
          throw new IOException("not key=value: " + line);
        }
        List<String> values = account.settings.get(section);
        if (values == null) {
          values = new ArrayList<String>();
          account.settings.put(section, values);
        }
        values.add(line);
      }
    }
  }

  static Definition parseDefinition(final String line) throws IOException {
    final String[] f = line.split("\\|", -1);
    if (f.length != 13) {
      throw new IOException("a definition has 13 fields: " + line);
    }
    try {
      final Definition d = new Definition();
      d.level = Integer.parseInt(f[0].trim());
      d.title = f[1];
      d.subtitle = f[2];
      d.mode = Integer.parseInt(f[3].trim());
      d.count = Integer.parseInt(f[4].trim());
      for (final String choice : f[5].split(";")) {
        if (choice.length() > 0) {
          d.choices.add(choice);
        }
      }
      d.left = Float.parseFloat(f[6].trim().replace(',', '.'));
      d.top = Float.parseFloat(f[7].trim().replace(',', '.'));
      d.order = Integer.parseInt(f[8].trim());
      d.right = Float.parseFloat(f[9].trim().replace(',', '.'));
      d.bottom = Float.parseFloat(f[10].trim().replace(',', '.'));
      d.caption = f[11];
      d.note = f[12];
      return d;
    } catch (final NumberFormatException ex) {
      throw new IOException("bad number in definition: " + line);
    }
  }

  /**
   * Listens on the loopback address; port 0 takes a free port.
   */
  public void start(final int port) throws IOException {
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    this.server.createContext("/", this);
    this.server.setExecutor(Executors.newFixedThreadPool(4));
    this.server.start();
  }

  public void stop() {
    this.server.stop(0);
    ((java.util.concurrent.ExecutorService) this.server.getExecutor()).shutdownNow();
  }

  /** The record lines held for a user, by day. */
  public synchronized List<String> records(final String email) {
    final List<String> lines = new ArrayList<String>();
    for (final TreeMap<String, String> day : this.accounts.get(email).records.values()) {
      lines.addAll(day.values());
    }
    return lines;
  }

  /** The address for the app's SyncServerUrl setting. */
  public String getUrl() {
    return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/frmJavaSync.aspx";
  }

  // ---- encoding shared with FormatUtils: URL-safe Base64 of the UTF-8 bytes

  static String encode(final String plain) {
    return Base64.getUrlEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
  }

  static String decode(final String coded) {
    return new String(Base64.getUrlDecoder().decode(coded.trim()), StandardCharsets.UTF_8);
  }

  /** Splits a&b=c pairs; values are taken as they are. */
  static Map<String, String> fields(final String text) {
    final Map<String, String> result = new LinkedHashMap<String, String>();
    if (text == null) {
      return result;
    }
    for (final String pair : text.split("&")) {
      final int eq = pair.indexOf('=');
      if (eq > 0) {
        result.put(pair.substring(0, eq), pair.substring(eq + 1));
      }
    }
    return result;
  }

  @Override
  public void handle(final HttpExchange exchange) throws IOException {
    String reply;
    try {
      if (!exchange.getRequestURI().getPath().endsWith("/frmJavaSync.aspx")) {
        reply = "Error unknown page " + exchange.getRequestURI().getPath();
      } else {
        final String edata = fields(exchange.getRequestURI().getRawQuery()).get("edata");
        final Map<String, String> query =
            fields(decode(URLDecoder.decode(edata, "UTF-8")));
        final String form = fields(new String(readAll(exchange.getRequestBody()),
            StandardCharsets.ISO_8859_1)).get("edata");
        final Map<String, String> body = form == null ? new HashMap<String, String>()
            : fields(decode(URLDecoder.decode(form, "UTF-8")));
        reply = answer(query, body);
      }
    } catch (final RuntimeException ex) {
      reply = "Error bad request: " + ex;
    }
    final byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static byte[] readAll(final InputStream in) throws IOException {
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    final byte[] chunk = new byte[8192];
    int n;
    while ((n = in.read(chunk)) > 0) {
      buffer.write(chunk, 0, n);
    }
    return buffer.toByteArray();
  }

  /**
   * The reply to one request: plain "Error ..." text, or the encoded answer.
   */
  synchronized String answer(final Map<String, String> query, final Map<String, String> body) {
    final String id = query.get("id");
    if ("8".equals(id)) {
      log("id=8 licence request serNr=" + query.get("serNr") + " transNr=" + query.get("transNr")
          + ": refused");
      return "Error Licence request refused: this sync stand-in issues no licences.";
    }
    if ("7".equals(id)) {
      log("id=7 subscription check " + decodeField(body, "userName") + ": refused");
      return "Error Subscription check refused: this sync stand-in has no subscriptions.";
    }
    final String email = decodeField(body, "email");
    final Account account = this.accounts.get(email);
    if (account == null) {
      log("id=" + id + " unknown user " + email);
      return "Error Unknown user " + email;
    }
    if ("12".equals(id)) {
      if (account.salt == null) {
        account.salt = newSalt();
      }
      log("id=12 salt for " + email);
      return encode(Base64.getEncoder().encodeToString(
          account.salt.getBytes(StandardCharsets.ISO_8859_1)));
    }
    if (!passwordMatches(account, decodeField(body, "password"))) {
      log("id=" + id + " wrong password for " + email);
      return "Error Wrong user name or password";
    }
    if ("10".equals(id)) {
      return encode(exchangeData(account, email, body));
    }
    if ("3".equals(id)) {
      log("id=3 " + account.definitions.size() + " definitions to " + email);
      return encode(renderDefinitions(account));
    }
    if ("13".equals(id)) {
      log("id=13 " + account.settings.size() + " settings sections to " + email);
      return encode(renderSettings(account));
    }
    return "Error Unknown request id " + id;
  }

  private static String decodeField(final Map<String, String> body, final String name) {
    final String value = body.get(name);
    return value == null ? "" : decode(value);
  }

  private String newSalt() {
    final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    final StringBuilder salt = new StringBuilder();
    for (int i = 0; i < 16; i++) {
      salt.append(alphabet.charAt(this.random.nextInt(alphabet.length())));
    }
    return salt.toString();
  }

  /**
   * The coded password is "@!" and Base64 of: salt length (2 digits), hash size and count digits
   * (size^count rounds), the salt, then the upper-case MD5 hex after the rounds over salt +
   * MD5(password). It must carry this user's salt and password.
   */
  static boolean passwordMatches(final Account account, final String coded) {
    if (account.salt == null || !coded.startsWith("@!")) {
      return false;
    }
    final String plain;
    try {
      plain = new String(Base64.getMimeDecoder().decode(coded.substring(2)),
          StandardCharsets.ISO_8859_1);
      final int saltLength = Integer.parseInt(plain.substring(0, 2));
      final int rounds = (int) Math.pow(plain.charAt(2) - '0', plain.charAt(3) - '0');
      final String salt = plain.substring(4, 4 + saltLength);
      final String hash = plain.substring(4 + saltLength).trim();
      if (!salt.equals(account.salt)) {
        return false;
      }
      String expected = salt + md5Hex(account.password);
      for (int i = 0; i < rounds; i++) {
        expected = md5Hex(expected);
      }
      return expected.equals(hash);
    } catch (final RuntimeException ex) {
      return false;
    }
  }

  private static String md5Hex(final String text) {
    try {
      final byte[] digest =
          MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1));
      final StringBuilder hex = new StringBuilder();
      for (final byte b : digest) {
        hex.append(String.format("%02X", b & 0xFF));
      }
      return hex.toString();
    } catch (final java.security.NoSuchAlgorithmException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Stores the export lines sent (a record replaces the one of the same day and key) and answers
   * with every record held for datumVon..datumBis: a 40-character header line, the lines in the
   * export layout ordered by day, time and key, and a 7-character end line.
   */
  private String exchangeData(final Account account, final String email,
      final Map<String, String> body) {
    final String from = body.get("datumVon");
    final String to = body.get("datumBis");
    int received = 0;
    for (final String line : decodeField(body, "data").split("\r\n")) {
      // day 8, key 22, reminder flag 1, code 12, time 4, type 3, tag 3, then the value
      if (line.length() < 53) {
        continue;
      }
      storeRecord(account, line);
      received++;
    }
    final List<String> lines = new ArrayList<String>();
    for (final Map.Entry<String, TreeMap<String, String>> day
        : account.records.subMap(from, true, to, true).entrySet()) {
      final List<String> dayLines = new ArrayList<String>(day.getValue().values());
      dayLines.sort((a, b) -> a.substring(43, 47).compareTo(b.substring(43, 47)));
      lines.addAll(dayLines);
    }
    log("id=10 " + email + " " + from + "-" + to + ": received " + received + " records, sent "
        + lines.size());
    final StringBuilder reply = new StringBuilder();
    reply.append(String.format("%-38.38s\r\n", "FenneNex sync " + from + "-" + to + " "
        + lines.size()));
    for (final String line : lines) {
      reply.append(line).append("\r\n");
    }
    return reply.append("[END]\r\n").toString();
  }

  /** Keeps one export line under its day and record key, replacing one of the same key. */
  static void storeRecord(final Account account, final String line) throws IllegalArgumentException {
    if (line.length() < 53) {
      throw new IllegalArgumentException("not a record line: " + line);
    }
    final String day = line.substring(0, 8);
    TreeMap<String, String> dayRecords = account.records.get(day);
    if (dayRecords == null) {
      dayRecords = new TreeMap<String, String>();
      account.records.put(day, dayRecords);
    }
    dayRecords.put(line.substring(8, 30), line);
  }

  /**
   * "NumDefs=n", then one "Def<i>=" line a definition: level|title|subtitle|mode|count|choices
   * (split by <br>)|left|top|order|right|bottom|caption|note, numbers with a decimal comma.
   */
  private static String renderDefinitions(final Account account) {
    final StringBuilder text = new StringBuilder();
    text.append("NumDefs=").append(account.definitions.size()).append('\n');
    int i = 1;
    for (final Definition d : account.definitions) {
      text.append("Def").append(i++).append('=').append(d.level).append('|').append(d.title)
          .append('|').append(d.subtitle).append('|').append(d.mode).append('|').append(d.count)
          .append('|').append(String.join("<br>", d.choices)).append('|').append(number(d.left))
          .append('|').append(number(d.top)).append('|').append(d.order).append('|')
          .append(number(d.right)).append('|').append(number(d.bottom)).append('|')
          .append(d.caption).append('|').append(d.note).append('\n');
    }
    return text.toString();
  }

  private static String number(final float value) {
    return String.valueOf(value).replace('.', ',');
  }

  /** The settings sections, "[name]" then its key=value lines. */
  private static String renderSettings(final Account account) {
    final StringBuilder text = new StringBuilder();
    for (final Map.Entry<String, List<String>> section : account.settings.entrySet()) {
      text.append('[').append(section.getKey()).append("]\n");
      for (final String line : section.getValue()) {
        text.append(line).append('\n');
      }
    }
    return text.toString();
  }

  private static void log(final String text) {
    System.out.println("[sync stand-in] " + text);
  }
}
