/*
 * copy moves raw resources and downloads into database files and closes both streams.
 * saveDataToLocal and loadDataFromLocal work as a pair, using Java serialization on files named by
 * key in the private files dir. Their I/O errors are printed and swallowed rather than thrown.
 */
package com.xh.judicature.service;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * File helpers: stream copy, and objects kept by key as serialized files in the app's files dir.
 */
public class FileUtil {

	/**
	 * Writes the whole stream to target, replacing it, and closes the stream.
	 */
	public static void copy(InputStream in, File target) throws IOException {
		// Opening target truncates it first, so a read failure partway leaves a shortened file.
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			// Both streams close even when reading or writing throws; the output closes before the
			// input.
			out.close();
			in.close();
		}
	}

	/**
	 * Serializes data (which may be null) under key, replacing what was saved before.
	 */
	public static void saveDataToLocal(Context context, String key, Object data) {
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE overwrites an existing file with the same key.
			out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			out.writeObject(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns what was saved under key, or null when nothing was saved or it can't be read back.
	 */
	public static Object loadDataFromLocal(Context context, String key) {
		// A missing file is answered without opening it, so the normal never-saved case prints no
		// stack trace.
		if (!context.getFileStreamPath(key).exists()) {
			return null;
		}
		InputStream file = null;
		ObjectInputStream in = null;
		try {
			file = context.openFileInput(key);
			in = new ObjectInputStream(file);
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// An empty or broken file fails in the ObjectInputStream constructor: the file is
			// closed by itself then.
			try {
				if (in != null) {
					in.close();
				} else if (file != null) {
					file.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
