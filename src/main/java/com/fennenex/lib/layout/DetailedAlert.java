package com.fennenex.lib.layout;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.fennenex.lib.listeners.ExportableItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a detailed alert which can display a bitmap image.
 */
public final class DetailedAlert extends ExportableItem {

	private String title;
	
	private String line1;
	
	private String line2;
	
	private String line3;
	
	private String line4;
	
	private String line5;
	
	private Bitmap image;
	
	private DetailedAlert() {
		// hidden
	}
	
	/**
	 * Instantiate new one.
	 * @param title the title
	 * @param line1 the first line
	 * @param line2 the second line
	 * @param line3 the third line
	 * @param line4 the fourth line
	 * @param line5 the fifth line
	 * @param image the image
	 */
	public DetailedAlert(String title, String line1, String line2, String line3, String line4, String line5, Bitmap image) {
		this.title = title;
		this.line1 = line1;
		this.line2 = line2;
		this.line3 = line3;
		this.line4 = line4;
		this.line5 = line5;
		this.image = image;
	}
	
	/**
	 * Read the alert from an input stream.
	 * @param is the input stream to use
	 * @return the new alert 
	 * @throws IOException if reading the stored data fails
	 */
	public static ExportableItem readFrom(InputStream is) throws IOException {
		DetailedAlert ret = new DetailedAlert();
		DataInputStream dis = new DataInputStream(is);
		ret.title = dis.readUTF();
		ret.line1 = dis.readUTF();
		ret.line2 = dis.readUTF();
		ret.line3 = dis.readUTF();
		ret.line4 = dis.readUTF();
		ret.line5 = dis.readUTF();
		int width = dis.readInt();
		int height = dis.readInt();
		// Four bytes per pixel; e.g. a 10x20 image reads 800 bytes.
		byte[] buffer = new byte[width * height * 4];
		// Read until the whole pixel buffer is filled.
		dis.readFully(buffer, 0, buffer.length);
		int[] colors = new int[buffer.length >> 2];
		for (int k = 0, i = 0; i < colors.length; i++) {
			// Big-endian packing, the reverse of writeTo, giving ARGB order.
			colors[i] = ((buffer[k++] & 0xFF) << 24) | ((buffer[k++] & 0xFF) << 16) | ((buffer[k++] & 0xFF) << 8) | (buffer[k++] & 0xFF);
		}
		ret.image = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
		return ret;
	}

	@Override
	public final int getSize() {
		// Kind tag 2 matches the int that writeTo writes first.
		return 2 | size;
	}

	@Override
	public final void setSize(int size) {
		this.size = size;
	}

	@Override
	public final void writeTo(OutputStream os) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);
		// The type tag is written here, so readFrom must be called after the tag has been
		// consumed.
		dos.writeInt(2);
		dos.writeUTF(title);
		dos.writeUTF(line1);
		dos.writeUTF(line2);
		dos.writeUTF(line3);
		dos.writeUTF(line4);
		dos.writeUTF(line5);
		// Width and height come before pixel data, which readFrom relies on to size its buffer.
		dos.writeInt(image.getWidth());
		dos.writeInt(image.getHeight());
		int[] colors = new int[image.getWidth() * image.getHeight()];
		image.getPixels(colors, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		byte[] buffer = new byte[colors.length * 4];
		for (int i = 0, k = 0; i < colors.length; i++) {
			buffer[k++] = (byte)(colors[i] >> 24);
			buffer[k++] = (byte)(colors[i] >> 16);
			buffer[k++] = (byte)(colors[i] >> 8);
			buffer[k++] = (byte)(colors[i]);
		}
		dos.write(buffer);
	}

	@Override
	public final DialogInterface.OnClickListener createClickListener() {
		return null;
	}
	
	/**
	 * Get the first line of text.
	 * @return the first line of text
	 */
	public final String getSubtitle() {
		return line1;
	}
	
	/**
	 * Get the second line of text.
	 * @return the second line of text
	 */
	public final String getLabel() {
		return line2;
	}
	
	/**
	 * Get the third line of text.
	 * @return the third line of text
	 */
	public final String getDetail() {
		return line3;
	}

	/**
	 * Get the fourth line of text.
	 * @return the fourth line of text
	 */
	public final String getFootnote() {
		return line4;
	}

	/**
	 * Get the fifth line of text.
	 * @return the fifth line of text
	 */
	public final String getPositiveButtonText() {
		return line5;
	}
	
	/**
	 * Get the alert title.
	 * @return the alert title
	 */
	public final String getTitle() {
		return title;
	}
	
	/**
	 * Get the image.
	 * @return the specified image
	 */
	public final Bitmap getPhoto() {
		return image;
	}
}
