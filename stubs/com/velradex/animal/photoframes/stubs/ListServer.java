package com.velradex.animal.photoframes.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the cross-promotion list server behind exitpage_new.AdsSyncer: a small HTTP
 * server on 127.0.0.1 (a free port) that serves the files of one folder by path. GET /name
 * answers the bytes of folder/name, 404 when there is no such file; the query string is ignored.
 * It answers nothing by itself: a run fills the folder.
 *
 * How AdsSyncer asks: a plain GET through HttpURLConnection (no query, no body, no headers) on
 * each URL; the two lists are read line by line and joined without the line breaks.
 * A run points it here:
 *   AdsSyncer.allAppsUrl = server.url("allapps.txt");
 *   AdsSyncer.selectedAppsUrl = server.url("selectedapps.txt");
 *   AdsSyncer.iconBaseUrl = server.url("pngs/");   // the syncer appends "<name>.png"
 *
 * allAppsUrl, the catalogue (JSON object):
 *   {"version": {"number": 2},
 *    "all_ads": [{"app_name": "Foo Frames",
 *                 "app_icon_link": "foo",
 *                 "app_play_store_link": "https://play.google.com/store/apps/details?id=foo",
 *                 "version_number": 1}, ...]}
 *   version.number: int; only a number higher than the saved catalogue's (0 when none is saved)
 *   replaces and saves it, an equal one keeps the local catalogue. Text that is not JSON or lacks
 *   version.number counts as 0.
 *   all_ads: array; each entry needs all four keys (a missing one ends the parse at that entry).
 *   app_icon_link is the icon's name without ".png" (the syncer adds it). version_number is an
 *   int, the entry's icon version: in a later sync a higher one than the saved list's makes the
 *   syncer download that icon again.
 *
 * selectedAppsUrl, which catalogue apps each list shows (JSON object):
 *   {"exit_ads": {"app_numbers": "foo,bar,baz,qux,quux,corge"},
 *    "main_ads": {"app_numbers": "foo,bar"}}
 *   app_numbers: one string of app_icon_link names split on "," (no spaces, no ".png"), in list
 *   order; the exit page shows the first six of exit_ads. Both objects are needed (a missing one
 *   stops the sync). A name the catalogue lacks takes the catalogue's first entry.
 *
 * Icons: iconBaseUrl + "<name>.png", the PNG bytes, saved as .AppVendor/apps/<name>.png; a 404
 * leaves that entry without a local icon path.
 */
public class ListServer {

    private final HttpServer server;
    private final File folder;

    private ListServer(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    /** Starts serving folder on 127.0.0.1 at a free port. */
    public static ListServer start(File folder) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        final ListServer listServer = new ListServer(httpServer, folder);
        httpServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                listServer.answer(exchange);
            }
        });
        httpServer.start();
        return listServer;
    }

    /** The address of name (a path under the folder, "a/b.png"; "pngs/" for a base). */
    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        if (file.isFile()) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
