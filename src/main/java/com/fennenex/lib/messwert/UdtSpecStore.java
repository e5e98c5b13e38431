/*
 * Holds a list of Element specs ordered by ascending getLevel, with one entry per level, loaded
 * from file the first time the singleton is requested and written back only when save is called.
 * addSpec keeps that order and uniqueness; clear empties the list in memory only. The file holds a
 * 4-byte little-endian format number, a 4-byte count and then the Element records, in internal app
 * storage or the external files folder as SettingsStore selects.
 */
package com.fennenex.lib.messwert;

import android.content.Context;
import android.os.Environment;

import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.model.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

public final class UdtSpecStore {
	
	private static UdtSpecStore instance;
	
	private Vector specs = null;

	private static int version = 1;
	private static String fileName = "UdtSpecDB.txt";
	
	
	private UdtSpecStore(Context context) {
		specs = new Vector();
		// Any load failure, including a missing file, is swallowed silently, and the store starts
		// with whatever specs were read before the failure.
		try {
			load(context);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Lazily creates the single instance; later contexts are ignored.
	 */
	public static UdtSpecStore getInstance(Context context) {
		if (instance == null) {
			instance = new UdtSpecStore(context);
		}
		return instance;
	}
	
	private void load(Context context) throws IOException {
		InputStream ins = null;
		if (SettingsStore.getInstance(context).isSaveDataOnSdCard() == true) {
			String storage_state = Environment.getExternalStorageState();
			if (storage_state.toLowerCase().equals(Environment.MEDIA_MOUNTED.toLowerCase()) == false) {
				throw new IOException("SD-Card not mounted!");
			}
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fennenex.app/files");
			boolean ready = true;
			if (dir.exists() == false) ready = dir.mkdirs();
			if (ready == false) {
				throw new IOException("SD-Card not ready!");
			}
			File file = new File(dir.getAbsolutePath(), fileName);
			ins = new FileInputStream(file);
		}
		else {
			ins = context.openFileInput(fileName);
		}
		// n1 is the stored format number handed to Element.read, and n2 is the number of specs
		// that follow.
		int n1, n2 = 0;
		n1 = ins.read() & 0xff;
		n1 |= (ins.read() & 0xff) << 8;
		n1 |= (ins.read() & 0xff) << 16;
		n1 |= (ins.read() & 0xff) << 24;
		n2 = ins.read() & 0xff;
		n2 |= (ins.read() & 0xff) << 8;
		n2 |= (ins.read() & 0xff) << 16;
		n2 |= (ins.read() & 0xff) << 24;
		// Records are appended in file order without addSpec's checks, so the level order relies
		// on save having written the list in sorted order.
		for (int i = 0; i < n2; i++) {
			specs.add(Element.read(ins, n1));
		}
		ins.close();
	}
	
	/**
	 * Linear search matching id against each spec's getLevel; returns the first match, or null
	 * when none matches.
	 */
	public final Element getSpecById(int id) {
		Element ret = null;
		for (Iterator i = specs.iterator(); i.hasNext();) {
			Element spec = (Element)i.next();
			if (spec.getLevel() == id) {
				ret = spec;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Same lookup as getSpecById.
	 */
	public final Element getSpec(int id) {
		return getSpecById(id);
	}

	/**
	 * Empties only the in-memory list; the file changes on the next save.
	 */
	public final void clear() {
		specs.removeAllElements();
	}
	
	/**
	 * Skips a spec that is already contained or whose level is taken, otherwise inserts it before
	 * the first higher level. Example: levels 1,3,7 and a new level 5 give index 2 and 1,3,5,7; a
	 * new level 3 returns at the second element with no change.
	 */
	public final void addSpec(Element spec) {
		if (specs.contains(spec) == false) {
			int index = specs.size();
			for (int i = 0; i < specs.size(); i++) {
				Element elem = (Element)specs.elementAt(i);
				if (elem.getLevel() > spec.getLevel()) {
					index = i;
					break;
				}
				else if (elem.getLevel() == spec.getLevel()) {
					return;
				}
			}
			specs.insertElementAt(spec, index);
		}
	}
	
	/**
	 * Returns the store's own Vector, so a caller's changes bypass addSpec's ordering and are
	 * exactly what save writes.
	 */
	public final Vector getSpecs() {
		return specs;
	}
	
	public final void save(Context context) throws IOException {
		OutputStream outs = null;
		if (SettingsStore.getInstance(context).isSaveDataOnSdCard() == true) {
			String storage_state = Environment.getExternalStorageState();
			if (storage_state.toLowerCase().equals(Environment.MEDIA_MOUNTED.toLowerCase()) == false) {
				throw new IOException("SD-Card not mounted!");
			}
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fennenex.app/files");
			boolean ready = true;
			if (dir.exists() == false) ready = dir.mkdirs();
			if (ready == false) {
				throw new IOException("SD-Card not ready!");
			}
			File file = new File(dir.getAbsolutePath(), fileName);
			outs = new FileOutputStream(file);
		}
		else {
			outs = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		}
		try {
			// The same local first carries the format number and then the spec count, each written
			// lowest byte first.
			int length = version;
			outs.write(length);
			outs.write(length >> 8);
			outs.write(length >> 16);
			outs.write(length >> 24);
			length = specs.size();
			outs.write(length);
			outs.write(length >> 8);
			outs.write(length >> 16);
			outs.write(length >> 24);
			for (Iterator i = specs.iterator(); i.hasNext();) {
				Element spec = (Element)i.next();
				Element.write(outs, spec);
			}
		}
		finally {
			try {
				outs.flush();
			}
			catch (Exception e) {e.printStackTrace();}
			try {
				outs.close();
			}
			catch (Exception e) {e.printStackTrace();}
		}
	}
	
}
