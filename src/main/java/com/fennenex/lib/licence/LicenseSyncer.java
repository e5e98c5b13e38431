/*
 * Decides whether a subscription is active, first from an encrypted expiry value kept in settings
 * and then, when needed, by asking the sync server. sync decodes the stored value into a packed
 * date and a 31-bit CRC and sets status and expiryDate from that date. It contacts the server only
 * when forced, when the stored CRC does not match, or when the last successful check is more than
 * 28 days old. A well-formed server reply carries a new expiry date that overrides the local
 * status and is packed back into settings. Callers read the outcome afterwards through the
 * getters, which keep whatever the latest sync call last assigned.
 */
package com.fennenex.lib.licence;

import android.content.Context;

import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.exceptions.DataException;
import com.fennenex.lib.layout.DecodedBuffer;
import com.fennenex.lib.net.http.HttpClientFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Online check of the abo (subscription) status with the server.
 */
public final class LicenseSyncer {

    /**
     * status of license. 1: active, 2: abo expired, 3: abo expired on the
     * server although it was active locally.
     */
    private int status;
    /**
     * Date of abo expiration.
     */
    private String expiryDate = null;
    /**
     * Error message.
     */
    private String error        = null;
    /**
     * Set to true only when an exception is thrown while building the credentials or during the
     * HTTP exchange; server error replies and failed decryption leave it false.
     */
    private boolean syncFailed = false;

    /**
     * Gets the status of license.
     * 
     * @return status
     */
    public final int getStatus()
    {
        // Stays 0 until sync has run, since the field has no initialiser.
        return status;
    }

    /**
     * Runs on the caller's thread and blocks for the whole HTTP round trip when an online check is
     * needed; checkOncePerDay set to false forces the online check.
     */
    public final void sync(final boolean checkOncePerDay, final Context ctx)
    {
        syncFailed = false;
        Calendar calendar = Calendar.getInstance();
        KeyDecrypter keyDecrypter = new KeyDecrypter();
        LicenceCodec codec = new LicenceCodec();
        // The stored value is decrypted and unpacked into a date integer above bit 31 and a 31-bit
        // CRC of that date in the low bits.
        long tmpLong = keyDecrypter.decrypt(
                SettingsStore.getInstance(ctx).getAboValidUntil(),
                -5778714999045242274L);
        tmpLong = codec.parseBits(tmpLong);
        long dayKey = 0;
        long tmpKey = tmpLong & 0x7FFFFFFFL;
        tmpLong = tmpLong >> 31;
        // The CRC is recomputed from the decoded date; if it differs from the stored low bits, the
        // condition below forces an online check.
        long dayCheck = FormatUtils.computeCrc((int) tmpLong) & 0x7FFFFFFFL;
        // The date integer is year * 10000 + monthIndex * 100 + day with a zero-based month, so
        // 10001 splits into year 1, month 0 and day 1.
        calendar.set(Calendar.YEAR, (int) tmpLong / 10000);
        calendar.set(Calendar.MONTH, (int) (tmpLong % 10000) / 100);
        calendar.set(Calendar.DAY_OF_MONTH, (int) (tmpLong % 10000) % 100);
        // Defaults to expired and becomes active only if the stored date lies in the future; the
        // calendar keeps the current time of day, so the comparison is not at midnight.
        status = 2;
        expiryDate = calendar.get(Calendar.DAY_OF_MONTH) + "."
                + (calendar.get(Calendar.MONTH) + 1) + "."
                + calendar.get(Calendar.YEAR);
        if (calendar.getTimeInMillis() > System.currentTimeMillis())
        {
            status = 1;
        }
        // A zero value means no successful check has been recorded, and storeDailyKey is called
        // before that setting is decoded.
        if (SettingsStore.getInstance(ctx).getLastSuccessAboCheck() == 0)
        {
            FormatUtils.storeDailyKey(ctx);
        }
        dayKey = keyDecrypter.decrypt(
                SettingsStore.getInstance(ctx).getLastSuccessAboCheck(),
                -5778714999045242274L);
        // Only the date part of the last-check value is used; its CRC bits are shifted away and
        // not checked.
        dayKey = codec.parseBits(dayKey);
        dayKey = dayKey >> 31;
        calendar.set(Calendar.YEAR, (int) dayKey / 10000);
        calendar.set(Calendar.MONTH, (int) (dayKey % 10000) / 100);
        calendar.set(Calendar.DAY_OF_MONTH, (int) (dayKey % 10000) % 100);
        // 604800000 ms is seven days, so the limit is 28 days; the long literal keeps the product
        // 2419200000 from overflowing int.
        if (!checkOncePerDay || dayCheck != tmpKey
                || (System.currentTimeMillis() - calendar.getTimeInMillis()) > 604800000L * 4)
        {
            String url = null;
            try
            {
                url = SettingsStore.getInstance(ctx).getSyncServerUrl() + "?edata="
                        + FormatUtils.encryptQuery("platform=android&zc=UTF-8&version=1.0.37&id=7");
            }
            catch (Exception ex)
            {
                // syncFailed is not set here, and error is not cleared later because the method
                // returns first.
                error = ex.getMessage();
                return;
            }

            // Both fields are cleared only on the online path, so a call that skips the server
            // keeps error and response from the previous call.
            response = null;
            error = null;
            String data;
            String codedPassword;
            try
            {
                data = "userName="
                        + FormatUtils.encryptForUrl(SettingsStore.getInstance(ctx).getOnlineUserName());
                codedPassword = SettingsStore.getInstance(ctx).getCodedOnlinePassword();
                // With no stored hash, a salt is fetched from the server and the plain password is
                // hashed with it; the hash is saved to settings only after a well-formed reply.
                if (codedPassword.length() == 0)
                {
                    String[] errorMsg = new String[1];
                    String salt = PasswordHasher.fetchSalt(ctx, errorMsg);
                    if (salt == null || salt.length() == 0)
                    {
                        error = "Cannot get salt: " + errorMsg[0];
                        return;
                    }
                    codedPassword = PasswordHasher.hashPassword(
                            SettingsStore.getInstance(ctx).getOnlinePassword(), salt);
                    data += "&password=" + FormatUtils.encryptForUrl(codedPassword);
                    // convert to hashed text with salt
                }
                else
                {
                    data += "&password=" + FormatUtils.encryptForUrl(codedPassword);
                }
            }
            catch (Exception ex)
            {
                syncFailed = true;
                ex.printStackTrace();
                error = ex.toString() + ": " + ex.getMessage();
                return;
            }
            // The serial number is appended as is, unlike the encrypted user name and password.
            data += "&serNr=" + SettingsStore.getInstance(ctx).getSerialNumber();
            // connection and socket timeouts
            BasicHttpParams params = new BasicHttpParams();
            // Both timeouts are 1800000 ms, which is 30 minutes.
            HttpConnectionParams.setConnectionTimeout(params, 1800000);
            HttpConnectionParams.setSoTimeout(params, 1800000);
            HttpClientFactory httpClientFactory = new HttpClientFactory();
            HttpClient client = httpClientFactory.createClient(url, params);

            // bind parameters to http post
            HttpPost post = new HttpPost(url);
            try
            {
                byte[] dataBytes = data.getBytes();
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);

                // The whole form string is sent as one encrypted parameter named edata.
                pairs.add(FormatUtils.encryptParam(dataBytes, "edata"));
                post.setEntity(new UrlEncodedFormEntity(pairs));

                HttpResponse resp = client.execute(post);

                response = EntityUtils.toString(resp.getEntity());
            }
            catch (ClientProtocolException ex)
            {
                syncFailed = true;
                ex.printStackTrace();
                error = ex.toString() + ": " + ex.getMessage();
            }
            catch (IOException ex)
            {
                syncFailed = true;
                ex.printStackTrace();
                if (ex.getMessage() != null)
                {
                    error = ex.toString();
                }
                else
                {
                    error = ex.toString() + ": " + ex.getMessage();
                }
            }
            catch (Exception ex)
            {
                syncFailed = true;
                ex.printStackTrace();
                error = ex.toString() + ": " + ex.getMessage();
            }

            // Reached with a non-null response only when the request completed, because every
            // catch above sets error.
            if (error == null)
            {
                // check for data error
                if (response.toLowerCase().startsWith("error"))
                {
                    // A reply starting with error in any case becomes the error message and leaves
                    // status as computed from the local value.
                    error = response;
                    return;
                }
                else
                {

                    try
                    {
                        DecodedBuffer decodedBuffer = FormatUtils.decryptData(response);
                        response = new String(decodedBuffer.data, 0, decodedBuffer.length,
                                "UTF-8");
                    }
                    catch (Exception ex)
                    {
                        error = ex.getMessage();
                        return;
                    }

                    // A valid reply has exactly three parts separated by semicolons. Anything else
                    // is taken as a message: the text after the first equals sign of the first
                    // part, or that whole part, so key=text yields text.
                    String[] responseElements = response.split(";");
                    if (responseElements.length != 3)
                    {
                        responseElements = responseElements[0].split("=");
                        response = null;
                        if (responseElements.length > 1)
                        {
                            error = responseElements[1];
                        }
                        else
                        {
                            error = responseElements[0];
                        }
                    }
                    else
                    {
                        // correct response
                        SettingsStore.getInstance(ctx).setCodedOnlinePassword(codedPassword);
                        // The third part is read as key=yyyyMMdd; the month becomes zero-based to
                        // match Calendar.
                        String validityDate = responseElements[2].split("=")[1];
                        int year = 1;
                        int month = 0;
                        int day = 1;
                        Calendar validUntil = Calendar.getInstance();
                        validUntil.set(Calendar.YEAR, 1);
                        validUntil.set(Calendar.MONTH, 0);
                        validUntil.set(Calendar.DAY_OF_MONTH, 1);
                        // If parsing fails, validUntil stays at year 1, which counts as expired
                        // below.
                        try
                        {
                            year = Integer.parseInt(validityDate.substring(0, 4));
                            month = Integer.parseInt(validityDate.substring(4, 6)) - 1;
                            day = Integer.parseInt(validityDate.substring(6, 8));
                            validUntil.set(Calendar.YEAR, year);
                            validUntil.set(Calendar.MONTH, month);
                            validUntil.set(Calendar.DAY_OF_MONTH, day);
                        }
                        catch (Exception ex)
                        {
                        }
                        if (validUntil.getTimeInMillis() < System.currentTimeMillis())
                        {
                            // Status 3 means the server reports expiry while the stored value
                            // still said active.
                            if (status == 1)
                            {
                                status = 3;
                            }
                            else
                            {
                                status = 2;
                            }
                        }
                        else
                        {
                            status = 1;
                        }
                        // This packs the layout that the start of sync unpacks: the date integer
                        // shifted above bit 31 with its 31-bit CRC below.
                        long validUntilLong = year * 10000 + month * 100 + day;
                        tmpKey = FormatUtils.computeCrc((int) validUntilLong) & 0x7FFFFFFFL;
                        validUntilLong = (validUntilLong << 31) | tmpKey;

                        validUntilLong = keyDecrypter.encrypt(validUntilLong);
                        validUntilLong = codec.parseBits(validUntilLong);
                        SettingsStore.getInstance(ctx).setAboValidUntil(validUntilLong);
                        FormatUtils.storeDailyKey(ctx);
                        // The year stays 1 only when the year could not be parsed, and then no
                        // expiry date is shown.
                        if (year > 1)
                        {
                            // The date is not zero-padded, so day 5 with month index 2 gives 5.3
                            // followed by the year.
                            expiryDate = day + "." + (month + 1) + "." + year;
                        }
                        else
                        {
                            expiryDate = "";
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the raw reply, then its decrypted text; it is set to null when the reply is not in the
     * three-part form.
     */
    private String response = null;

    /**
     * Gets error message.
     * 
     * @return error message
     */
    public final String getError()
    {
        // Holds the exception text, the server's message or the salt failure text, and is null
        // after a successful online check.
        return error;
    }

    /**
     * Gets the date when abo expires.
     * 
     * @return date when abo expires
     */
    public final String getExpiryDate()
    {
        // Set from the stored value on every call and replaced by the server date when a valid
        // reply arrives; empty when that date's year could not be parsed.
        return expiryDate;
    }

    /**
     * Returns if sync failed.
     * 
     * @return true, if syncFailed
     */
    public final boolean isSyncFailed()
    {
        // Reset to false at the start of each sync call.
        return syncFailed;
    }

}
