/*
 * Keeps named usage counters in groups keyed by an integer group id, loads them once when the
 * singleton is first requested and rewrites the whole file after each change. Each group is a
 * Vector of NamedCounter in the order insertSorted builds: up to five leading entries by count,
 * then entries by name. addRecord, reposition, renameRecord and removeRecord all edit the
 * in-memory map and then call save, swallowing its errors, so a failed write leaves memory and
 * file out of step until a later save succeeds. load and save share one little-endian layout and
 * choose internal app storage or the external files folder from SettingsStore.
 */
package com.fennenex.lib.messwert;

import android.content.Context;
import android.os.Environment;

import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.model.NamedCounter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MeasurementRecordStore {
	
	private static MeasurementRecordStore instance;
	
	/**
	 * Maps an autoboxed group id to that group's Vector of NamedCounter; removeRecord drops a key
	 * whose Vector becomes empty, so save writes no empty groups.
	 */
	private Hashtable groups;
	
	/**
	 * Format number that save writes at the head of the file; load reads the file's own number
	 * into a local that shadows this field and passes that local to NamedCounter.read.
	 */
	private static int version = 1;
	private static String fileName = "MesswertRecordsDB.txt";
	
	
	private MeasurementRecordStore(Context context) {
		groups = new Hashtable();
		// A missing or unreadable file only prints the stack trace, leaving groups empty or
		// holding whatever groups load had already put before it failed.
		try {
			load(context);
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Lazily creates the single store; the context matters only on the first call, and later
	 * contexts are ignored.
	 */
	public static MeasurementRecordStore getInstance(Context context) {
		if (instance == null)
			instance = new MeasurementRecordStore(context);
		return instance;
	}
	
	// The first five entries are ordered by use count, the rest alphabetically.
	private static void insertSorted(Vector elements, NamedCounter element) {
		boolean done = false;
		// The first five slots are ordered by count: the new element goes before the first of them
		// whose count is not greater than its own, so ties land in front. Example: counts
		// 9,7,4,2,1 and a new count 4 give 9,7,4(new),4,2,1.
		for (int i = 0; i < 5; i++) {
			if (i >= elements.size()) break;
			if (element.getCount() >= ((NamedCounter)elements.elementAt(i)).getCount()) {
				elements.insertElementAt(element, i);
				done = true;
				break;
			}
		}
		// Otherwise the search starts at index 5 for the first name that sorts after the new one,
		// ignoring case, and inserts there; with five or fewer entries it appends, so counts 3,2
		// and a new count 1 give 3,2,1.
		if (!done) {
			for (int i = 5; i < elements.size(); i++) {
				if (element.getName().compareToIgnoreCase(((NamedCounter)elements.elementAt(i)).getName().toLowerCase()) < 0) {
					elements.insertElementAt(element, i);
					done = true;
					break;
				}
			}
			if (!done)
				elements.add(element);
		}
	}
	
	/**
	 * Reads the layout save writes: a 4-byte little-endian format number, a 4-byte group count,
	 * then for each group a 4-byte record count followed by that many NamedCounter records.
	 */
	private void load(Context context) throws IOException {
		InputStream ins = null;
		if (SettingsStore.getInstance(context).isSaveDataOnSdCard() == true) {
			String storage_state = Environment.getExternalStorageState();
			if (storage_state.toLowerCase().equals(Environment.MEDIA_MOUNTED.toLowerCase()) == false) {
				throw new IOException("SD-Card not mounted!");
			}
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fennenex.app/files");
			boolean ready = true;
			// Same folder and file name as save, so each storage setting reads back what it wrote;
			// a failed mkdirs aborts with an IOException.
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
		int version = 0;
		// Each int is built from four bytes, lowest first; the bytes 01 00 00 00 give 1.
		version = ins.read() & 0xff;
		version |= (ins.read() & 0xff) << 8;
		version |= (ins.read() & 0xff) << 16;
		version |= (ins.read() & 0xff) << 24;

		int n1 = 0;
		n1 = ins.read() & 0xff;
		n1 |= (ins.read() & 0xff) << 8;
		n1 |= (ins.read() & 0xff) << 16;
		n1 |= (ins.read() & 0xff) << 24;
		
		for (int i = 0; i < n1; i++) {
			int n2 = 0;
			n2 = ins.read() & 0xff;
			n2 |= (ins.read() & 0xff) << 8;
			n2 |= (ins.read() & 0xff) << 16;
			n2 |= (ins.read() & 0xff) << 24;
			Vector group = new Vector();
			for (int j = 0; j < n2; j++)
				group.add(NamedCounter.read(ins, version));
			// The map key comes from the first record's id, which addRecord sets to the group id,
			// so the key survives a round trip without being stored separately.
			groups.put(((NamedCounter)group.firstElement()).getId(), group);
		}
		ins.close();
	}
	
	/**
	 * Returns the stored Vector itself, not a copy, or null for an unknown group id.
	 */
	public final Vector getRecords(int groupId) {
		return (Vector)groups.get(groupId);
	}
	
	/**
	 * Counts one more use of the entry at index and moves it to its new sorted place, then saves;
	 * an index at or beyond the group size is ignored, and save errors are dropped.
	 */
	public final void reposition(int groupId, int index, Context context) {
		Vector group = getRecords(groupId);
		if (index < group.size()) {
			// Removing the element before re-inserting it lets insertSorted compare it against the
			// other entries without meeting the element itself.
			NamedCounter element = (NamedCounter)group.remove(index);
			element.increment();
			insertSorted(group, element);
			try {save(context);}
			catch (Exception e) {}
		}
	}
	
	/**
	 * Renaming goes through reposition, so the entry's count also rises by one and the entry is
	 * re-sorted under its new name.
	 */
	public final void renameRecord(int groupId, String text, int index, Context context) {
		Vector group = getRecords(groupId);
		((NamedCounter)group.elementAt(index)).setName(text);
		reposition(groupId, index, context);
	}
	
	/**
	 * Text that is empty or only whitespace is ignored. A name already in the group, compared
	 * without case, counts as a use of that entry through reposition rather than being added
	 * twice; otherwise a new counter carrying the group id is sorted in, or becomes the only
	 * member of a new group.
	 */
	public final void addRecord(int groupId, String text, Context context) {
		
		if (text.trim().length() == 0) return;
		Vector group = getRecords(groupId);
		if (group != null) {
			int index = 0;
			boolean exists = false;
			String lowerText = text.toLowerCase();
			for (int i = 0; i < group.size(); i++) {
				if (((NamedCounter)group.elementAt(i)).getName().toLowerCase().equals(lowerText)) {
					index = i;
					exists = true;
					break;
				}
			}
			if (exists == true) {reposition(groupId, index, context); return;}
			NamedCounter element = new NamedCounter();
			element.setName(text);
			element.setId(groupId);
			insertSorted(group, element);
			try {save(context);}
			catch (Exception e) {}
		}
		else {
			group = new Vector();
			NamedCounter element = new NamedCounter();
			element.setName(text);
			element.setId(groupId);
			group.add(element);
			groups.put(groupId, group);
			try {save(context);}
			catch (Exception e) {}
		}
	}
	
	/**
	 * Removes only the first entry whose name matches ignoring case, drops the group from the map
	 * once it is empty, and saves even when nothing matched.
	 */
	public final void removeRecord(String text, int groupId, Context context) {
		Vector group = getRecords(groupId);
		Enumeration e = group.elements();
		NamedCounter element = null;
		text = text.toLowerCase();
		while (e.hasMoreElements()) {
			element = (NamedCounter)e.nextElement();
			if (element.getName().toLowerCase().equals(text)) {
				group.remove(element);
				break;
			}
		}
		if (group.size() == 0) groups.remove(groupId);
		try {save(context);}
		catch (Exception ex) {}
	}
	
	/**
	 * Opening the output replaces the previous file contents; groups are written in Hashtable
	 * enumeration order, which load does not depend on because each group's key comes from its
	 * records.
	 */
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
			// OutputStream.write keeps only the low eight bits, so these shifts emit the int
			// lowest byte first, matching load.
			outs.write(version);
			outs.write(version >> 8);
			outs.write(version >> 16);
			outs.write(version >> 24);
			
			int n1 = groups.size();
			outs.write(n1);
			outs.write(n1 >> 8);
			outs.write(n1 >> 16);
			outs.write(n1 >> 24);
			
			Enumeration e = groups.elements();
			while (e.hasMoreElements()) {
				Vector group = (Vector)e.nextElement();
				int n2 = group.size();
				outs.write(n2);
				outs.write(n2 >> 8);
				outs.write(n2 >> 16);
				outs.write(n2 >> 24);
				for (int i = 0; i < n2; i++) {
					NamedCounter element = (NamedCounter)group.elementAt(i);
					NamedCounter.write(outs, element);
				}
			}
		}
		finally {
			// Flush and close run even when a write fails; their own errors are only printed,
			// while a write error still propagates to the caller.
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
