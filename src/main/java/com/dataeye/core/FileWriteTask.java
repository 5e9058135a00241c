/*
 * Worker task that writes a byte array to a file as Base64 text, replacing the file's contents
 * through Util.writeFile.
 */
package com.dataeye.core;

import com.dataeye.serial.Base64Encoder;

class FileWriteTask implements Runnable {
	private final String path;
	private final byte[] data;

	FileWriteTask(String path, byte[] data) {
		this.path = path;
		this.data = data;
	}

	@Override
	public void run() {
		Util.writeFile(path, Base64Encoder.encode(data));
	}
}
