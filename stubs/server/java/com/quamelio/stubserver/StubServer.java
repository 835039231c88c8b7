// Stand-in for the app's servers (sentence lists, uploads, earnings, registration), which can't be
// had here: one HTTPS server on 127.0.0.1:443 for every host the app calls. It keeps what it is
// sent under its data folder and computes every answer from that.
package com.quamelio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers HTTPS requests by host and path. handle strips the port from the Host header, and answer
 * routes on the method and the path segments. answer's result is sent as a 200, as a 404 when it
 * returns null, or as a 400 carrying the exception text. Uploads and registrations are written as
 * .wav and .properties files under the data folder. Every count, earning and lookup rereads those
 * files, so answers reflect everything posted before. start must run before any request arrives.
 */
public class StubServer {
    /** Rupees paid for one accepted recording. */
    static final double PRICE_PER_FILE = 0.25;
    /** Rupees earned for one referred user who reached REFERRAL_MIN_ACCEPTED accepted recordings. */
    static final int REFERRAL_PRICE = 50;
    /**
     * Checked with >=, so a referred user with 10 accepted recordings earns the referrer 50, and
     * one with 9 earns nothing.
     */
    static final int REFERRAL_MIN_ACCEPTED = 10;
    /**
     * Sentences per list; the list wraps past the end of the corpus file, so a shorter file
     * repeats lines.
     */
    static final int LIST_SIZE = 200;

    /**
     * Matched against whole path segments and against a host's first label, so a host like
     * hindi.something.example names hindi.
     */
    static final List<String> LANGUAGES = Arrays.asList("english", "hindi", "bengali", "gujarathi",
            "kannada", "malayalam", "marati", "nepali", "oriya", "punjabi", "tamil", "telugu", "urdu");
    /** Hosts whose paths name no language. */
    static final Map<String, String> HOST_LANGUAGE = new HashMap<>();
    static {
        // A host that is not listed here and whose first label is no language gives null, which
        // makes pool or the corpus lookup throw, so the request answers 400.
        HOST_LANGUAGE.put("text-api.example", "oriya");
        HOST_LANGUAGE.put("uploads.example", "oriya");
        HOST_LANGUAGE.put("api.example", "nepali");
        HOST_LANGUAGE.put("language.sentences.example", "kannada");
        HOST_LANGUAGE.put("upload.example", "kannada");
        HOST_LANGUAGE.put("earnings-server.example", "punjabi");
    }

    /**
     * Root of uploads/<pool>/<email>/, which holds numbered .wav and .properties pairs, and of
     * registrations/<phone>.properties.
     */
    private final File data;
    /**
     * Holds one <language>.txt per language, one sentence per line.
     */
    private final File corpus;
    private final Random random = new Random();
    private HttpsServer server;

    public StubServer(File data, File corpus) {
        this.data = data;
        this.corpus = corpus;
    }

    public static void main(String[] args) throws Exception {
        new StubServer(new File(args[0]), new File(args[1])).start(new File(args[2]));
        Thread.currentThread().join();
    }

    public void start(File keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the JDK defaults, so no client
        // certificate is asked for.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now, before the tests' Android runtime adds its own security
        // provider, whose elliptic-curve parameters the JDK's TLS can't read.
        ssl.createSSLEngine();
        // Port 443 lets the app's https URLs reach it without naming a port; the backlog of 50
        // bounds queued connections.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Removes a trailing port, so api.example:443 becomes api.example and can match
        // HOST_LANGUAGE.
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        try {
            answer = answer(host, path, exchange);
            // Null means no rule in answer matched the method and path.
            if (answer == null) {
                status = 404;
                answer = "no such endpoint";
            }
        } catch (Exception e) {
            // Any failure, such as a missing corpus file, a malformed form or a null field,
            // becomes a 400 whose body is the exception's toString.
            status = 400;
            answer = String.valueOf(e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        // Bodies starting with '{' (details and sentence lists) are labelled JSON; all others are
        // plain text.
        exchange.getResponseHeaders().set("Content-Type", (answer.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String host, String path, HttpExchange exchange) throws Exception {
        // Dropping the leading slash makes /english/api/refernew/X split into english, api,
        // refernew and X, with X as last.
        String[] segments = path.substring(1).split("/");
        String last = segments[segments.length - 1];
        boolean post = exchange.getRequestMethod().equals("POST");
        // Rules are tried in order and the first match wins; a GET ending in text or text_new gets
        // a sentence list.
        if (!post && (last.equals("text_new") || last.equals("text"))) {
            return sentenceList(language(host, segments));
        }
        if (post && last.equals("upload")) {
            storeUpload(pool(language(host, segments)), multipart(exchange));
            return "uploaded";
        }
        if (post && last.equals("all_details")) {
            Map<String, Object> form = multipart(exchange);
            return details(pool(language(host, segments)), (String) form.get("email"),
                    (String) form.get("ownreferralcode")).toString();
        }
        if (post && path.equals("/api/uservalues")) {
            Properties user = textParts(multipart(exchange));
            store(new File(data, "registrations/" + user.getProperty("phone") + ".properties"), user);
            return "registered";
        }
        if (!post && segments.length == 3 && segments[1].equals("mobilecheck")) {
            return registration("phone", segments[2]) == null ? "notregistered" : "registered";
        }
        if (!post && segments.length == 3 && segments[1].equals("userinfo")) {
            return userInfo(registration("email", segments[2]));
        }
        if (!post && host.equals("api.example") && path.startsWith("/english/api/") && segments.length >= 3) {
            // /english/api/refernew/CODE gives endpoint refernew and argument CODE; without a
            // fourth segment the argument is empty.
            return englishBreakdown(segments[2], segments.length > 3 ? segments[3] : "");
        }
        return null;
    }

    /** The language a path names, else the one its host stands for. */
    static String language(String host, String[] segments) {
        // A language named in the path wins over the host, and the first such segment in path
        // order is used.
        for (String segment : segments) {
            if (LANGUAGES.contains(segment)) {
                return segment;
            }
        }
        // A host with no dot makes indexOf give -1, so substring throws and the request answers
        // 400.
        String first = host.substring(0, host.indexOf('.'));
        return LANGUAGES.contains(first) ? first : HOST_LANGUAGE.get(host);
    }

    /** Kannada's and Punjabi's uploads go to one endpoint, so the two share one store. */
    static String pool(String language) {
        return language.equals("kannada") || language.equals("punjabi") ? "kannada-punjabi" : language;
    }

    private String sentenceList(String language) throws Exception {
        List<String> lines = Files.readAllLines(new File(corpus, language + ".txt").toPath(), StandardCharsets.UTF_8);
        JSONArray list = new JSONArray();
        // An empty corpus file makes nextInt(0) throw, which gives a 400.
        int start = random.nextInt(lines.size());
        for (int i = 0; i < LIST_SIZE; i++) {
            list.put(lines.get((start + i) % lines.size()) + "\n");
        }
        return new JSONObject().put("lines", list).toString();
    }

    /**
     * The four handler threads can run this at once; synchronized keeps two uploads for one user
     * from taking the same file number.
     */
    private synchronized void storeUpload(String pool, Map<String, Object> form) throws IOException {
        Properties fields = textParts(form);
        // One folder per pool and email; a form without an email field goes to a folder named
        // null.
        File folder = new File(data, "uploads/" + pool + "/" + fields.getProperty("email"));
        folder.mkdirs();
        // Each recording adds one .wav and one .properties file, so half the file count is the
        // next number: four files give 2.
        String name = String.valueOf(folder.list().length / 2);
        try (OutputStream out = new FileOutputStream(new File(folder, name + ".wav"))) {
            // The audio_file part must be a file upload; without it the write gets null and the
            // request answers 400.
            out.write((byte[]) form.get("audio_file"));
        }
        // The fields are written last, so when acceptedAndRejected finds a .properties file its
        // .wav already exists.
        store(new File(folder, name + ".properties"), fields);
    }

    /** A recording is accepted when it has its sentence and any sound; silence is rejected. */
    private int[] acceptedAndRejected(String pool, String field, String value) throws IOException {
        // Index 0 counts accepted recordings and index 1 rejected ones, among those whose given
        // field equals value.
        int[] counts = new int[2];
        // Null when nothing has been uploaded to the pool yet, which gives zero counts.
        File[] users = new File(data, "uploads/" + pool).listFiles();
        for (File user : users == null ? new File[0] : users) {
            for (File fieldsFile : user.listFiles((dir, name) -> name.endsWith(".properties"))) {
                Properties fields = load(fieldsFile);
                // A null value throws here, so details needs the email form field.
                if (!value.equals(fields.getProperty(field))) {
                    continue;
                }
                byte[] wav = Files.readAllBytes(new File(user, fieldsFile.getName().replace(".properties", ".wav")).toPath());
                boolean sound = false;
                // Skips the 44-byte standard WAV header and stops at the first nonzero byte; a
                // file of 44 bytes or fewer counts as silent.
                for (int i = 44; i < wav.length && !sound; i++) {
                    sound = wav[i] != 0;
                }
                // A missing textfromphone field counts as empty, so that recording is rejected.
                counts[sound && !fields.getProperty("textfromphone", "").isEmpty() ? 0 : 1]++;
            }
        }
        return counts;
    }

    private int referralIncome(String pool, String code) throws IOException {
        int income = 0;
        // Scans every registration, and a null code earns nothing. For example, three users
        // referred by the code, with 12, 10 and 9 accepted recordings in this pool, give 100.
        for (Properties user : registrations()) {
            if (code != null && code.equals(user.getProperty("referedby"))
                    && acceptedAndRejected(pool, "email", user.getProperty("email"))[0] >= REFERRAL_MIN_ACCEPTED) {
                income += REFERRAL_PRICE;
            }
        }
        return income;
    }

    /** Payments are made the morning after; nothing has been paid out through this stand-in. */
    private static String nextPaymentDate(String pattern) {
        // Adds 24 hours to the current time and formats the result in the default time zone, with
        // English month names whatever the default locale.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
    }

    private JSONObject details(String pool, String email, String code) throws Exception {
        int[] counts = acceptedAndRejected(pool, "email", email);
        // For example, 8 accepted give 2.0, and with one qualifying referral tobepaid is 52.0,
        // since paid stays 0.
        double earnings = counts[0] * PRICE_PER_FILE;
        int referral = referralIncome(pool, code);
        double paid = 0;
        return new JSONObject().put("accepted", counts[0]).put("rejected", counts[1])
                .put("acceptedearnings", earnings).put("referralearnings", referral)
                .put("payment_date", nextPaymentDate("yyyy-MM-dd")).put("paid", paid)
                .put("tobepaid", earnings + referral - paid);
    }

    private String englishBreakdown(String endpoint, String argument) throws IOException {
        switch (endpoint) {
            case "newearnings":
                // Counts by the uuid field, not by email; 3 accepted print as 0.75.
                return String.valueOf((float) (acceptedAndRejected("english", "uuid", argument)[0] * PRICE_PER_FILE));
            case "acceptedbasedonemail":
                return String.valueOf(acceptedAndRejected("english", "email", argument)[0]);
            case "rejectbasedonemail":
                return String.valueOf(acceptedAndRejected("english", "email", argument)[1]);
            case "refernew":
                return String.valueOf(referralIncome("english", argument));
            case "priceinfo":
                // Gives 0.25-50.0- followed by tomorrow's date in d MMM yyyy.
                return PRICE_PER_FILE + "-" + (float) REFERRAL_PRICE + "-" + nextPaymentDate("d MMM yyyy");
            case "paidfromsplit":
                return "0.0";
            // An unknown endpoint gives null, which handle turns into a 404.
            default:
                return null;
        }
    }

    private List<Properties> registrations() throws IOException {
        List<Properties> users = new ArrayList<>();
        File[] files = new File(data, "registrations").listFiles();
        for (File file : files == null ? new File[0] : files) {
            users.add(load(file));
        }
        return users;
    }

    private Properties registration(String field, String value) throws IOException {
        for (Properties user : registrations()) {
            // With several matches, which one is returned depends on File.listFiles order, which
            // is unspecified.
            if (value.equals(user.getProperty(field))) {
                return user;
            }
        }
        return null;
    }

    /** name-uuid-phone-email-code[-referredby], with no '-' inside a field. */
    private static String userInfo(Properties user) {
        if (user == null) {
            return "notregistered";
        }
        List<String> info = new ArrayList<>();
        // Missing fields become empty, and an empty referedby is left out. So user A-B with no
        // referrer yields five fields, the first being AB.
        for (String field : new String[] {"user", "uuid", "phone", "email", "ownreferalcode", "referedby"}) {
            String value = user.getProperty(field, "").replace("-", "");
            if (!field.equals("referedby") || !value.isEmpty()) {
                info.add(value);
            }
        }
        return String.join("-", info);
    }

    /**
     * Keeps only text parts, so uploaded audio bytes never reach the .properties files.
     */
    private static Properties textParts(Map<String, Object> form) {
        Properties fields = new Properties();
        form.forEach((name, value) -> {
            if (value instanceof String) {
                fields.setProperty(name, (String) value);
            }
        });
        return fields;
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            // Read and written as UTF-8 rather than with Properties' default ISO-8859-1 escapes,
            // so non-Latin text is stored as is.
            properties.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return properties;
    }

    private static void store(File file, Properties properties) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8), null);
        }
    }

    /** Parts of a multipart/form-data body: text as String, files as byte[]. */
    static Map<String, Object> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // Takes everything after boundary= in the header; each delimiter in the body is --
        // followed by that.
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(buffer);
        byte[] body = buffer.toByteArray();
        Map<String, Object> parts = new HashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            // The closing --boundary-- has no later delimiter, so the loop ends after the last
            // part.
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            // Matching '; name=' keeps the filename parameter from being read as the name.
            String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            // Ends two bytes before the next delimiter, to drop the CRLF that precedes it.
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            parts.put(name, headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        // Returns the first index at or after from where pattern occurs, or -1, including when
        // pattern is longer than what remains.
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
