package com.dalmerel;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The survey sync of src/test/resources/survey.json, with its images and its reference-data file
 * (US.sqlite: static_information "90210" = "Beverly Hills, CA") served from 127.0.0.1.
 * Use inside a Robolectric test: {@code try (SyncFixture f = SyncFixture.start()) { ...
 * parseSurveyJSONAndFillDB(f.survey(), ...); settle(); }} (settle before closing: the reference file
 * downloads in the background).
 */
final class SyncFixture implements AutoCloseable {
    /**
     * The eight-byte PNG signature followed by four zero bytes. Downloads are compared with it
     * byte for byte.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0};

    final String base;
    private final HttpServer server;

    private SyncFixture(HttpServer server) {
        this.server = server;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves /ref/... as the reference database and every other path as a small PNG. */
    static SyncFixture start() throws Exception {
        File dbFile = File.createTempFile("ref", ".sqlite");
        dbFile.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE static_information (unique_key TEXT, display_value TEXT)");
        db.execSQL("INSERT INTO static_information VALUES ('90210', 'Beverly Hills, CA')");
        db.close();
        // The database is read after close and served from memory, so the temp file can go.
        final byte[] refDb = Files.readAllBytes(dbFile.toPath());
        dbFile.delete();
        // Port 0 takes a free loopback port, which base reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the path picks the body; any other path is answered as a PNG.
            byte[] body = exchange.getRequestURI().getPath().startsWith("/ref/") ? refDb : PNG;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new SyncFixture(server);
    }

    /** The survey sync JSON with its URLs on this server. */
    String survey() throws Exception {
        return survey(base);
    }

    /** src/test/resources/survey.json with {{base}} replaced by base. */
    static String survey(String base) throws Exception {
        try (InputStream in = SyncFixture.class.getClassLoader().getResourceAsStream("survey.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{{base}}", base);
        }
    }

    @Override
    public void close() {
        // Stops without waiting for open exchanges, so settle first.
        server.stop(0);
    }
}
