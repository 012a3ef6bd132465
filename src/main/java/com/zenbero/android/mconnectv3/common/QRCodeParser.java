package com.zenbero.android.mconnectv3.common;

import android.content.Context;

/***
 * QRCodeParser interface defines behavior of QRCodeParser classes. Classes which implements 
 * this interface can parse QR codes for Mconnect
 */
public interface QRCodeParser {
	/***
	 * Check and parse data result
	 * 
	 * @param context The application context used for decryption.
	 * @param result The data result to check
	 * @return true if the result is valid, false if otherwise.
	 */
	public boolean isCorrectFormat(Context context, String result);
	/***
	 * Return normalized string result
	 * 
	 * @return normalized string result
	 */
	public String getStandardResult();
}
