/*
 * Tests the rules under the sync: the body FenneNexSyncProvider builds from the stored logbook,
 * the parsing of data, definition and settings replies, and how three request kinds tell an error
 * reply apart. Replies are built as the service encodes them and passed to parseResponse. The
 * results are then read back from MonthMesswertHandler, UdtSpecStore or ProfileSettings. A null
 * result from parseResponse is taken as success. Each test starts from AppReset, so no stored data
 * carries over between tests.
 */
package com.fennenex.lib.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennenex.host.AppReset;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.layout.DecodedBuffer;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.messwert.UdtSpecStore;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.net.http.RemoteRequest;

import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * The rules under the sync: the export line layout, the parsing of the replies, error replies.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        AppReset.all();
        context = RuntimeEnvironment.getApplication();
    }

    /** A reply as the service encodes it: URL-safe Base64 of the UTF-8 text. */
    private static String reply(String text) {
        // Every reply handed to parseResponse or isErrorResponse in these tests goes through this
        // encoding.
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String coded) throws Exception {
        // Undoes the app's own encoding of request fields; only the first length bytes of the
        // buffer are turned into text.
        DecodedBuffer buffer = FormatUtils.decryptData(coded);
        return new String(buffer.data, 0, buffer.length, StandardCharsets.UTF_8);
    }

    /**
     * Returns the value of the first name=value pair, without URL decoding. Matching on name plus
     * "=" keeps a name from matching a longer name with the same start. Returns null when the name
     * is absent.
     */
    private static String field(String fields, String name) {
        for (String pair : fields.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /**
     * Each record gets a new key, the code 261201073000 and tag 301, so export lines differ only
     * in key, type, time and value.
     */
    private static Record record(int type, String value, byte flag) {
        Record record = Record.createWithNewKey();
        record.setCode("261201073000");
        record.setType(type);
        record.setTag("301");
        record.setValue(value);
        record.setFlag(flag);
        return record;
    }

    @Test
    public void exportLineHasTheFixedColumns() throws Exception {
        Record glucose = record(1, "97", (byte) 1);
        Record remark = record(7, "line 1\r\nline 2", (byte) 0);
        RecordTable entry = new RecordTable();
        // The entry is for day 20261201 with 730 as its time.
        entry.setCount(20261201);
        entry.setVersion(730);
        entry.setLimit(730);
        RecordTable.putRecord(entry, glucose);
        RecordTable.putRecord(entry, remark);
        Vector<RecordTable> entries = new Vector<RecordTable>();
        entries.add(entry);
        MonthMesswertHandler logbook = MonthMesswertHandler.getInstance(context);
        logbook.selectDay(20261201, context);
        // Replaces the day's range with this one entry and saves it, so buildBody finds it in the
        // stored logbook.
        logbook.replaceRange(20261201, 20261201, entries, new Vector<Object>());
        logbook.save(context);

        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 1);
        // The form's edata field is URL-decoded, then decoded. Inside it, datumVon is plain, while
        // password and data are each encoded once more.
        String form = EntityUtils.toString(new FenneNexSyncProvider("@!pw").buildBody(day, day, context));
        String fields = decode(URLDecoder.decode(field(form, "edata"), "UTF-8"));
        assertEquals("20261201", field(fields, "datumVon"));
        assertEquals("@!pw", decode(field(fields, "password")));
        // one line a record: day, key, reminder flag, code, time (0000 untimed), type, tag, value
        List<String> lines = Arrays.asList(decode(field(fields, "data")).split("\r\n"));
        assertEquals(2, lines.size());
        // Worked example for glucose: 20261201, the key, 0, 261201073000, 0730, 001, 301, 97. The
        // type is padded to three digits. The remark, made with flag 0, gets 0000 for the time
        // while glucose, with flag 1, gets 0730. Its CRLF becomes "||". contains is used because
        // the test does not fix the line order.
        assertTrue(lines.contains("20261201" + glucose.getKey() + "0261201073000" + "0730" + "001" + "301" + "97"));
        assertTrue(lines.contains("20261201" + remark.getKey() + "0261201073000" + "0000" + "007" + "301"
                + "line 1||line 2"));
    }

    @Test
    public void dataReplyIsSplitByMonthAndMergedIntoTheLogbook() throws Exception {
        // The header line is padded to 38 characters. The record lines follow in the same columns
        // as the export: day 8, key 22, flag 1, code 12, time 4, type 3, tag 3, then the value.
        // [END] closes the reply.
        String header = String.format("%-38s\r\n", "header");
        String reply = header
                + "20261130" + "KEYA000000000000000001" + "0" + "261130081500" + "0815" + "001" + "000" + "142\r\n"
                + "20261130" + "KEYB000000000000000002" + "0" + "261130081500" + "0815" + "002" + "000" + "4\r\n"
                + "20261201" + "KEYC000000000000000003" + "0" + "261201200000" + "2000" + "007" + "000" + "a||b\r\n"
                + "[END]\r\n";
        assertNull(new FenneNexSyncProvider("@!pw").parseResponse(reply(reply), context));

        MonthMesswertHandler logbook = MonthMesswertHandler.getInstance(context);
        logbook.selectDay(20261130, context);
        // The type 1 and type 2 records have the same day and time, 0815, so they are expected to
        // share one entry.
        assertEquals(1, logbook.getDayCount()); // glucose and carbs at 08:15 share one entry
        assertEquals("142", RecordTable.getRecordType1(logbook.getEntry(0)).getValue());
        assertEquals("4", RecordTable.getRecordType2(logbook.getEntry(0)).getValue());
        logbook.selectDay(20261201, context);
        // a remark has no time: it goes to the day's own entry
        assertEquals(0, logbook.getDayCount());
        assertEquals("a||b", RecordTable.getRecordType7(logbook.getCurrentEntry()).getValue());
    }

    @Test
    public void errorRepliesAreKeptAsTheErrorText() {
        // Each of the three request kinds is expected to give false for the plain-text replies, in
        // English and German, and true for an encoded reply.
        for (RemoteRequest request : new RemoteRequest[] {new FenneNexSyncProvider("p"),
                new DefinitionSync("p"), new SettingsSync("p")}) {
            assertFalse(request.isErrorResponse("Error Wrong user name or password"));
            assertFalse(request.isErrorResponse("Fehler Benutzer unbekannt"));
            assertTrue(request.isErrorResponse(reply("NumDefs=0\n")));
        }
    }

    @Test
    public void definitionsReplyReplacesTheDefinitionsUpToNumDefs() throws Exception {
        // NumDefs=1 limits the replacement to Def1, so Def2, for id 14, is not stored. Def1's
        // fields are separated by "|": id 13, name, subtitle "how", and a choice list split at
        // <br> into two items.
        String text = "NumDefs=1\n"
                + "Def1=13|Mood|how|2|1|good<br>bad|0,5|0|2|0|0|Mood|\n"
                + "Def2=14|Extra|x|1|1||0|0|3|0|0|X|\n";
        assertNull(new DefinitionSync("p").parseResponse(reply(text), context));
        Element mood = UdtSpecStore.getInstance(context).getSpecById(13);
        assertEquals("how", mood.getSubtitle());
        assertEquals(2, mood.getItems().size()); // the choices of a choice list
        assertNull(UdtSpecStore.getInstance(context).getSpecById(14));
    }

    @Test
    public void settingsReplySpreadsTheDayPeriodsOverTheHours() throws Exception {
        // Three day periods, each given in two sections. The assertions read factors at indexes
        // 11, 12 and 16, which get 1, 2 and 3 from Morgens, Mittags and Abends. The correction
        // rule at index 15 gets 20 from KorrekturRegel-Mittags.
        String text = "[BE-Faktoren]\nMorgens=1\nMittags=2\nAbends=3\n"
                + "[Zielbereich]\nKorrekturRegel-Morgens=10\nKorrekturRegel-Mittags=20\nKorrekturRegel-Abends=30\n";
        assertNull(new SettingsSync("p").parseResponse(reply(text), context));
        float[] factors = ProfileSettings.getInstance(context).getBeFactors();
        assertArrayEquals(new float[] {1, 2, 3}, new float[] {factors[11], factors[12], factors[16]}, 0f);
        assertEquals(20f, ProfileSettings.getInstance(context).getCorrectionRules()[15], 0f);
    }
}
