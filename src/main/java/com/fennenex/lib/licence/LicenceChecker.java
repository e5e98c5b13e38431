/*
 * Every two hours, syncs the licence in the background and sets the app mode in SettingsStore from
 * the outcome. Without a sync error, the syncer's status picks the mode. With an error, two
 * encrypted dates from the settings decide, and each is trusted only if its CRC matches. warmUp
 * starts the loop on its own thread, and stop clears the flag and wakes the wait.
 */
package com.fennenex.lib.licence;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;

import java.util.Calendar;

public final class LicenceChecker implements Runnable {
    private boolean running = true;

    public static void init() {
    }

    /**
     * Starts the check on a thread of its own; stop() ends it.
     */
    public void warmUp() {
        new Thread(this).start();
    }

    /**
     * notify needs the monitor. Because run holds it except while waiting, this call blocks until
     * the current pass reaches its wait.
     */
    public synchronized void stop() {
        this.running = false;
        notify();
    }

    @Override
    public synchronized void run() {
        while (this.running) {
            LicenseSyncer syncer = new LicenseSyncer();
            syncer.sync(true, ContextHolder.getAnyContext());
            if (!this.running) {
                return;
            }
            if (syncer.getError() == null) {
                // Status 1 gives mode 3. Statuses 2 and 3 give mode 1, and status 3 also queues an
                // alert carrying the expiry date. Any other status leaves the mode unchanged.
                if (syncer.getStatus() == 1) {
                    SettingsStore.getInstance(ContextHolder.getAnyContext()).setAppMode(3);
                } else if (syncer.getStatus() == 3) {
                    SettingsStore.getInstance(ContextHolder.getAnyContext()).setAppMode(1);
                    AlertDialogQueue.saveInfoAlert("", Translations.getInstance(ContextHolder.getAnyContext()).getTextWithOneArg(ContextHolder.getAnyContext(), "5355", syncer.getExpiryDate()));
                } else if (syncer.getStatus() == 2) {
                    SettingsStore.getInstance(ContextHolder.getAnyContext()).setAppMode(1);
                }
            } else {
                Calendar cal = Calendar.getInstance();
                KeyDecrypter decrypter = new KeyDecrypter();
                new LicenceCodec();

                // Stored values hold a date (yyyymmdd) above bit 31 and its checksum in the low 31 bits
                long encStoredDate = LicenceCodec.parseBits(decrypter.decrypt(SettingsStore.getInstance(ContextHolder.getAnyContext()).getLastSuccessAboCheck(), (long) -5778714999045242274L));
                // parseBits yields at most 60 bits, so this cast keeps bits 31 to 59 and the date
                // part is never negative.
                long originalStoredDate = (long) ((int) (encStoredDate >> 31));
                long storedChecksum = (long) (FormatUtils.computeCrc((int) originalStoredDate) & Integer.MAX_VALUE);
                // The year is value / 10000, the month field is (value % 10000) / 100 and the day
                // is value % 100. The time of day stays as getInstance set it.
                cal.set(1, (int) (originalStoredDate / 10000));
                int val = (int) (originalStoredDate % 10000);
                cal.set(2, val / 100);
                cal.set(5, val % 100);

                // Mode 2 needs a failed sync plus either a bad checksum or more than 2419200000 +
                // 1209600000 ms, which is 42 days, past the stored date. An error without a failed
                // sync always goes to the else branch.
                if (syncer.isSyncFailed() && ((((long) ((int) encStoredDate)) & 2147483647L) != storedChecksum
                        || cal.getTimeInMillis() + 2419200000L + 1209600000L < System.currentTimeMillis())) {
                    SettingsStore.getInstance(ContextHolder.getAnyContext()).setAppMode(2);
                } else {
                    Calendar cal2 = Calendar.getInstance();
                    long encValidUntil = LicenceCodec.parseBits(decrypter.decrypt(SettingsStore.getInstance(ContextHolder.getAnyContext()).getAboValidUntil(), (long) -5778714999045242274L));
                    long originalValidUntil = (long) ((int) (encValidUntil >> 31));
                    long validUntilChecksum = (long) (FormatUtils.computeCrc((int) originalValidUntil) & Integer.MAX_VALUE);
                    cal2.set(1, (int) (originalValidUntil / 10000));
                    int val2 = (int) (originalValidUntil % 10000);
                    cal2.set(2, val2 / 100);
                    cal2.set(5, val2 % 100);

                    // A bad checksum or a valid-until date already past sets mode 1; otherwise the
                    // mode is left as it is.
                    if ((((long) ((int) encValidUntil)) & 2147483647L) != validUntilChecksum || cal2.getTimeInMillis() < System.currentTimeMillis()) {
                        SettingsStore.getInstance(ContextHolder.getAnyContext()).setAppMode(1);
                    }
                }
            }
            try {
                // 7200000 ms is two hours. wait releases the monitor, so stop can take it and
                // notify to end the wait early.
                wait(7200000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
