package com.fennenex.lib.layout;

/**
 * This class is only a data transport object
 * which contains a decoded byte buffer and its exact length.
 */
public final class DecodedBuffer {
	/**
	 * The decoded data buffer.
	 */
	public byte[] data;
	
	/**
	 * Data length.
	 */
	public int length;
	
	/**
	 * Default constructor.
	 * @param data the data buffer
	 * @param length the data length
	 */
	public DecodedBuffer(byte[] data, int length) {
		// This holds the caller's array itself, not a copy; length may be shorter than
		// data.length.
		super();
		this.data = data;
		this.length = length;
	}
}
