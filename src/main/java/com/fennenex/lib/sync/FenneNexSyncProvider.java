/*
 * Exchanges diary data with a sync server as a RemoteRequest. buildUrl and buildBody produce an
 * encrypted request whose body carries the local records and reminders for a date range as one
 * text line each. parseResponse decrypts the reply, cuts it into fixed-width lines and groups them
 * into RecordTable and Bundle2 lists. Each group goes to a FenneNexImportedData file named by the
 * first six characters of the line key, and deleteImportedFiles then merges all such files into
 * storage. readImportedData and writeImportedData share one little-endian binary layout and one
 * choice of storage directory.
 */
package com.fennenex.lib.sync;

import android.content.Context;
import android.os.Environment;

import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.exceptions.DataException;
import com.fennenex.lib.layout.DecodedBuffer;
import com.fennenex.lib.messwert.DiaryReader;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.messwert.UdtSpecStore;
import com.fennenex.lib.model.Bundle2;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.net.http.RemoteRequest;
import com.fennenex.lib.time.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public final class FenneNexSyncProvider implements RemoteRequest
{
  /**
   * Kept for buildBody, which encrypts it into the request.
   */
  private String password;

  public FenneNexSyncProvider(String password)
  {
    this.password = password;
  }

  /**
   * Left-pads with zeros to four characters: 7 gives "0007", 42 gives "0042", and 1234 stays as it
   * is. Values of 10000 or more come out longer, and a negative value such as -5 gives "000-5"
   * because it passes the first test.
   */
  private static String padNumber(int value)
  {
    if (value < 10) {
      return "000" + value;
    }
    if (value < 100) {
      return "00" + value;
    }
    if (value < 1000) {
      return "0" + value;
    }
    return String.valueOf(value);
  }

  /**
   * Builds one export line from the table text, record key, "1" for a reminder or "0" for a table
   * record, code, four-character version, three-digit type, tag and value, ended by CRLF. The
   * fields follow the order in which parseResponse slices a line, provided the table and key texts
   * are 8 and 22 characters long.
   */
  private static String formatRecord(Record record, String prevTable, String prevVersion, boolean zeroTag)
  {
    String result = prevTable + record.getKey();
    if (zeroTag) {
      result = result + "1";
    }
    else {
      result = result + "0";
    }
    // A record with flag 0 gets "0000" in the four-character slot in place of the cached version
    // text.
    if (record.getFlag() == 0) {
      result = result + record.getCode() + "0000";
    }
    else {
      result = result + record.getCode() + prevVersion;
    }
    // Pads the type to three digits: 7 gives "007", 42 gives "042", and 123 is unchanged. A type
    // above 999 takes more than three characters and shifts the tag.
    if (record.getType() < 10) {
      result = result + "00" + record.getType();
    }
    else if (record.getType() < 100) {
      result = result + "0" + record.getType();
    }
    else {
      result = result + record.getType();
    }
    result = result + record.getTag();

    // Line breaks inside the value become "||", so each record stays on a single line; the pattern
    // has no special regex characters and matches literally.
    String val = record.getValue().replaceAll("\r\n", "||");
    return result + val + "\r\n";
  }

  /**
   * Merges every FenneNexImportedData file in the data directory into storage and then deletes it.
   * The storage root is chosen the same way as in readImportedData and writeImportedData; all
   * three must agree.
   */
  private static void deleteImportedFiles(Context context) throws IOException {
    // The root is the external app files directory when the setting asks for the SD card. That
    // path fails with an IOException if the media is not mounted or the directory cannot be
    // created. Otherwise the root is the internal files directory.
    File appDir = null;
    if (SettingsStore.getInstance(context).isSaveDataOnSdCard())
    {
      if (!Environment.getExternalStorageState().toLowerCase().equals(Environment.MEDIA_MOUNTED.toLowerCase())) {
        throw new IOException("SD-Card not ready!");
      }
      appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
        + "/Android/data/com.fennenex.app/files");
      if (!appDir.exists()) {
        boolean result = appDir.mkdirs();
        if (!result) {
          throw new IOException("SD-Card permission denied!");
        }
      }
    } else {
      appDir = context.getFilesDir();
    }

    // Both lists are reused for every file and emptied after each merge, so one file's entries
    // never reach the next.
    Vector table = new Vector();
    Vector reminder = new Vector();

    // These are not reset per file: a file holding neither tables nor reminders reuses the
    // previous file's range, or 0 and 0 for the first file.
    int firstTime = 0;
    int lastTime = 0;
    MonthMesswertHandler filledHandler = null;
    String fileName;
    for (File f : appDir.listFiles()) {
      int index = f.getName().indexOf("FenneNexImportedData");
      if (index >= 0)
      {
        // Takes the six characters after "FenneNexImportedData-" (20 characters plus the dash),
        // which is the key parseResponse used in the file name.
        fileName = f.getName().substring(index + 20 + 1, index + 20 + 7);
        filledHandler = MonthMesswertHandler.newInstance();
        // Passes only the six-character key; readImportedData adds the prefix and the ".txt"
        // suffix again to rebuild the same name.
        readImportedData(fileName, table, reminder, context);
        if (table.size() > 0) {
          // The range runs from the first to the last table count, in the order parseResponse
          // wrote them. Reminder flags are used only when the file holds no tables.
          firstTime = ((RecordTable)table.firstElement()).getCount();
          lastTime = ((RecordTable)table.lastElement()).getCount();
        }
        else if (reminder.size() > 0) {
          firstTime = ((Bundle2)reminder.firstElement()).getFlags();
          lastTime = ((Bundle2)reminder.lastElement()).getFlags();
        }
        filledHandler.selectDay(firstTime, context);
        filledHandler.replaceRange(firstTime, lastTime, table, reminder);
        filledHandler.save(context);
        table.removeAllElements();
        reminder.removeAllElements();
        // A file is deleted only after its save returned. If any step above throws, the loop
        // stops, and this file and the remaining ones stay for a later run.
        f.delete();
      }
    }
  }

  /**
   * Reads a 4-byte version, then a 4-byte table count followed by that many tables, then a 4-byte
   * reminder count followed by that many bundles. Each int is little-endian.
   */
  private static void readImportedData(String fileName, Vector data, Vector reminderData, Context context)
    throws IOException
  {
    fileName = "FenneNexImportedData-" + fileName + ".txt";
    InputStream inputStream = null;
    if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
      if (!Environment.getExternalStorageState().toLowerCase().equals(Environment.MEDIA_MOUNTED.toLowerCase())) {
        throw new IOException("SD-Card not ready!");
      }
      File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
        + "/Android/data/com.fennenex.app/files");
      if (!appDir.exists()) {
        boolean result = appDir.mkdirs();
        if (!result) {
          throw new IOException("SD-Card permission denied!");
        }
      }

      inputStream = new FileInputStream(new File(appDir.getAbsolutePath(), fileName));
    }
    else {
      inputStream = context.openFileInput(fileName);
    }
    try {
      byte signatur1 = (byte)inputStream.read();
      byte signatur2 = (byte)inputStream.read();
      byte signatur3 = (byte)inputStream.read();
      byte signatur4 = (byte)inputStream.read();
      // Masking with 255 undoes the sign extension from the byte cast, so bytes 0x02 0x00 0x00
      // 0x00 give 2. At end of stream each read returns -1, so a count built from four such bytes
      // is -1 and its loop does not run.
      int version = signatur1 & 255 | (signatur2 & 255) << 8 | (signatur3 & 255) << 16 | (signatur4 & 255) << 24;
      signatur1 = (byte)inputStream.read();
      signatur2 = (byte)inputStream.read();
      signatur3 = (byte)inputStream.read();
      signatur4 = (byte)inputStream.read();
      int tableSize = signatur1 & 255 | (signatur2 & 255) << 8 | (signatur3 & 255) << 16 | (signatur4 & 255) << 24;
      for (int i = 0; i < tableSize; i++) {
        // The version read from the header is handed to each RecordTable.read and Bundle2.read, so
        // older layouts can still be read.
        data.add(RecordTable.read(inputStream, version));

      }

      signatur1 = (byte)inputStream.read();
      signatur2 = (byte)inputStream.read();
      signatur3 = (byte)inputStream.read();
      signatur4 = (byte)inputStream.read();
      tableSize = signatur1 & 255 | (signatur2 & 255) << 8 | (signatur3 & 255) << 16 | (signatur4 & 255) << 24;
      for (int i = 0; i < tableSize; i++)
        reminderData.add(Bundle2.read(inputStream, version));
    }
    finally
    {
      // A failure on close is only printed, so it does not replace an exception already thrown by
      // the reading above.
      try {
        inputStream.close();
      }
      catch (Exception ex1) {
        ex1.printStackTrace();
      }
    }
  }

  /**
   * Writes the layout that readImportedData reads, always with version 2.
   */
  private static void writeImportedData(Vector data, Vector reminderData, String fileName, Context context) throws IOException
  {
    fileName = "FenneNexImportedData-" + fileName + ".txt";
    OutputStream outputStream = null;
    if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
      if (!Environment.getExternalStorageState().toLowerCase().equals(Environment.MEDIA_MOUNTED.toLowerCase())) {
        throw new IOException("SD-Card not ready!");
      }
      File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
        + "/Android/data/com.fennenex.app/files");
      if (!appDir.exists()) {
        boolean result = appDir.mkdirs();
        if (!result) {
          throw new IOException("SD-Card permission denied!");
        }

      }

      // An existing file is deleted first; if the delete fails, the write is refused with an
      // IOException.
      File file = new File(appDir.getAbsolutePath(), fileName);
      if (file.exists()) {
        boolean result = file.delete();
        if (!result) {
          throw new IOException("SD-Card permission denied!");
        }
      }
      outputStream = new FileOutputStream(new File(file.getAbsolutePath()));
    }
    else {
      context.deleteFile(fileName);
      // Mode 0 is Context.MODE_PRIVATE, and the earlier deleteFile means the file is always
      // rewritten from empty.
      outputStream = context.openFileOutput(fileName, 0);
    }
    try {
      int version = 2;
      // write(int) keeps only the low 8 bits, so each group of four calls emits one int
      // little-endian; for example, 300 gives 0x2C, 0x01, 0x00, 0x00.
      outputStream.write(version);
      outputStream.write(version >> 8);
      outputStream.write(version >> 16);
      outputStream.write(version >> 24);

      int tableSize = data.size();
      outputStream.write(tableSize);
      outputStream.write(tableSize >> 8);
      outputStream.write(tableSize >> 16);
      outputStream.write(tableSize >> 24);
      for (int i = 0; i < tableSize; i++) {
        RecordTable.write(outputStream, (RecordTable)data.elementAt(i));
      }
      tableSize = reminderData.size();
      outputStream.write(tableSize);
      outputStream.write(tableSize >> 8);
      outputStream.write(tableSize >> 16);
      outputStream.write(tableSize >> 24);
      for (int i = 0; i < tableSize; i++)
        Bundle2.write(outputStream, (Bundle2)reminderData.elementAt(i));
    }
    finally
    {
      // Flush and close each have their own try, so close still runs when flush fails.
      try {
        outputStream.flush();
      }
      catch (Exception ex1) {
        ex1.printStackTrace();
      }
      try {
        outputStream.close();
      }
      catch (Exception ex2) {
        ex2.printStackTrace();
      }
    }
  }

  /**
   * Walks the reader day by day and turns every table record, then every reminder, into a line.
   * Element 0 of the result holds the lines. Element 1 holds the values of type-11 records, each
   * followed by ";". Both are empty when nothing was read.
   */
  private static String[] buildExportStrings(DiaryReader reader) {
    String prevTable = null;
    String prevVersion = null;
    String result = "";
    String notes = "";
    int prevTabCount = -1;
    int prevTabLimit = -1;
    // These start at -1 so the first reminder always builds its own prefix and version.
    int prevRemindCount = -1;
    int prevRemindSize = -1;
    while (reader.nextDay()) {
      int tabSize = reader.remaining();
      for (int i = 0; i < tabSize; i++) {
        RecordTable table = reader.getEntry(i);

        int tabCount = table.getCount();
        // The table text and version text are rebuilt only when the count or limit differs from
        // the previous table, so consecutive tables reuse them; for example, a limit of 45 becomes
        // "0045" once.
        if (tabCount != prevTabCount) {
          prevTabCount = tabCount;
          prevTable = String.valueOf(tabCount);
        }
        int tabLimit = table.getLimit();
        if (tabLimit != prevTabLimit) {
          prevTabLimit = tabLimit;
          prevVersion = padNumber(tabLimit);
        }

        Enumeration elemEnum = RecordTable.elements(table);
        while (elemEnum.hasMoreElements()) {
          Record rec = (Record)elemEnum.nextElement();
          result = result + formatRecord(rec, prevTable, prevVersion, false);
          if (rec.getType() == 11)
          {
        	  notes = notes + rec.getValue() + ";";
          }
        }
      }

    }

    Vector remindTable = reader.getReminders();
    for (int i = 0; i < remindTable.size(); i++) {
      Bundle2 bundle = (Bundle2)remindTable.elementAt(i);
      int remindCount = bundle.getFlags();
      if (remindCount != prevRemindCount) {
        prevRemindCount = remindCount;
        prevTable = String.valueOf(remindCount);
      }
      int remindSize = bundle.getSize();
      if (remindSize != prevRemindSize) {
        prevRemindSize = remindSize;
        prevVersion = padNumber(remindSize);
      }
      // zeroTag true puts "1" into the one-character slot, which parseResponse reads back as a
      // reminder.
      result = result + formatRecord(bundle.getRecord(), prevTable, prevVersion, true);
    }

    return new String[] {result, notes};
  }

  /**
   * Only the first length bytes of the decrypted buffer are decoded as UTF-8, and any failure
   * becomes a DataException carrying the original message.
   */
  private static String decodePayload(String edata) throws DataException {
    try {
      DecodedBuffer decodedContent = FormatUtils.decryptData(edata);
      return new String(decodedContent.data, 0, decodedContent.length, "UTF-8");
    } catch (Exception e) {
      throw new DataException(e.getMessage()); }
  }

  @Override
  public String buildUrl()
    throws DataException
  {
    // Only settings are read here, so any context serves. The fixed query is encrypted into a
    // single edata parameter.
    return SettingsStore.getInstance(ContextHolder.getAnyContext()).getSyncServerUrl() + "?edata="
      + FormatUtils.encryptQuery("platform=android&zc=UTF-8&version=1.0.37&id=10&DS=005");
  }

  /**
   * Returns null on success, or the message or text of whatever stopped the import.
   */
  @Override
  public String parseResponse(String content, Context context)
  {
    try
    {
      content = decodePayload(content);

      // Drops the first 40 and last 7 characters of the decoded text. A text shorter than 47
      // characters makes substring throw, and the catch at the end returns that as the error.
      content = content.substring(40, content.length() - 7);

      if (content.length() != 0) {
        // Every line must have at least 53 characters. A shorter line throws and stops the import,
        // but groups already written stay on disk.
        String[] records = content.split("\r\n");

        String lastVersion = "";
        int lastLimit = 0;
        // time as sent and time after optional rounding, kept across lines
        int rawLimit = 0;
        int limit = 0;
        RecordTable lastTable = null;
        Vector data = new Vector();
        Vector reminderData = new Vector();

        for (int i = 0; i < records.length; i++) {
          String value = records[i];
          Record record = Record.create();

          // Slices each line into an 8-digit key parsed as the count and a 22-character record
          // key. Then come a 1-character kind ("1" means reminder), a 12-character code and a
          // 4-digit time. The line ends with a 3-digit record type, a 3-character tag and the
          // value as the rest.
          String key = value.substring(0, 8);
          String countStr = value.substring(8, 30);
          String typeStr = value.substring(30, 31);
          String codeStr = value.substring(31, 43);
          String limitStr = value.substring(43, 47);
          String versionStr = value.substring(47, 50);
          String tagStr = value.substring(50, 53);
          value = value.substring(53);

          // Skipped on the first line because lastVersion is still empty.
          if (lastVersion.length() > 0) {
            String fileName = "";
            boolean saveData = false;

            if (!key.equals(lastVersion))
            {
              // A file is flushed only when the first six characters of the key change. For
              // example, keys 12345601, 12345602 and 12345701 put the first two lines in one
              // group, and the third line writes file "123456".
              if (!key.substring(0, 6).equals(lastVersion.substring(0, 6)))
              {
                fileName = lastVersion.substring(0, 6);
                saveData = true;
              }

            }

            if (saveData) {
              writeImportedData(data, reminderData, fileName, context);

              data.removeAllElements();
              reminderData.removeAllElements();

              // Clearing lastTable forces the next table record to open a new table.
              lastTable = null;
              saveData = false;
            }
          }

          int count = 0;
          int version = 0;

          count = Integer.parseInt(key);
          version = Integer.parseInt(versionStr);
          record.setKey(countStr);
          record.setCode(codeStr);
          record.setType(version);
          record.setTag(tagStr);
          // Record types above 10 are looked up in UdtSpecStore. For a MODE_3 spec, "yes", "wahr",
          // "true", "ja", "1" or "-1" in any case becomes TRUE_TEXT, and anything else becomes
          // FALSE_TEXT.
          if (version > 10) {
            Element spec = UdtSpecStore.getInstance(context).getSpecById(version);

            if ((spec != null) && (spec.getIndex() == Element.MODE_3)) {
              String temp = value.toUpperCase();
              if ((temp.equals("YES")) || (temp.equals("WAHR")) || (temp.equals("TRUE")) || (temp.equals("JA")) || (temp.equals("1")) || (temp.equals("-1"))) {
                record.setValue(Element.TRUE_TEXT);
              }
              else {
                record.setValue(Element.FALSE_TEXT);
              }
            }
            else
              record.setValue(value);
          }
          else {
            record.setValue(value);
          }

          // Types 7 and 9 skip the time slot and get flag 0. rawLimit and limit then keep the
          // previous line's values, or 0 on the first line.
          if ((version != 7) && (version != 9)) {
            rawLimit = Integer.parseInt(limitStr);
            limit = rawLimit;
            // Rounding changes only limit, which drives grouping and the table version. rawLimit
            // stays as sent and is stored as the table limit and bundle size.
            if (SettingsStore.getInstance(context).isRoundTime()) {
              limit = TimeUtils.roundToFiveMinutes(rawLimit);
            }
            record.setFlag((byte)1);
          }
          else {
            record.setFlag((byte)0);
          }

          if (typeStr.equals("1"))
          {
            Bundle2 bundle = new Bundle2();
            bundle.setRecord(record);
            bundle.setFlags(count);
            // For a type 7 or 9 reminder, this size is the time carried over from an earlier line.
            bundle.setSize(rawLimit);
            reminderData.add(bundle);
          }
          else
          {
            boolean insertNew = false;
            if (lastTable != null) {
              // A new table is needed when there is none yet, when the current one already holds a
              // record of this type, or when its version differs from the current time.
              if ((RecordTable.getRecord(lastTable, Integer.valueOf(version)) != null) || (lastTable.getVersion() != limit))
              {
                insertNew = true;
              }
            }
            else insertNew = true;

            // Otherwise the record joins lastTable. A new table is also opened when the time or
            // key changes, and flag-0 records always enter this branch.
            if ((limit != lastLimit) || (!key.equals(lastVersion)) || (insertNew) || (record.getFlag() == 0))
            {
              if (record.getFlag() == 0) {
                // Walks back over the trailing tables that share this count, to find where that
                // run of tables begins.
                int index = data.size() - 1;
                while ((index >= 0) && (((RecordTable)data.elementAt(index)).getCount() == count))
                  index--;
                index++;

                RecordTable tmpTable;
                // For an empty run, a version -1 table is appended. A run that already starts with
                // a version -1 table reuses it, so untimed records of one count share a table.
                // Otherwise a new one is inserted ahead of the run. lastTable is left alone, so
                // the next timed record can still join it.
                if (index >= data.size()) {
                  tmpTable = new RecordTable();
                  tmpTable.setVersion(-1);
                  tmpTable.setLimit(rawLimit);
                  tmpTable.setCount(count);
                  data.add(tmpTable);
                }
                else
                {
                  tmpTable = (RecordTable)data.elementAt(index);
                  if (tmpTable.getVersion() != -1)
                  {
                    tmpTable = new RecordTable();
                    tmpTable.setVersion(-1);
                    tmpTable.setLimit(rawLimit);
                    tmpTable.setCount(count);
                    data.insertElementAt(tmpTable, index);
                  }
                }
                // For example, with one key, a timed type 5 at 480 creates T(480). An untimed type
                // 7 then finds the run [T] and inserts N(-1) before it, giving [N, T]. A timed
                // type 6 at 480 then joins T, because T has no type 6 and the key and time are
                // unchanged.
                RecordTable.putRecord(tmpTable, record);
              }
              else {
                lastTable = new RecordTable();
                lastTable.setVersion(limit);
                lastTable.setLimit(rawLimit);
                lastTable.setCount(count);
                data.add(lastTable);
                RecordTable.putRecord(lastTable, record);
              }
            }
            else {
              RecordTable.putRecord(lastTable, record);
            }

            // Updated for flag-0 table records too, but their limit was not reparsed, so it is
            // unchanged. Reminders leave lastLimit alone.
            lastLimit = limit;
          }
          // Updated for every line, reminders included, so a reminder's key also counts toward the
          // next line's key-change test.
          lastVersion = key;
        }

        if (records.length > 0) {
          // Writes the group still open after the last line, named by its key prefix.
          String fileName = lastVersion.substring(0, 6);
          writeImportedData(data, reminderData, fileName, context);
        }
      }

      // The merge runs even when the response held no lines, so files left by an earlier
      // interrupted run are merged as well.
      deleteImportedFiles(context);
    }
    catch (FileNotFoundException ex1) {
      return ex1.getMessage();
    }
    catch (IOException ex2) {
      return ex2.getMessage();
    }
    catch (Throwable ex3) {
      // Anything else, such as a parse error, an index error or a DataException from decoding, is
      // printed and returned through toString, which includes the class name.
      ex3.printStackTrace();
      return ex3.toString();
    }

    return null;
  }

  @Override
  public HttpEntity buildBody(Calendar dateStart, Calendar dateEnd, Context context) throws UnsupportedEncodingException
  {
    // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from 0, hence the
    // plus one. The year is followed by a two-digit month and day, so month index 2 and day 7 give
    // "0307" after the year.
    int year = dateStart.get(1);
    int month = dateStart.get(2) + 1;
    int day = dateStart.get(5);
    String dateStampStartStr = String.valueOf(year);
    if (month < 10)
      dateStampStartStr = dateStampStartStr + "0" + month;
    else {
      dateStampStartStr = dateStampStartStr + String.valueOf(month);
    }
    if (day < 10)
      dateStampStartStr = dateStampStartStr + "0" + day;
    else {
      dateStampStartStr = dateStampStartStr + String.valueOf(day);
    }
    year = dateEnd.get(1);
    month = dateEnd.get(2) + 1;
    day = dateEnd.get(5);
    String dateStampEndStr = String.valueOf(year);
    if (month < 10)
      dateStampEndStr = dateStampEndStr + "0" + month;
    else {
      dateStampEndStr = dateStampEndStr + String.valueOf(month);
    }
    if (day < 10)
      dateStampEndStr = dateStampEndStr + "0" + day;
    else {
      dateStampEndStr = dateStampEndStr + String.valueOf(day);
    }

    // The reader range is rebuilt through TimeUtils from the day keys of both dates, and reminders
    // are included.
    Calendar sdate = TimeUtils.toCalendar(TimeUtils.dateKey(dateStart), 12, 0, 0);
    Calendar edate = TimeUtils.toCalendar(TimeUtils.dateKey(dateEnd), 12, 0, 0);
    DiaryReader reader = new DiaryReader();
    reader.openWithReminders(sdate, edate, -1, -1, true, context);

    String[] tmpOutput = buildExportStrings(reader);
    String exportStr = tmpOutput[0];
    String files = tmpOutput[1];
    String[] fileNames = files.split(";");
    // The user name, password, fixed marker and export text are each encrypted separately, while
    // the dates and version stay plain. The whole string is then encrypted again into a single
    // edata form parameter.
    String securedData = "email=" + FormatUtils.encryptForUrl(SettingsStore.getInstance(context).getOnlineUserName());
    String password = this.password;

    securedData = securedData + "&password=" + FormatUtils.encryptForUrl(password);
    securedData = securedData + "&mylife=" + FormatUtils.encryptForUrl("SE");
    securedData = securedData + "&datumVon=" + dateStampStartStr;
    securedData = securedData + "&datumBis=" + dateStampEndStr;
    securedData = securedData + "&Version=1.0.37";
    securedData = securedData + "&data=" + FormatUtils.encryptForUrl(exportStr);

    for (String fileName : fileNames) {
      if (fileName.length() != 0) {
        boolean exists;
        if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
          File myFile = new File(FormatUtils.getAttachmentsDir() +
            fileName);
          exists = myFile.exists(); }
        else {
          exists = new File(context.getFilesDir(), fileName).exists(); }
      }

    }

    byte[] encryptedBytes = securedData.getBytes();
    List result = new ArrayList(1);
    result.add(FormatUtils.encryptParam(encryptedBytes, "edata"));
    return new UrlEncodedFormEntity(result);
  }

  @Override
  public boolean isErrorResponse(String content)
  {
    return (!content.startsWith("Error")) && (!content.startsWith("Fehler"));
  }
}
