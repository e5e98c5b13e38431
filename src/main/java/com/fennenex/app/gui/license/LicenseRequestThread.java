/*
 * Fetches a license key online for the serial and transaction numbers held in a LicenseView, off
 * the UI thread. It encrypts a plain query into the sync server URL, sends a POST, decrypts the
 * reply and passes any key to LicenseView.activate. Results return through the view's response and
 * errorMessage fields, and every path ends by posting the view's result runnable to its handler.
 */
package com.fennenex.app.gui.license;

import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.layout.DecodedBuffer;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;
import com.fennenex.lib.net.http.HttpClientFactory;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Retrieve license from web service.
 * 
 */
final class LicenseRequestThread extends Thread {
	/**
	 * This thread writes the view's response and errorMessage; LicenseResultRunnable reads them
	 * only after the post.
	 */
	final LicenseView view;

	/**
	 * Constructor
	 * @param view View of activity.
	 */
	LicenseRequestThread(final LicenseView view) {
		super();
		this.view=view;
	}

	@Override
	public final void run() {
		String url;
		try {
			// Get plain query
			url="platform=android&zc=UTF-8&version=1.0.37&id=8&serNr=" + this.view.serialNumber + "&transNr=" + this.view.transactionNumber+ "&lang=de";

			// Get encrypted query, prepend host address
			url=SettingsStore.getInstance(this.view.activity).getSyncServerUrl()+"?edata="+ FormatUtils.encryptQuery(url);
		} catch (final Exception error) {
			error.printStackTrace();
			this.view.errorMessage=error.toString() + ": " + error.getMessage();
			// The exception text becomes the second argument of translated text 256, followed by
			// CRLF and text 5072; later failures use the same shape.
			this.view.errorMessage=Translations.getInstance(this.view.activity).getTextWithTwoArgs(this.view.activity, "256", "", view.errorMessage)+ "\r\n" + Translations.getInstance(view.activity).getText(view.activity, "5072");

			// Show error
			this.view.handler.post(this.view.resultRunnable);
			return;
		}

		// Retrieve URL data from server
		NamedMutex.forDb().lock();
		this.view.response=null;
		this.view.errorMessage=null;
		final BasicHttpParams params = new BasicHttpParams();
		// Both timeouts are in milliseconds, so 1800000 allows 30 minutes to connect and 30
		// minutes of silence while reading.
		HttpConnectionParams.setConnectionTimeout(params, 1800000); 
		HttpConnectionParams.setSoTimeout(params, 1800000);
		HttpClient client = new HttpClientFactory().createClient(url, params);
		final HttpPost postRequest=new HttpPost(url);
		String resultData=null;
		try {
			//Response from Server
			HttpResponse response = client.execute(postRequest);
			// The whole reply body becomes a string; if execute or reading throws, response stays
			// null and errorMessage holds the exception text.
			this.view.response=EntityUtils.toString(response.getEntity());
		} catch (final ClientProtocolException cPE) {
			cPE.printStackTrace();
			this.view.errorMessage = cPE.toString() + ": " + cPE.getMessage();
		} catch (final IOException ioE) {
			ioE.printStackTrace();
			if(ioE.getMessage()!=null) {
				this.view.errorMessage=ioE.toString();
			} else {
				this.view.errorMessage=ioE.toString() + ": " + ioE.getMessage();
			}
		} catch (final Exception error) {
			error.printStackTrace();
			this.view.errorMessage=error.toString() + ": " + error.getMessage();
		}

		// Retrieval complete
		if (this.view.response != null) {
			if (this.view.response.startsWith("Error")) {
				// A reply starting with Error is plain server text; substring(6) drops six
				// characters, so Error:bad serial becomes bad serial.
				this.view.errorMessage = this.view.response.substring(6);
				this.view.response = null;
			} else { 
				try {
					final DecodedBuffer result = FormatUtils.decryptData(this.view.response);
					// Other replies are treated as encrypted; bytes 0 to result.length are read as
					// UTF-8, and a decoding failure puts the raw reply into the error text.
					resultData = new String(result.data, 0, result.length, "UTF-8");
					this.view.response = resultData;
				} catch (final Exception error) {
					this.view.errorMessage = error.getMessage() + ": " + this.view.response;
					this.view.response = null;
				}
			}
		}
		
		// Store license key
		if (this.view.response!=null && this.view.response.startsWith("ok") && this.view.response.length()==17) {
			// A usable reply is ok plus a 15-character key, 17 characters in all; ok followed by
			// ABCDE12345FGHIJ leaves ABCDE12345FGHIJ.
			this.view.response=this.view.response.substring(2);
			boolean saveData=false;
			try {
				// All three values are uppercased first; activate saves them only when the key
				// validates, and response then becomes text 691.
				saveData=this.view.activate(this.view.serialNumber.toUpperCase(), this.view.transactionNumber.toUpperCase(), this.view.response.toUpperCase());
				if(saveData) {
					this.view.response=Translations.getInstance(this.view.activity).getText(this.view.activity, "691");
				} else {
					// Key was rejected
					this.view.response=null;
					this.view.errorMessage=Translations.getInstance(this.view.activity).getText(this.view.activity, "683")+ "\r\n" + Translations.getInstance(this.view.activity).getText(this.view.activity, "5072");
				}
			} catch(final Throwable exception) {
				// Any throwable from activate, such as LicenceException, is reported with its
				// class and message.
				this.view.response=null;
				this.view.errorMessage = exception.getClass() + " - " + exception.getMessage();
				this.view.errorMessage=Translations.getInstance(this.view.activity).getTextWithTwoArgs(this.view.activity, "256", "", this.view.errorMessage)+ "\r\n" + Translations.getInstance(this.view.activity).getText(this.view.activity, "5072");
			}
		} else if(this.view.response!=null) {
			// The reply decoded but is not an ok key, so its text is shown as the error; response
			// stays set, but the result runnable checks errorMessage first.
			this.view.errorMessage=Translations.getInstance(this.view.activity).getTextWithTwoArgs(this.view.activity, "256", "", this.view.response)+ "\r\n" + Translations.getInstance(this.view.activity).getText(this.view.activity, "5072");
		} else {
			this.view.errorMessage=Translations.getInstance(this.view.activity).getTextWithTwoArgs(this.view.activity, "256", "", this.view.errorMessage)+ "\r\n" + Translations.getInstance(this.view.activity).getText(this.view.activity, "5072");
		}

		// Show results, if any received
		this.view.handler.post(this.view.resultRunnable);
	}
}
