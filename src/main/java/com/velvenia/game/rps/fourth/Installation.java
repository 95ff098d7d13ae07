package com.velvenia.game.rps.fourth;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The id of this installation: a random UUID made on the first call and kept in the app's files
 * dir, so every later call (and every later run) returns the same id.
 */
public final class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	private Installation() {
	}

	public static synchronized String id(Context context) {
		File file = new File(context.getFilesDir(), INSTALLATION);
		try {
			// Only the first call ever writes; the method is synchronized so two first calls
			// cannot both write an id.
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			// The whole file is read back, a 36-byte UUID string, so the int cast cannot overflow.
			byte[] bytes = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(bytes);
			} finally {
				in.close();
			}
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			// A failed read or write becomes unchecked; the method never returns null.
			throw new RuntimeException(e);
		}
	}
}
