/*
 * Holds an in-memory list of event PairLists and a parallel list of their names, loaded once from
 * a single binary file on first use and written back whole on save. The file lives in internal app
 * storage or, depending on a setting, in the app's folder on external storage. It holds a version
 * and a count, followed by that many PairList records. replaceEvents swaps both lists and then
 * saves them.
 */
package com.fennenex.lib.messwert;

import android.content.Context;
import android.os.Environment;

import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.model.DataIO;
import com.fennenex.lib.model.PairList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Persists and loads the list of events together with their titles.
 * Stored as a single binary file on internal storage or on the SD-Card.
 */
public final class EventDatabase {
    /**
     * Created by the first getInstance call, which also supplies the context used for loading.
     */
    private static EventDatabase instance = null;
    private ArrayList events = null;
    /**
     * Names kept in the same order as events, so index i of each list refers to the same event.
     */
    private ArrayList eventTitles = null;

    private EventDatabase(Context context) {
        events = new ArrayList();
        eventTitles = new ArrayList();
        // Any load failure, including a missing file, is swallowed and leaves the lists empty or
        // holding the events read before the failure.
        try {
            load(context);
        } catch (Exception e) {
        }
    }

    public static EventDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EventDatabase(context);
        }
        return instance;
    }

    private void load(Context context) throws IOException {
        InputStream inputStream;
        if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
            if (!Environment.getExternalStorageState().toLowerCase().equals(
                    Environment.MEDIA_MOUNTED.toLowerCase())) {
                throw new IOException("SD-Card not mounted!");
            }
            File dir = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fennenex.app/files");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("SD-Card not ready!");
            }
            inputStream = new FileInputStream(new File(dir.getAbsolutePath(), "EventsDB.txt"));
        } else {
            inputStream = context.openFileInput("EventsDB.txt");
        }
        // The version read here is passed to every PairList.read.
        int version = DataIO.readInt(inputStream);
        int count = DataIO.readInt(inputStream);
        int i = 0;
        while (i < count) {
            PairList pairList = PairList.read(inputStream, version);
            events.add(pairList);
            eventTitles.add(pairList.getName());
            i++;
        }
        inputStream.close();
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for an index outside the loaded events.
     */
    public final PairList getEvent(int index) {
        return (PairList) events.get(index);
    }

    /**
     * Returns the live list, so changes made through it affect this instance.
     */
    public final ArrayList getEventTitles() {
        return eventTitles;
    }

    public final void save(Context context) throws IOException {
        OutputStream outputStream;
        if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
            if (!Environment.getExternalStorageState().toLowerCase().equals(
                    Environment.MEDIA_MOUNTED.toLowerCase())) {
                throw new IOException("SD-Card not mounted!");
            }
            File dir = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fennenex.app/files");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("SD-Card not ready!");
            }
            outputStream = new FileOutputStream(new File(dir.getAbsolutePath(), "EventsDB.txt"));
        } else {
            // Mode 0 is MODE_PRIVATE, which replaces the file's content.
            outputStream = context.openFileOutput("EventsDB.txt", 0);
        }
        try {
            // The header is always written as version 1, whatever version was loaded.
            DataIO.writeInt(outputStream, 1);
            DataIO.writeInt(outputStream, events.size());
            Iterator it = events.iterator();
            while (it.hasNext()) {
                PairList.write(outputStream, (PairList) it.next());
            }
        } finally {
            // Flush and close run even if a write fails; their own errors are only logged, while a
            // write error still propagates.
            try {
                outputStream.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The lists are replaced before saving, so if save throws, memory holds the new events while
     * the file keeps the old ones.
     */
    public final void replaceEvents(Context context, ArrayList newEvents) throws IOException {
        ArrayList titles = new ArrayList();
        Iterator it = newEvents.iterator();
        while (it.hasNext()) {
            titles.add(((PairList) it.next()).getName());
        }
        eventTitles = titles;
        events = newEvents;
        save(context);
    }
}
