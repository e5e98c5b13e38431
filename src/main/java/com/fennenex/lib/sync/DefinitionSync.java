/*
 * Downloads layout definitions as one remote request. buildUrl and buildBody produce an encrypted
 * query and an encrypted login form. parseResponse decrypts the reply, turns each pipe-separated
 * line into an Element, and replaces the contents of UdtSpecStore with them. After a successful
 * save it sets several DisplaySettings flags and drops visible ids that no longer match any
 * definition's level. parseResponse returns null on success and an exception message when decoding
 * or saving fails.
 */
package com.fennenex.lib.sync;

import android.content.Context;

import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.exceptions.DataException;
import com.fennenex.lib.layout.DecodedBuffer;
import com.fennenex.lib.messwert.UdtSpecStore;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.net.http.RemoteRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Holds the already coded password that SyncRunner passes in; SyncRunner makes a new instance on
 * each sync.
 */
public final class DefinitionSync implements RemoteRequest {

	public DefinitionSync(String password) {
		this.password = password;
	}

	/**
	 * Decrypts with FormatUtils and reads the first length bytes of the buffer as UTF-8. Any
	 * failure, including a decryption or charset error, is rewrapped as a DataException that
	 * carries only the message.
	 */
	private static String decodeBody(String body) throws DataException {
		// decode the response
		try {
			DecodedBuffer buf = FormatUtils.decryptData(body);
			return new String(buf.data, 0, buf.length, "UTF-8");
		} catch (Exception e) {
			throw new DataException(e.getMessage());
		}
	}

	@Override
	public final String buildUrl() throws DataException {
		// The fixed query parameters are encrypted as one string and appended as the edata value;
		// the settings request differs only by sending id=13 instead of id=3.
		return SettingsStore.getInstance(ContextHolder.getAnyContext()).getSyncServerUrl() + "?edata="
				+ FormatUtils.encryptQuery("platform=android&zc=UTF-8&version=1.0.37&id=3");
	}

	@Override
	public final String parseResponse(String body, Context context) {
		String data;
		try {
			// A decryption failure is returned as its message rather than thrown, so the caller
			// gets a non-null result.
			data = DefinitionSync.decodeBody(body);
		} catch (Exception e) {
			return e.getLocalizedMessage();
		}
		Vector<Element> newDefs = new Vector<Element>();
		// The value -1 means no limit: counter starts at 0 and only rises, so it can never equal
		// -1, and every definition line is read until a NumDefs line sets a real limit.
		int numDefs = -1;
		String[] lines = data.split("\n");

		int counter = 0;
		for (String val : lines) {
			// The limit applies only to definitions that come after the NumDefs line; with
			// NumDefs=2 read first, the third definition line ends the loop.
			if (counter == numDefs)
				break;
			val = val.trim();

			// a definition line contains at least minLength pipes
			if (FormatUtils.countPipes(val) >= DefinitionSync.minLength) {
				counter++;
				// Everything up to the first '=' is a key and is dropped; with no '=' at all,
				// indexOf gives -1, so the whole line is kept.
				val = val.substring(val.indexOf("=") + 1);
				// Field layout is 0 level, 1 title, 2 subtitle, 3 index, 4 count, 5 choices, 6
				// left, 7 top, 8 order, 9 right, 10 bottom, then an optional note. A non-numeric
				// field throws out of parseResponse here, before the store is cleared, so the
				// previous definitions stay in place.
				String[] valParts = val.split("\\|");
				Element element = new Element();
				element.setLevel(Integer.parseInt(valParts[0]));
				element.setTitle(valParts[1]);
				element.setSubtitle(valParts[2]);
				element.setIndex(Integer.parseInt(valParts[3]));
				element.setCount(Integer.parseInt(valParts[4]));
				// Field 5 is read only for this index; for every other mode it is ignored.
				if (element.getIndex() == Element.MODE_2) {
					// this mode has several selectable items, separated by <br>
					String[] valChoices = valParts[5].split("<br>");
					for (int k = 0; k < valChoices.length; k++)
						element.addItem(valChoices[k]);
				}
				// Decimal commas become points before parsing, so "12,5" gives 12.5f.
				element.setLeft(Float.parseFloat(valParts[6].replaceAll(",", ".")));
				element.setTop(Float.parseFloat(valParts[7].replaceAll(",", ".")));
				element.setOrder(Integer.parseInt(valParts[8]));
				element.setRight(Float.parseFloat(valParts[9].replaceAll(",", ".")));
				element.setBottom(Float.parseFloat(valParts[10].replaceAll(",", ".")));
				// part 11 is the caption text
				if (valParts.length > 11)
					element.setCaption(valParts[11]);
				if (valParts.length > 12)
					element.setNote(valParts[12]);
				newDefs.add(element);
			} else if (val.startsWith("NumDefs")) {
				// NumDefs gives the number of definitions to read
				val = val.trim();
				// substring(8) skips the seven letters of NumDefs plus one separator character, so
				// "NumDefs=4" yields 4.
				numDefs = Integer.parseInt(val.substring(8, val.length()));
			}
		}

		// clear all existing elements
		UdtSpecStore.getInstance(context).clear();

		// add all new definitions
		Iterator<Element> it = newDefs.iterator();
		// Specs are added in the order their lines arrived.
		while (it.hasNext()) {
			UdtSpecStore.getInstance(context).addSpec(it.next());
		}

		// save all definitions
		try {
			// The in-memory store is already replaced at this point; if saving throws, the message
			// is returned and the settings and id cleanup below are skipped.
			UdtSpecStore.getInstance(context).save(context);
		} catch (Exception ex) {
			return ex.getMessage();
		}

		// define some settings
		DisplaySettings.getInstance().enableSync();
		DisplaySettings.getInstance().setShowTips(true);
		DisplaySettings.getInstance().setConfirmDelete(true);
		DisplaySettings.getInstance().setAutoSave(true);

		// remove all visible ids, which are no longer used
		Vector<Integer> ids = SettingsStore.getInstance(context).getVisibleIds();
		// A stored visible id is kept only if some new definition has that value as its level;
		// stored ids 3 and 7 with new levels 3 and 5 leave only 3.
		for (int i = 0; i < ids.size(); i++) {
			int currentId = ids.elementAt(i);
			boolean found = false;
			for (int k = 0; k < newDefs.size(); k++) {
				if (newDefs.elementAt(k).getLevel() == currentId) {
					found = true;
					break;
				}
			}
			if (!found) {
				SettingsStore.getInstance(context).removeVisibleId(currentId);
			}
		}
		// null tells the caller the response was applied.
		return null;
	}

	@Override
	public final HttpEntity buildBody(Calendar startDate, Calendar endDate, Context context)
			throws UnsupportedEncodingException {
		String postData;

		// authentication
		postData = "email=" + FormatUtils.encryptForUrl(SettingsStore.getInstance(context).getOnlineUserName());
		// This is the coded password handed over by SyncRunner, not the plain one.
		postData += "&password=" + FormatUtils.encryptForUrl(this.password);
		postData += "&mylife=" + FormatUtils.encryptForUrl("SE");

		// generate data for request
		byte[] temp = postData.getBytes();

		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);

		// The whole form string, turned into bytes with the platform default charset, is sent as
		// one encrypted edata field.
		postValues.add(FormatUtils.encryptParam(temp, "edata"));
		return new UrlEncodedFormEntity(postValues);
	}

	@Override
	public final boolean isErrorResponse(String response) {
		if (response.startsWith("Error") || response.startsWith("Fehler")) {
			return false;
		}
		return true;
	}

	/**
	 * Set once by the constructor and reused by every buildBody call.
	 */
	private String password;

	/**
	 * Minimum pipe count for a line to be parsed as a definition; 12 pipes leave room for fields 0
	 * to 12.
	 */
	private static int minLength = 12;
}
