/*
 * Callback variant adding an empty onBytes hook for raw byte results.
 */
package com.lenovo.ledriver.netdisk.http;

import java.io.IOException;

public abstract class ByteStreamCallback extends Callback {
	public void onBytes(Object tag, byte []data, int sequenceID, IOException ex)
	{
		
	}
}
