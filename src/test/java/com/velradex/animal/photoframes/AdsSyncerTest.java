/*
 * Tests AdsSyncer, which syncs an app catalogue and two lists of chosen apps from a ListServer
 * into JSON files under external storage. Each sync test writes allapps.txt, selectedapps.txt and
 * icons into the served folder, runs one sync, then reads what landed in .AppVendor/scripts and
 * the icons in .AppVendor/apps. setUp starts the server and sets AdsSyncer's URL fields before any
 * test builds a syncer; tearDown stops it. The tests check which files a first sync writes, that
 * only a higher catalogue version replaces the local one, and how changed numbers merge into the
 * saved lists.
 */
package com.velradex.animal.photoframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.velradex.animal.photoframes.ads.NetworkUtils;
import com.velradex.animal.photoframes.exitpage_new.AdsSyncer;
import com.velradex.animal.photoframes.exitpage_new.ExitListener;
import com.velradex.animal.photoframes.stubs.ListServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** The cross-promotion list sync against the stand-in list server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AdsSyncerTest {

    /**
     * Static so the static helpers can reach them: served is what the tests write into, scripts
     * and apps are where the sync's output is read back.
     */
    static File served, scripts, apps;
    static ListServer server;

    @Before
    public void setUp() throws Exception {
        served = Files.createTempDirectory("served").toFile();
        server = ListServer.start(served);
        serveLists(server);
        // The sync's output folders are resolved under the same external storage root the syncer
        // writes to, so assertions find its files there.
        File root = Environment.getExternalStorageDirectory();
        scripts = new File(root, ".AppVendor/scripts");
        apps = new File(root, ".AppVendor/apps");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Points AdsSyncer at the server, marks the network connected. */
    static void serveLists(ListServer server) {
        // These are static fields, so every AdsSyncer made after this call fetches from this
        // server until another call replaces them.
        AdsSyncer.allAppsUrl = server.url("allapps.txt");
        AdsSyncer.selectedAppsUrl = server.url("selectedapps.txt");
        AdsSyncer.iconBaseUrl = server.url("pngs/");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected Wi-Fi network as the active one, so the sync sees the device as online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A server on folder with the first catalogue, apps a..f on the exit page and g, h on the main one. */
    static ListServer serveFirstLists(File folder) throws Exception {
        ListServer server = ListServer.start(folder);
        serveLists(server);
        catalogue(folder, 1, "", 1);
        selected(folder, "a,b,c,d,e,f", "g,h");
        return server;
    }

    /** Catalogue of version v: apps a..h titled "App x" + suffix, icon version iconVersion. */
    static void catalogue(File folder, int v, String suffix, int iconVersion) throws Exception {
        JSONArray all = new JSONArray();
        // Eight apps, a to h; each icon's text encodes its letter and icon version, for example
        // 'a' with iconVersion 1 gives "icon a1", so a test can tell which version was downloaded.
        for (char c = 'a'; c <= 'h'; c++) {
            all.put(new JSONObject().put("app_name", "App " + c + suffix).put("app_icon_link", "" + c)
                    .put("app_play_store_link", "market://details?id=" + c).put("version_number", iconVersion));
            write(new File(folder, "pngs/" + c + ".png"), "icon " + c + iconVersion);
        }
        // The catalogue holds {"version":{"number":v},"all_ads":[...]}; the sync compares that
        // number with the saved one.
        write(new File(folder, "allapps.txt"), new JSONObject().put("version", new JSONObject().put("number", v))
                .put("all_ads", all).toString());
    }

    /**
     * Numbers are comma-separated app letters that pick entries from the catalogue by their icon
     * link.
     */
    static void selected(File folder, String exit, String main) throws Exception {
        write(new File(folder, "selectedapps.txt"), new JSONObject()
                .put("exit_ads", new JSONObject().put("app_numbers", exit))
                .put("main_ads", new JSONObject().put("app_numbers", main)).toString());
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Runs one sync and waits for it and the writer threads it starts. */
    static void sync(ExitListener listener) throws Exception {
        // Threads started by the sync thread join this group by default, so activeCount also
        // covers the writers it spawns.
        ThreadGroup group = new ThreadGroup("sync");
        Thread thread = new Thread(group, new AdsSyncer(RuntimeEnvironment.getApplication(), listener));
        thread.start();
        // Waits up to 10 s for the sync, then up to 500 × 10 ms = 5 s more for its group to empty;
        // neither wait fails the test on timeout.
        thread.join(10000);
        for (int i = 0; i < 500 && group.activeCount() > 0; i++) {
            Thread.sleep(10);
        }
    }

    static String[] titles(String file, String key) throws Exception {
        // Returns the app_name of each object in the saved file's array under key, in saved order.
        JSONArray list = new JSONObject(read(new File(scripts, file))).getJSONArray(key);
        String[] titles = new String[list.length()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = list.getJSONObject(i).getString("app_name");
        }
        return titles;
    }

    static String exitNumbers() throws Exception {
        return new JSONObject(read(new File(scripts, "vs_appsnumbers.txt"))).getJSONObject("exit_ads").getString("app_numbers");
    }

    /**
     * A listener for tests that do not count callbacks.
     */
    static final ExitListener NONE = new ExitListener() {
        public void onLoaded() {
        }

        public void onFailed() {
        }
    };

    @Test
    public void firstSyncWritesTheFourFilesAndTheIcons() throws Exception {
        catalogue(served, 2, "", 1);
        // z is not in the catalogue: it gets no entry
        selected(served, "a,b,c,d,e,f", "g,z,h");
        // calls[0] counts onLoaded and calls[1] onFailed; an array lets the anonymous listener
        // change them.
        final int[] calls = new int[2];
        sync(new ExitListener() {
            public void onLoaded() {
                calls[0]++;
            }

            public void onFailed() {
                calls[1]++;
            }
        });

        JSONObject all = new JSONObject(read(new File(scripts, "vs_allapps.txt")));
        assertEquals(2, all.getJSONObject("version").getInt("number"));
        // The server gives the bare letter "a" as the icon link; the saved catalogue holds it with
        // ".png" added.
        assertEquals("a.png", all.getJSONArray("all_ads").getJSONObject(0).getString("app_icon_link"));
        assertArrayEquals(new String[]{"App a", "App b", "App c", "App d", "App e", "App f"}, titles("vs_exitAds.txt", "exit_ads"));
        assertArrayEquals(new String[]{"App g", "App h"}, titles("vs_mainAds.txt", "main_ads"));
        JSONObject first = new JSONObject(read(new File(scripts, "vs_exitAds.txt"))).getJSONArray("exit_ads").getJSONObject(0);
        assertEquals("market://details?id=a", first.getString("app_play_store_link"));
        // Saved list entries point at the downloaded icon's absolute path under apps.
        assertEquals(new File(apps, "a.png").getAbsolutePath(), first.getString("local_path_for_app_icon"));
        assertEquals("icon a1", read(new File(apps, "a.png")));
        assertEquals("icon h1", read(new File(apps, "h.png")));
        // The numbers file keeps the server's exit numbers as sent.
        assertEquals("a,b,c,d,e,f", exitNumbers());
        // each saved list reports loaded
        assertArrayEquals(new int[]{2, 0}, calls);
    }

    @Test
    public void aDeviceWithWifiAloneIsOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network, only a connected Wi-Fi one.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isOnline(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void onlyAHigherCatalogueVersionReplacesTheLocalOne() throws Exception {
        catalogue(served, 2, "", 1);
        selected(served, "a,b,c,d,e,f", "g,h");
        // The local catalogue is now version 2, with titles "App a".. and icons "icon a1"...
        sync(NONE);

        // equal and lower versions keep the local catalogue, its titles and icons
        catalogue(served, 2, " new", 2);
        // Same version 2 with " new" titles and icon version 2: the local copy stays.
        sync(NONE);
        catalogue(served, 1, " new", 2);
        sync(NONE);
        assertEquals("App a", titles("vs_allapps.txt", "all_ads")[0]);
        assertEquals("App a", titles("vs_exitAds.txt", "exit_ads")[0]);
        assertEquals("icon a1", read(new File(apps, "a.png")));

        // a higher one is saved; newer icon versions are downloaded again
        catalogue(served, 3, " new", 2);
        sync(NONE);
        // Version 3 beats the saved 2, so the catalogue, both lists and the icons (now "icon a2")
        // are replaced.
        assertEquals(3, new JSONObject(read(new File(scripts, "vs_allapps.txt"))).getJSONObject("version").getInt("number"));
        assertEquals("App a new", titles("vs_allapps.txt", "all_ads")[0]);
        assertEquals("App a new", titles("vs_exitAds.txt", "exit_ads")[0]);
        assertEquals("App g new", titles("vs_mainAds.txt", "main_ads")[0]);
        assertEquals("icon a2", read(new File(apps, "a.png")));
    }

    @Test
    public void changedNumbersMergeIntoTheSavedLists() throws Exception {
        catalogue(served, 2, "", 1);
        selected(served, "a,b,c", "g,h");
        sync(NONE);

        // equal length: replaced in place; longer: extended; shorter: trimmed
        selected(served, "a,b,d", "g,h");
        // Three numbers replace three: c becomes d at the same place.
        sync(NONE);
        assertArrayEquals(new String[]{"App a", "App b", "App d"}, titles("vs_exitAds.txt", "exit_ads"));
        selected(served, "a,b,d,e,f", "g,h");
        sync(NONE);
        assertArrayEquals(new String[]{"App a", "App b", "App d", "App e", "App f"}, titles("vs_exitAds.txt", "exit_ads"));
        selected(served, "f,e", "h");
        // Two numbers against five saved: the list is cut to f, e in the server's order, and main
        // shrinks to h alone.
        sync(NONE);
        assertArrayEquals(new String[]{"App f", "App e"}, titles("vs_exitAds.txt", "exit_ads"));
        assertArrayEquals(new String[]{"App h"}, titles("vs_mainAds.txt", "main_ads"));
        assertEquals("f,e", exitNumbers());
        // f's icon was downloaded on the earlier sync and is still present.
        assertTrue(new File(apps, "f.png").exists());

        // a saved list without its twin is neither merged nor rebuilt
        new File(scripts, "vs_mainAds.txt").delete();
        selected(served, "a", "g");
        sync(NONE);
        assertEquals("f,e", exitNumbers());
        assertFalse(new File(scripts, "vs_mainAds.txt").exists());

        // with the numbers gone the lists are rebuilt from the server's
        new File(scripts, "vs_appsnumbers.txt").delete();
        selected(served, "b,c", "g");
        sync(NONE);
        assertArrayEquals(new String[]{"App b", "App c"}, titles("vs_exitAds.txt", "exit_ads"));
        assertEquals("b,c", exitNumbers());
    }
}
