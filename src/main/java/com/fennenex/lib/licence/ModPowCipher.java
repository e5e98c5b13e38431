package com.fennenex.lib.licence;

/**
 * Modular exponentiation used for licence keys.
 */
public final class ModPowCipher {

	/**
	 * Encodes a value using modpow.
	 * 
	 * @param aI
	 *            Value to encode.
	 * 
	 * @return Encoded value.
	 */
	public long modPow(final long aI) {
		// Raises the value to the power 65537 modulo the fixed modulus, so the result fits in a
		// long.
		BigNumber bigValue = new BigNumber(aI);

		BigNumber result = bigValue.modPow(this.exponent, this.modulus);
		return result.toLong();
	}

	private BigNumber	exponent	= new BigNumber(65537L);

	private BigNumber	modulus	    = new BigNumber(1152921501104420731L);
}
