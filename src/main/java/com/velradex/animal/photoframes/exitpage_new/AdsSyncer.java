/*
 * Keeps a local cache of app entries (title, store link, icon link, version) in sync with a remote
 * server, running as a background thread. syncAds first reads four JSON files from external
 * storage: a catalogue of all apps, the chosen main and exit lists, and the chosen name strings
 * for each. When a network is up, it then downloads the server catalogue and selection. A newer
 * catalogue version replaces and rewrites the local one, and the server selection then drives
 * updateAds, which either rebuilds both lists or merges them slot by slot through refreshAds,
 * extendAds or trimAds and updateAdEntry, downloading icons as needed. Shared instance state ties
 * these steps together: pngSuffix must be set before any icon link is built, the change flags
 * decide which files get written, and the snapshot lists exist only during a merge.
 */
package com.velradex.animal.photoframes.exitpage_new;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries the state of one sync. start() runs syncAds on this thread, and the
 * listener is told through onLoaded from the main and exit save methods, so its callbacks arrive
 * on this thread, not on the thread that created the instance.
 */
public class AdsSyncer extends Thread {
    /**
     * Server catalogue address. Its body must be a JSON object with a version.number integer and
     * an all_ads array, as parseVersionNumber and parseAllAds read it.
     */
    public static String allAppsUrl = "https://adstore.example/allapps.txt";
    /**
     * Server selection address. Its body holds exit_ads and main_ads objects, each with an
     * app_numbers string of comma-separated names, the same shape saveAppNumbers writes locally.
     */
    public static String selectedAppsUrl = "https://adstore.example/selectedapps.txt";
    /**
     * JSON keys shared by every parser and writer here; changing one stops files written before
     * the change from being read back.
     */
    private String nameKey = "app_name";
    private String playStoreKey = "app_play_store_link";
    private String iconKey = "app_icon_link";
    private String versionKey = "version_number";
    private String localIconPathKey = "local_path_for_app_icon";
    private String appNumbersKey = "app_numbers";
    /**
     * The four cache files live under a hidden directory on external storage. Each reader returns
     * an empty string when its file is absent, which syncAds treats as no data.
     */
    private String appNumbersFile = Environment.getExternalStorageDirectory() + "/.AppVendor/scripts/vs_appsnumbers.txt";
    private String mainAdsFile = Environment.getExternalStorageDirectory() + "/.AppVendor/scripts/vs_mainAds.txt";
    private String exitAdsFile = Environment.getExternalStorageDirectory() + "/.AppVendor/scripts/vs_exitAds.txt";
    private String allAppsFile = Environment.getExternalStorageDirectory() + "/.AppVendor/scripts/vs_allapps.txt";
    /**
     * Suffix appended to each name to form an icon link. It stays null until syncAds assigns it,
     * so parseAllAds and the update helpers must only run after that assignment.
     */
    private String pngSuffix;
    /**
     * Icon cache directory, ending in a separator so that iconDir + fileName forms a path inside
     * it.
     */
    private String iconDir = Environment.getExternalStorageDirectory() + "/.AppVendor/apps/";
    /**
     * Icons are fetched from this base plus the icon link: name a gives icon link a.png and the
     * URL base + a.png.
     */
    public static String iconBaseUrl = "https://adstore.example/pngs/";
    private ExitListener listener;
    private Context context;
    /**
     * Change flags. updateAds and updateAdEntry set them, and updateAds reads them to decide which
     * cache files to rewrite; nothing here sets them back to false.
     */
    private boolean mainChanged = false;
    private boolean exitChanged = false;
    private boolean anyChanged = false;
    /**
     * Snapshots of the entries as loaded from disk, filled at the start of the merge branch of
     * updateAds and cleared at its end. findCachedVersion reads them to tell whether a cached icon
     * is older than the catalogue entry.
     */
    private ArrayList<ExitAd> savedExitAds = new ArrayList<>();
    private ArrayList<ExitAd> savedMainAds = new ArrayList<>();

    /**
     * Keeps the context for the network checks and icon downloads, and the listener for the save
     * callbacks; nothing runs until start() is called.
     */
    public AdsSyncer(Context context, ExitListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Any exception that escapes syncAds, such as an index error from a merge helper, is
            // printed and ends the thread. Saves that have already started keep running on their
            // own threads.
            syncAds(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Maps type 0 to onFailed and 1 to onLoaded; any other value notifies nothing. The callback
     * runs on whichever thread calls this, here the sync thread.
     */
    private void notifySyncListener(ExitListener listener, int type) {
        if (type == 0) {
            listener.onFailed();
        } else if (type == 1) {
            listener.onLoaded();
        }
    }

    private void syncAds(Context context) {
        ExitValue appNumbersExit = null, appNumbersMain = null;
        ArrayList<ExitAd> exitAds = new ArrayList<>();
        ArrayList<ExitAd> mainAds = new ArrayList<>();
        ArrayList<ExitAd> allAds = new ArrayList<>();
        String appNumbers, allApps, mainAdsString, exitAdsString;
        int phoneVersionNumber = 0;
        // Must be assigned before parseAllAds with fromServer and updateAds build icon links;
        // otherwise they would append the text null to every name.
        pngSuffix = ".png";
        // All local reads happen first. Each yields an empty string when its file is missing or
        // unreadable, so a first run starts with no catalogue, no lists and null app numbers.
        appNumbers = readAppNumbersFile();
        allApps = readAllAppsFile();
        mainAdsString = readAdsFile(1);
        exitAdsString = readAdsFile(0);

        if (appNumbers.length() > 0) {
            // parseAppNumbers always returns an object, so both values are null only when the
            // app-numbers file is empty or missing. updateAds uses that null pair to choose a full
            // rebuild.
            appNumbersExit = parseAppNumbers(appNumbers, 0);
            appNumbersMain = parseAppNumbers(appNumbers, 1);

        }

        if (allApps.length() > 0) {
            // A missing or malformed version gives 0, so any positive server version later wins.
            phoneVersionNumber = parseVersionNumber(allApps);
            allAds = parseAllAds(allApps, "fromPhone");
        }
        // An empty main file leaves this list empty, which counts toward the rebuild test in
        // updateAds.
        if (mainAdsString.length() > 0)
            mainAds = parseAdList(mainAdsString, 1);

        if (exitAdsString.length() > 0)
            exitAds = parseAdList(exitAdsString, 0);


        // Without a network nothing is downloaded, saved or reported to the listener; the parsed
        // local data is simply dropped when the thread ends.
        if (isNetworkConnected(context)) {
            try {
                // Both downloads run one after the other on this thread. Each returns an empty
                // string on any IO failure, which skips its step below.
                String serverAllAppsString = downloadAllApps();
                String serverSelectedAppsString = downloadSelectedApps();
                if (serverAllAppsString.length() > 0) {
                    int serverVersionNumber = parseVersionNumber(serverAllAppsString);
                    // Only a strictly newer version replaces the catalogue. With phone version 7,
                    // a server version of 7 keeps the local catalogue, while 8 replaces it and
                    // rewrites the file with version 8.
                    if (serverVersionNumber > phoneVersionNumber) {
                        allAds.clear();
                        // Server icon keys lack the suffix, so this parse appends it. The saved
                        // file then holds the suffixed links, which is why the phone parse does
                        // not append it again.
                        allAds = parseAllAds(serverAllAppsString, "fromServer");
                        // The write happens on a separate thread. From here on allAds is only
                        // read, through findAdIndex and get.
                        saveAllAds(serverVersionNumber, allAds);
                    }
                }

                // updateAds runs only when the selection download is non-empty. An empty one
                // leaves the cached lists untouched and the listener uncalled.
                if (serverSelectedAppsString.length() > 0) {
                    // Local numbers may be null at this point, but the server ones are always
                    // objects, because parseSharedAppNumbers always builds one.
                    ExitValue serverAppNumbersExit = parseSharedAppNumbers(serverSelectedAppsString, 0);
                    ExitValue serverAppNumbersMain = parseSharedAppNumbers(serverSelectedAppsString, 1);
                    updateAds(allAds, appNumbersExit, appNumbersMain, serverAppNumbersExit, serverAppNumbersMain, exitAds, mainAds, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads version.number from catalogue JSON. Any parse error or missing key is printed and
     * yields 0, the same value as no catalogue at all.
     */
    private int parseVersionNumber(String str) {
        int serverVersionNumber = 0;
        JSONObject jsonobject;
        JSONObject jsonObject;
        try {
            jsonobject = new JSONObject(str);
            if (jsonobject != JSONObject.NULL) {
                jsonObject = jsonobject.getJSONObject("version");
                serverVersionNumber = jsonObject.getInt("number");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverVersionNumber;
    }

    /**
     * Takes one of two paths. A rebuild runs when both local number values are null or both local
     * lists are empty. A merge runs when all four number values are present and both lists are
     * non-empty. Any other mix, such as a saved exit list with a missing main list, matches
     * neither path, so nothing is rewritten or reported.
     */
    private void updateAds(ArrayList<ExitAd> allAds, ExitValue appNumbersExit, ExitValue appNumbersMain, ExitValue serverAppNumbersExit, ExitValue serverAppNumbersMain, ArrayList<ExitAd> exitAds, ArrayList<ExitAd> mainAds, Context context) {
        ArrayList<ExitAd> mergedMainAds = null, mergedExitAds = null;
        if (appNumbersExit == null || appNumbersMain == null || serverAppNumbersExit == null || serverAppNumbersMain == null || exitAds.size() == 0 || mainAds.size() == 0) {
            if ((appNumbersExit == null && appNumbersMain == null) || (exitAds.size() == 0 && mainAds.size() == 0)) {
                // The rebuild treats everything as changed, so both lists and the app numbers are
                // always written.
                mainChanged = true;
                exitChanged = true;
                anyChanged = true;
                // For example, a value of a,b,c becomes three names whose icon links are a.png,
                // b.png and c.png. Each must exist in allAds under exactly that link.
                ArrayList<String> serverAppNumbersList = new ArrayList<>(Arrays.asList(serverAppNumbersMain.getValue().split(",")));
                // The old main list is emptied first, so the result holds only server names, in
                // server order.
                mainAds.clear();
                for (int i = 0; i < serverAppNumbersList.size(); i++) {
                    try {
                        String name = serverAppNumbersList.get(i);
                        String iconLink = name + pngSuffix;
                        ExitAd adObj = new ExitAd();
                        // The catalogue lookup comes before the download, so a name missing from
                        // allAds throws here and is skipped without fetching its icon. A failed
                        // download still adds the entry, with a null local path.
                        ExitAd catalogueAd = allAds.get(findAdIndex(allAds, iconLink));
                        String localpath = downloadIcon(iconBaseUrl + iconLink, iconLink, context);
                        adObj.setLocalPath(localpath);
                        adObj.setTitle(catalogueAd.getTitle());
                        adObj.setIconLink(iconLink);
                        adObj.setStoreLink(catalogueAd.getStoreLink());
                        adObj.setVersionNumber(catalogueAd.getVersionNumber());
                        mainAds.add(adObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (mainChanged) {
                    // saveMainAds also calls onLoaded, so in this branch the listener is notified
                    // twice, once per list.
                    saveMainAds(mainAds);
                }

                // Same rebuild as the main list, driven by the exit names.
                ArrayList<String> serverAppNumbersExitList = new ArrayList<>(Arrays.asList(serverAppNumbersExit.getValue().split(",")));
                exitAds.clear();
                for (int i = 0; i < serverAppNumbersExitList.size(); i++) {
                    try {
                        String name = serverAppNumbersExitList.get(i);
                        String iconLink = name + pngSuffix;
                        ExitAd adObj = new ExitAd();
                        ExitAd catalogueAd = allAds.get(findAdIndex(allAds, iconLink));
                        String localpath = downloadIcon(iconBaseUrl + iconLink, iconLink, context);
                        adObj.setLocalPath(localpath);
                        adObj.setTitle(catalogueAd.getTitle());
                        adObj.setIconLink(iconLink);
                        adObj.setStoreLink(catalogueAd.getStoreLink());
                        adObj.setVersionNumber(catalogueAd.getVersionNumber());
                        exitAds.add(adObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (exitChanged) {
                    saveExitAds(exitAds);
                }

                if (anyChanged) {
                    // Stores the server strings so that the next run has non-null local numbers to
                    // compare against.
                    saveAppNumbers(serverAppNumbersExit, serverAppNumbersMain);
                }
            }

        } else {
            // keep copies of the current entries to compare cached icon versions
            for (ExitAd adObj : mainAds) {
                // The snapshot is taken before the helpers below overwrite these entries in place,
                // so findCachedVersion sees the versions that were loaded from disk.
                this.savedMainAds.add(adObj.copy(adObj));
            }
            for (ExitAd adObj : exitAds) {
                this.savedExitAds.add(adObj.copy(adObj));
            }
            // Compares the raw strings, so any difference, even in spacing or order, counts as a
            // change and forces the main list to be saved.
            if (!appNumbersMain.getValue().equals(serverAppNumbersMain.getValue())) {
                anyChanged = true;
                mainChanged = true;
                ArrayList<String> serverMainList = new ArrayList<>(Arrays.asList(serverAppNumbersMain.getValue().split(",")));
                ArrayList<String> localMainList = new ArrayList<>(Arrays.asList(appNumbersMain.getValue().split(",")));
                // The helper is chosen by comparing name counts, not list sizes. For example,
                // local a,b,c and server a,d,c both have three names, so refreshAds rewrites slot
                // 1 to d. A four-name server list goes to extendAds and a two-name one goes to
                // trimAds.
                if (serverMainList.size() == localMainList.size()) {
                    mergedMainAds = refreshAds(allAds, serverMainList, exitAds, mainAds, context, 1);
                } else if (serverMainList.size() > localMainList.size()) {
                    mergedMainAds = extendAds(allAds, serverMainList, exitAds, mainAds, context, 1);
                } else {
                    mergedMainAds = trimAds(allAds, serverMainList, exitAds, mainAds, context, 1);
                }
            } else {
                // Even with identical names every slot is refreshed, so a newer catalogue version
                // or a deleted icon file still triggers a download and sets mainChanged through
                // updateAdEntry.
                ArrayList<String> serverMainList = new ArrayList<>(Arrays.asList(serverAppNumbersMain.getValue().split(",")));
                mergedMainAds = refreshAds(allAds, serverMainList, exitAds, mainAds, context, 1);
            }
            if (mainChanged) {
                // mergedMainAds is the same list object as mainAds, updated in place by the
                // helper.
                saveMainAds(mergedMainAds);
            }

            if (!appNumbersExit.getValue().equals(serverAppNumbersExit.getValue())) {
                anyChanged = true;
                exitChanged = true;
                ArrayList<String> serverExitList = new ArrayList<>(Arrays.asList(serverAppNumbersExit.getValue().split(",")));
                ArrayList<String> localExitList = new ArrayList<>(Arrays.asList(appNumbersExit.getValue().split(",")));
                if (serverExitList.size() == localExitList.size()) {
                    // With type 0 the helpers read, change and return only the exit list, so the
                    // merged main list passed here stays untouched.
                    mergedExitAds = refreshAds(allAds, serverExitList, exitAds, mergedMainAds, context, 0);
                } else if (serverExitList.size() > localExitList.size()) {
                    mergedExitAds = extendAds(allAds, serverExitList, exitAds, mergedMainAds, context, 0);
                } else {
                    mergedExitAds = trimAds(allAds, serverExitList, exitAds, mergedMainAds, context, 0);
                }
            } else {
                ArrayList<String> serverExitList = new ArrayList<>(Arrays.asList(serverAppNumbersExit.getValue().split(",")));
                mergedExitAds = refreshAds(allAds, serverExitList, exitAds, mergedMainAds, context, 0);
            }
            if (exitChanged) {
                saveExitAds(mergedExitAds);
            }

            if (anyChanged) {
                // Recording the server strings means the next comparison at this point sees no
                // change unless the server selection moves on.
                saveAppNumbers(serverAppNumbersExit, serverAppNumbersMain);
            }

            // Emptied after the saves are handed off; the writer threads hold the merged lists,
            // not these snapshots.
            this.savedExitAds.clear();
            this.savedMainAds.clear();
        }


    }

    /**
     * state 0 reads exit_ads, 1 reads main_ads and any other value reads share_ads; each branch
     * builds the same entry fields.
     */
    private ArrayList<ExitAd> parseAdList(String str, int state) {
        ArrayList<ExitAd> localAds = null;
        if (state == 0) {
            localAds = new ArrayList<>();
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(str);
                if (jsonobject != JSONObject.NULL) {
                    // getJSONArray throws when the key is missing, so a file without this key
                    // yields an empty list through the catch below.
                    JSONArray jsonArray = jsonobject.getJSONArray("exit_ads");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject != JSONObject.NULL) {
                                    ExitAd adObj = new ExitAd();
                                    adObj.setTitle(jsonObject.getString(nameKey));
                                    adObj.setIconLink(jsonObject.getString(iconKey));
                                    // The local path is optional: a missing key is printed and the
                                    // entry is kept without one.
                                    try {
                                        String localPath = jsonObject.getString(localIconPathKey);
                                        if (localPath != null) {
                                            adObj.setLocalPath(localPath);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A missing store link or version throws to the outer catch,
                                    // which ends the loop and returns the entries parsed so far.
                                    // For example, a bad third element leaves a two-entry list.
                                    adObj.setStoreLink(jsonObject.getString(playStoreKey));
                                    adObj.setVersionNumber(jsonObject.getInt(versionKey));
                                    localAds.add(adObj);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (state == 1) {
            localAds = new ArrayList<>();
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(str);
                if (jsonobject != JSONObject.NULL) {
                    JSONArray jsonArray = jsonobject.getJSONArray("main_ads");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject != JSONObject.NULL) {
                                    ExitAd adObj = new ExitAd();
                                    adObj.setTitle(jsonObject.getString(nameKey));
                                    adObj.setIconLink(jsonObject.getString(iconKey));
                                    try {
                                        String localPath = jsonObject.getString(localIconPathKey);
                                        if (localPath != null) {
                                            adObj.setLocalPath(localPath);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    adObj.setStoreLink(jsonObject.getString(playStoreKey));
                                    adObj.setVersionNumber(jsonObject.getInt(versionKey));
                                    localAds.add(adObj);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            localAds = new ArrayList<>();
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(str);
                if (jsonobject != JSONObject.NULL) {
                    // share_ads is read only when state is neither 0 nor 1, and syncAds passes
                    // only those two states.
                    JSONArray jsonArray = jsonobject.getJSONArray("share_ads");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject != JSONObject.NULL) {
                                    ExitAd adObj = new ExitAd();
                                    adObj.setTitle(jsonObject.getString(nameKey));
                                    adObj.setIconLink(jsonObject.getString(iconKey));
                                    try {
                                        String localPath = jsonObject.getString(localIconPathKey);
                                        if (localPath != null) {
                                            adObj.setLocalPath(localPath);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    adObj.setStoreLink(jsonObject.getString(playStoreKey));
                                    adObj.setVersionNumber(jsonObject.getInt(versionKey));
                                    localAds.add(adObj);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return localAds;
    }

    /**
     * When the name is absent, this returns -1, so the get() that callers do on it throws: the
     * rebuild branch skips that entry, and the merge branch stops the update, keeping the saved
     * lists.
     */
    private int findAdIndex(ArrayList<ExitAd> allAds, String name) {
        int index = -1;
        for (int i = 0; i < allAds.size(); i++) {
            ExitAd adObj = allAds.get(i);
            // Matches the whole icon link exactly and case-sensitively, suffix included; if the
            // catalogue repeats a link, the first match wins.
            if (adObj.getIconLink().equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Builds the catalogue from all_ads; fromFile decides whether the suffix is appended. Like
     * parseAdList, it returns the entries read before any malformed element.
     */
    private ArrayList<ExitAd> parseAllAds(String str, String fromFile) {
        ArrayList<ExitAd> localAds = new ArrayList<>();

        JSONObject jsonobject;
        try {
            jsonobject = new JSONObject(str);
            if (jsonobject != JSONObject.NULL) {
                JSONArray jsonArray = jsonobject.getJSONArray("all_ads");
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject != JSONObject.NULL) {
                                ExitAd adObj = new ExitAd();
                                adObj.setTitle(jsonObject.getString(nameKey));
                                // For example, server key a gives a.png. The phone file already
                                // stores a.png, as written by saveAllAds, and is read as it is.
                                if (fromFile.equalsIgnoreCase("fromServer")) {
                                    adObj.setIconLink(jsonObject.getString(iconKey) + pngSuffix);
                                } else {
                                    adObj.setIconLink(jsonObject.getString(iconKey));
                                }
                                adObj.setStoreLink(jsonObject.getString(playStoreKey));
                                adObj.setVersionNumber(jsonObject.getInt(versionKey));
                                localAds.add(adObj);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return localAds;
    }


    /**
     * Reads the exit (0) or main (1) list file. Other states have no file and return an empty
     * string.
     */
    public String readAdsFile(int state) {

        StringBuilder jsonAsString = new StringBuilder();
        BufferedReader br = null;
        File adsfile = null;
        if (state == 0)
            adsfile = new File(exitAdsFile);
        else if (state == 1)
            adsfile = new File(mainAdsFile);

        try {
            if (adsfile != null && adsfile.exists()) {
                br = new BufferedReader(new FileReader(adsfile));
                String line;
                // Lines are joined without separators; the files written by the save methods are
                // single-line JSON.
                while ((line = br.readLine()) != null) {
                    jsonAsString.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error discards any partial text, so callers get an empty string instead of
            // truncated JSON.
            if (jsonAsString.length() > 0) {
                jsonAsString.delete(0, jsonAsString.length());
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonAsString.toString();

    }


    /**
     * Writes both name strings as exit_ads and main_ads objects holding app_numbers, the shape
     * parseAppNumbers reads back. Nothing is written unless both values are non-null.
     */
    private void saveAppNumbers(final ExitValue appNumbersExit, final ExitValue appNumbersMain) {
        if (appNumbersExit != null && appNumbersMain != null) {
            // The write runs on its own thread and is not joined, so syncAds may finish before the
            // file is on disk.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    JSONObject jsonobject = new JSONObject();
                    String content = null;
                    JSONObject exitObject;
                    JSONObject mainObject;
                    try {
                        exitObject = new JSONObject();
                        exitObject.put(appNumbersKey, appNumbersExit.getValue());
                        mainObject = new JSONObject();
                        mainObject.put(appNumbersKey, appNumbersMain.getValue());
                        jsonobject.put("exit_ads", exitObject);
                        jsonobject.put("main_ads", mainObject);
                        content = jsonobject.toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (content != null) {
                        FileOutputStream fop = null;
                        try {
                            File file = new File(appNumbersFile);
                            // Creates the scripts directory on first use; the old file is deleted
                            // and rewritten whole.
                            file.getParentFile().mkdirs();
                            if (file.exists()) {
                                file.delete();
                            }
                            fop = new FileOutputStream(file);
                            // String.getBytes uses the platform default charset, which matches the
                            // FileReader used by the readers.
                            fop.write(content.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {

                            try {
                                if (fop != null) {
                                    fop.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });
            t.start();
        }

    }

    /**
     * Same read contract as readAdsFile: a missing file or a read error gives an empty string.
     */
    public String readAllAppsFile() {
        StringBuilder jsonAsString = new StringBuilder();
        BufferedReader br = null;
        File file = new File(allAppsFile);
        try {
            if (file.exists()) {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    jsonAsString.append(line);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (jsonAsString.length() > 0) {
                jsonAsString.delete(0, jsonAsString.length());
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonAsString.toString();
    }

    /**
     * Writes main_ads including each entry's local path, which parseAdList reads back as optional.
     * A null or empty list starts no thread, but onLoaded is still reported from the finally
     * block.
     */
    private void saveMainAds(final ArrayList<ExitAd> adList) {
        try {
            if (adList != null && adList.size() > 0) {

                Thread t = new Thread(new Runnable() {
                    public void run() {
                        JSONObject jsonobject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        String content = null;
                        try {
                            for (int i = 0; i < adList.size(); i++) {
                                ExitAd adObj = adList.get(i);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(nameKey, adObj.getTitle());
                                jsonObject.put(iconKey, adObj.getIconLink());
                                jsonObject.put(playStoreKey, adObj.getStoreLink());
                                jsonObject.put(localIconPathKey, adObj.getLocalPath());
                                jsonObject.put(versionKey, adObj.getVersionNumber());
                                jsonArray.put(i, jsonObject);
                            }
                            jsonobject.put("main_ads", jsonArray);
                            content = jsonobject.toString();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (content != null) {
                            FileOutputStream fop = null;
                            try {
                                File file = new File(mainAdsFile);
                                file.getParentFile().mkdirs();
                                if (file.exists()) {
                                    file.delete();
                                }
                                fop = new FileOutputStream(file);
                                fop.write(content.getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {

                                try {
                                    if (fop != null) {
                                        fop.close();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
                t.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // onLoaded is sent right after the writer thread starts, before its file is written,
            // and also when the list was empty.
            notifySyncListener(listener, 1);
        }
    }

    /**
     * Same as saveMainAds, but for exit_ads and the exit file.
     */
    private void saveExitAds(final ArrayList<ExitAd> adList) {
        try {
            if (adList != null && adList.size() > 0) {

                Thread t = new Thread(new Runnable() {
                    public void run() {
                        JSONObject jsonobject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        String content = null;
                        try {
                            for (int i = 0; i < adList.size(); i++) {
                                ExitAd adObj = adList.get(i);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(nameKey, adObj.getTitle());
                                jsonObject.put(iconKey, adObj.getIconLink());
                                jsonObject.put(playStoreKey, adObj.getStoreLink());
                                jsonObject.put(localIconPathKey, adObj.getLocalPath());
                                jsonObject.put(versionKey, adObj.getVersionNumber());
                                jsonArray.put(i, jsonObject);
                            }
                            jsonobject.put("exit_ads", jsonArray);
                            content = jsonobject.toString();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (content != null) {
                            FileOutputStream fop = null;
                            try {
                                File file = new File(exitAdsFile);
                                file.getParentFile().mkdirs();
                                if (file.exists()) {
                                    file.delete();
                                }
                                fop = new FileOutputStream(file);
                                fop.write(content.getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {

                                try {
                                    if (fop != null) {
                                        fop.close();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
                t.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Like saveMainAds, this reports through onLoaded as soon as the writer thread starts.
            notifySyncListener(listener, 1);
        }

    }

    /**
     * Writes the catalogue with its version number and no local paths; the stored icon links
     * already carry the suffix. An empty list writes nothing, so the old file and its version stay
     * in place.
     */
    private void saveAllAds(final int version_number, final ArrayList<ExitAd> adList) {

        if (adList != null && adList.size() > 0) {

            Thread t = new Thread(new Runnable() {
                public void run() {
                    JSONObject jsonobject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    String content = null;
                    try {
                        for (int i = 0; i < adList.size(); i++) {
                            ExitAd adObj = adList.get(i);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(nameKey, adObj.getTitle());
                            jsonObject.put(iconKey, adObj.getIconLink());
                            jsonObject.put(playStoreKey, adObj.getStoreLink());
                            jsonObject.put(versionKey, adObj.getVersionNumber());
                            jsonArray.put(i, jsonObject);
                        }
                        JSONObject versionObject = new JSONObject();
                        // Storing the server version here is what lets the next run skip an
                        // unchanged server catalogue.
                        versionObject.put("number", version_number);
                        jsonobject.put("version", versionObject);
                        jsonobject.put("all_ads", jsonArray);
                        content = jsonobject.toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (content != null) {
                        FileOutputStream fop = null;
                        try {
                            File file = new File(allAppsFile);
                            file.getParentFile().mkdirs();
                            if (file.exists()) {
                                file.delete();
                            }
                            fop = new FileOutputStream(file);
                            fop.write(content.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {

                            try {
                                if (fop != null) {
                                    fop.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });
            t.start();
        }


    }

    /**
     * Rewrites slot i from server name i, in place, for every server name. The list being updated
     * must hold at least as many entries as there are names; a shorter list, or a name missing
     * from allAds, throws and ends the whole update.
     */
    private ArrayList<ExitAd> refreshAds(ArrayList<ExitAd> allAds, ArrayList<String> serverAppNumbersList, ArrayList<ExitAd> exitAds, ArrayList<ExitAd> mainAds, Context context, int type) {
        for (int i = 0; i < serverAppNumbersList.size(); i++) {
            ExitAd adObj;
            if (type == 0)
                adObj = exitAds.get(i);
            else
                adObj = mainAds.get(i);

            String name = serverAppNumbersList.get(i);
            String iconLink = name + pngSuffix;
            int resultIndex = findAdIndex(allAds, iconLink);
            ExitAd catalogueAd = allAds.get(resultIndex);

            updateAdEntry(adObj, catalogueAd, iconLink, context, type);
        }
        if (type == 0)
            return exitAds;
        else
            return mainAds;
    }

    /**
     * Reuses existing slots and appends blank entries for the rest, then fills each one. For
     * example, two exit entries and four names update slots 0 and 1 and add slots 2 and 3.
     */
    private ArrayList<ExitAd> extendAds(ArrayList<ExitAd> allAds, ArrayList<String> serverAppNumbersList, ArrayList<ExitAd> exitAds, ArrayList<ExitAd> mainAds, Context context, int type) {
        for (int i = 0; i < serverAppNumbersList.size(); i++) {
            ExitAd adObj;
            if (type == 0) {
                if (i < exitAds.size())
                    adObj = exitAds.get(i);
                else {
                    adObj = new ExitAd();
                    // The blank entry is already in the list before updateAdEntry fills it, so if
                    // that fill fails inside its own catch, the entry is saved as it stands.
                    exitAds.add(adObj);
                }
            } else {
                if (i < mainAds.size())
                    adObj = mainAds.get(i);
                else {
                    adObj = new ExitAd();
                    mainAds.add(adObj);
                }
            }
            String name = serverAppNumbersList.get(i);
            String iconLink = name + pngSuffix;
            int resultIndex = findAdIndex(allAds, iconLink);
            ExitAd catalogueAd = allAds.get(resultIndex);

            updateAdEntry(adObj, catalogueAd, iconLink, context, type);

        }
        if (type == 0)
            return exitAds;
        else
            return mainAds;
    }

    /**
     * Updates the leading entries from the server names and removes every entry past the last
     * name.
     */
    private ArrayList<ExitAd> trimAds(ArrayList<ExitAd> allAds, ArrayList<String> serverAppNumbersList, ArrayList<ExitAd> exitAds, ArrayList<ExitAd> mainAds, Context context, int type) {
        if (type == 0) {
            for (int i = 0; i < exitAds.size(); i++) {
                if (i < serverAppNumbersList.size()) {
                    ExitAd adObj = exitAds.get(i);
                    String name = serverAppNumbersList.get(i);
                    String iconLink = name + pngSuffix;
                    int resultIndex = findAdIndex(allAds, iconLink);
                    ExitAd catalogueAd = allAds.get(resultIndex);

                    updateAdEntry(adObj, catalogueAd, iconLink, context, type);
                } else {
                    // Removing shifts later entries down, so i is stepped back to look at the same
                    // index again. For example, five entries and three names update slots 0 to 2,
                    // then remove index 3 twice, leaving three entries.
                    exitAds.remove(i);
                    i--;
                }


            }
        } else {
            for (int i = 0; i < mainAds.size(); i++) {
                if (i < serverAppNumbersList.size()) {
                    ExitAd adObj = mainAds.get(i);

                    String name = serverAppNumbersList.get(i);
                    String iconLink = name + pngSuffix;
                    int resultIndex = findAdIndex(allAds, iconLink);
                    ExitAd catalogueAd = allAds.get(resultIndex);

                    updateAdEntry(adObj, catalogueAd, iconLink, context, type);
                } else {
                    mainAds.remove(i);
                    i--;
                }


            }
        }
        if (type == 0)
            return exitAds;
        else
            return mainAds;
    }

    /**
     * Has three outcomes. An icon file not on disk is downloaded and the entry fully rewritten. A
     * cached icon whose snapshot version is lower than the catalogue's is downloaded again.
     * Otherwise the entry is rewritten without a download, but only if its store link, title or
     * icon link differ from the catalogue. Each rewrite sets the flag for type: 0 for exit, 1 for
     * main.
     */
    private void updateAdEntry(ExitAd adObj, ExitAd catalogueAd, String iconLink, Context context, int type) {
        if (!isIconCached(iconLink)) {
            try {

                // downloadIcon reports its own IO and network failures as a null path rather than
                // throwing, so the entry is still rewritten and flagged, with a null local path.
                String localpath = downloadIcon(iconBaseUrl + iconLink, iconLink, context);
                adObj.setLocalPath(localpath);
                adObj.setTitle(catalogueAd.getTitle());
                adObj.setIconLink(iconLink);
                adObj.setStoreLink(catalogueAd.getStoreLink());
                adObj.setVersionNumber(catalogueAd.getVersionNumber());
                if (type == 0) {
                    exitChanged = true;
                } else if (type == 1) {
                    mainChanged = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // This looks in this.savedExitAds first and then in savedMainAds. Both are filled only in
            // updateAds' merge branch and cleared at its end, so outside that window the lookup
            // always returns 0.
            int version = findCachedVersion(iconLink, savedExitAds, savedMainAds);
            // For example, if the snapshot holds this icon at version 3 and the catalogue has 4,
            // the icon is fetched again. A snapshot version of 0, meaning not found, never
            // triggers a fetch.
            if (version != 0 && catalogueAd.getVersionNumber() > version) {
                try {

                    String localpath = downloadIcon(iconBaseUrl + iconLink, iconLink, context);
                    adObj.setLocalPath(localpath);
                    adObj.setTitle(catalogueAd.getTitle());
                    adObj.setIconLink(iconLink);
                    adObj.setStoreLink(catalogueAd.getStoreLink());
                    adObj.setVersionNumber(catalogueAd.getVersionNumber());
                    if (type == 0) {
                        exitChanged = true;
                    } else if (type == 1) {
                        mainChanged = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!catalogueAd.getStoreLink().equals(adObj.getStoreLink()) ||
                    !catalogueAd.getTitle().equals(adObj.getTitle()) || !catalogueAd.getIconLink().equals(adObj.getIconLink())) {
                // Built the same way downloadIcon names the file, so it points at the cached icon.
                String localPath = iconDir + iconLink;
                adObj.setTitle(catalogueAd.getTitle());
                adObj.setLocalPath(localPath);
                adObj.setIconLink(iconLink);
                adObj.setStoreLink(catalogueAd.getStoreLink());
                adObj.setVersionNumber(catalogueAd.getVersionNumber());
                if (type == 0) {
                    exitChanged = true;
                } else if (type == 1) {
                    mainChanged = true;
                }

            }
        }
    }

    /**
     * Returns the saved version of the first snapshot entry with this icon link, checking exit
     * entries before main ones. 0 means not found, so a saved version of 0 looks the same as an
     * absent entry.
     */
    public int findCachedVersion(String name, ArrayList<ExitAd> savedExitAds, ArrayList<ExitAd> savedMainAds) {
        for (int i = 0; i < savedExitAds.size(); i++) {
            ExitAd savedAd = savedExitAds.get(i);
            if (name.equals(savedAd.getIconLink())) {
                return savedAd.getVersionNumber();
            }
        }
        for (int i = 0; i < savedMainAds.size(); i++) {
            ExitAd savedAd = savedMainAds.get(i);
            if (name.equals(savedAd.getIconLink())) {
                return savedAd.getVersionNumber();
            }
        }

        return 0;
    }

    private String downloadAllApps() {
        HttpURLConnection connection = null;
        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        BufferedReader reader = null;
        try {
            // Uses default connection settings. HttpURLConnection throws when the stream is opened
            // on a response code of 400 or above, so such responses also yield an empty string.
            URL url = new URL(allAppsUrl);
            connection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(connection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(in));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (sb.length() > 0) {
                sb.delete(0, sb.length());
            }
        } finally {
            // The connection is released and both streams closed whatever happened; a failed close
            // is only printed.
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return sb.toString();
    }

    private String downloadSelectedApps() {
        HttpURLConnection connection = null;
        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        BufferedReader reader = null;
        try {
            // Same fetch as downloadAllApps, but for the selection address.
            URL url = new URL(selectedAppsUrl);
            connection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(connection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(in));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (sb.length() > 0) {
                sb.delete(0, sb.length());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return sb.toString();
    }

    /**
     * Reads the app_numbers string from exit_ads (state 0), main_ads (1) or share_ads (any other
     * value). An object is always returned; when the section or key is missing, its value is left
     * unset.
     */
    private ExitValue parseAppNumbers(String str, int state) {
        ExitValue appNumber = null;
        JSONObject jsonobject;
        JSONObject jsonObject;
        if (state == 0) {
            appNumber = new ExitValue();
            try {
                jsonobject = new JSONObject(str);
                if (jsonobject != JSONObject.NULL) {
                    jsonObject = jsonobject.getJSONObject("exit_ads");
                    if (jsonObject != JSONObject.NULL) {
                        appNumber.setValue(jsonObject.getString(appNumbersKey));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (state == 1) {
            appNumber = new ExitValue();
            try {
                jsonobject = new JSONObject(str);
                if (jsonobject != JSONObject.NULL) {
                    jsonObject = jsonobject.getJSONObject("main_ads");
                    if (jsonObject != JSONObject.NULL) {
                        appNumber.setValue(jsonObject.getString(appNumbersKey));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            appNumber = new ExitValue();
            try {
                jsonobject = new JSONObject(str);
                if (jsonobject != JSONObject.NULL) {
                    jsonObject = jsonobject.getJSONObject("share_ads");
                    if (jsonObject != JSONObject.NULL) {
                        appNumber.setValue(jsonObject.getString(appNumbersKey));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return appNumber;
    }

    /**
     * Same parsing as parseAppNumbers, applied to the server selection text.
     */
    private ExitValue parseSharedAppNumbers(String str, int state) {
        ExitValue appNumber = null;
        JSONObject jsonobject;
        JSONObject jsonObject;
        if (state == 0) {
            appNumber = new ExitValue();
            try {
                jsonobject = new JSONObject(str);
                if (jsonobject != JSONObject.NULL) {
                    jsonObject = jsonobject.getJSONObject("exit_ads");
                    if (jsonObject != JSONObject.NULL) {
                        appNumber.setValue(jsonObject.getString(appNumbersKey));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (state == 1) {
            appNumber = new ExitValue();
            try {
                jsonobject = new JSONObject(str);
                if (jsonobject != JSONObject.NULL) {
                    jsonObject = jsonobject.getJSONObject("main_ads");
                    if (jsonObject != JSONObject.NULL) {
                        appNumber.setValue(jsonObject.getString(appNumbersKey));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            appNumber = new ExitValue();
            try {
                jsonobject = new JSONObject(str);
                if (jsonobject != JSONObject.NULL) {
                    jsonObject = jsonobject.getJSONObject("share_ads");
                    if (jsonObject != JSONObject.NULL) {
                        appNumber.setValue(jsonObject.getString(appNumbersKey));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return appNumber;
    }

    private boolean isNetworkConnected(Context ctx) {
        // getActiveNetworkInfo is null when there is no active network, which counts as offline;
        // downloadIcon repeats this check before each icon.
        NetworkInfo info =
                ((ConnectivityManager)
                        ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
        return info != null && info.isConnected();

    }

    /**
     * Reads the saved name strings. The result is empty when the file is missing or a read fails,
     * which makes syncAds leave both local values null.
     */
    public String readAppNumbersFile() {

        StringBuilder jsonAsString = new StringBuilder();
        BufferedReader br = null;
        File file = new File(appNumbersFile);
        try {
            if (file.exists()) {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    jsonAsString.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (jsonAsString.length() > 0) {
                jsonAsString.delete(0, jsonAsString.length());
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonAsString.toString();
    }

    public boolean isIconCached(String iconName) {
        // iconDir already ends in a separator, so this path has a doubled slash, which
        // java.io.File collapses; it names the same file that downloadIcon writes.
        String fileName = iconDir + "/" + iconName;
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * Downloads url into iconDir plus fileName and returns the file's absolute path. It returns
     * null when offline or on any IO error, and an empty string for a null url.
     */
    private String downloadIcon(String url, String fileName, Context context) {
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        String localFilePath = null;
        if (isNetworkConnected(context)) {
            if (url != null) {
                try {
                    URL u = new URL(url);
                    connection = (HttpURLConnection) u.openConnection();
                    input = connection.getInputStream();

                    File file = new File(iconDir + fileName);
                    // Canonical paths resolve .. parts, so a file name such as ../x.png, which
                    // would land outside the icon directory, is refused as an IO error and gives a
                    // null result.
                    String baseDir = new File(iconDir).getCanonicalPath() + File.separator;
                    if (!file.getCanonicalPath().startsWith(baseDir)) {
                        throw new IOException("Icon path outside icon directory: " + fileName);
                    }
                    file.getParentFile().mkdirs();
                    // Replaces any earlier copy of the icon.
                    if (file.exists()) {
                        file.delete();
                    }
                    output = new FileOutputStream(file);
                    // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[2048];
                    while (true) {
                        int count = input.read(buffer);
                        if (count == -1)
                            break;
                        output.write(buffer, 0, count);

                    }
                    output.flush();
                    // The path is set only after the copy and flush succeed.
                    localFilePath = file.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                    localFilePath = null;
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // A null url yields an empty path, distinct from the null returned on failure.
                localFilePath = "";
            }
        }

        return localFilePath;
    }

}
