/*
 * Stand-in for the publisher's more-apps library (com.moreappslibrary), which no registry serves
 * here; written from its callers in SplashActivity. It fetches a plain XML list of apps over HTTP,
 * off the main thread, and saves each app's icon in the app's files folder:
 *
 *   <apps>
 *     <icon name="App name" image="http://host/path/icon.png" link="store link" campaign="Name"/>
 *   </apps>
 *
 * The element name is the kind given to getXMLString ("icon" here); an icon is saved under the
 * last part of its image address, which getIcon() gives.
 */
package com.moreappslibrary;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MoreappsData {

    private static final String TAG = "MoreappsData";
    private final File folder;
    private final ArrayList<String> appName = new ArrayList<>(), icon = new ArrayList<>(),
            appLink = new ArrayList<>(), campaignName = new ArrayList<>(), image = new ArrayList<>();
    private volatile boolean ready, closed;

    public MoreappsData(Context context) {
        folder = context.getApplicationContext().getFilesDir();
    }

    /** Starts fetching the list at url and its icons; the four numbers are not used here. */
    public void getXMLString(Context context, final String url, final String kind, int a, int b, int c, int d) {
        work(new Runnable() {
            @Override
            public void run() {
                try {
                    readList(url, kind);
                    saveIcons();
                    ready = !closed;
                } catch (Exception e) {
                    Log.e(TAG, "more apps list " + url + " not loaded", e);
                }
            }
        });
    }

    /** Fetches all the icons of the list again, so that missing ones are back in the files folder. */
    public void DownloadImageAgain(String kind) {
        work(new Runnable() {
            @Override
            public void run() {
                try {
                    saveIcons();
                } catch (IOException e) {
                    Log.e(TAG, "icons not loaded", e);
                }
            }
        });
    }

    public void CloseParserMA() {
        closed = true;
    }

    /** True once the list and all its icons are in. */
    public boolean getVAlBool() {
        return ready;
    }

    public ArrayList<String> getAppName() {
        return appName;
    }

    public ArrayList<String> getIcon() {
        return icon;
    }

    public ArrayList<String> getAppLink() {
        return appLink;
    }

    public ArrayList<String> getCampaignName() {
        return campaignName;
    }

    private void work(Runnable job) {
        closed = false;
        new Thread(job, TAG).start();
    }

    private void readList(String url, String kind) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals(kind)) {
                    String address = parser.getAttributeValue(null, "image");
                    image.add(address);
                    icon.add(address.substring(address.lastIndexOf('/') + 1));
                    appName.add(parser.getAttributeValue(null, "name"));
                    appLink.add(parser.getAttributeValue(null, "link"));
                    campaignName.add(parser.getAttributeValue(null, "campaign"));
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Each icon is written to a temporary file first, so a file under its name is whole. */
    private void saveIcons() throws IOException {
        for (int i = 0; i < image.size() && !closed; i++) {
            File part = new File(folder, icon.get(i) + ".part");
            HttpURLConnection connection = (HttpURLConnection) new URL(image.get(i)).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (!part.renameTo(new File(folder, icon.get(i)))) {
                throw new IOException("icon " + icon.get(i) + " not saved");
            }
        }
    }
}
