package com.zalriria.android.kidbook;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.ClassUtils;

/**
 * Unpacks a book zip under a folder. The zip holds one top folder with _book.json, backgrounds/
 * and sounds/.
 */
public class Decompress {
	private final String TAG = "DEBUG -- " + ClassUtils.getShortClassName(getClass());

	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	/**
	 * Unpacks every entry under location; entries that would land outside it are skipped.
	 * @return String - the zip's top folder name, the book's folder under location
	 */
	public String unzip() throws IOException {
		File base = new File(location).getCanonicalFile();
		String basePath = base.getPath() + File.separator;
		String bookName = null;
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry ze;
			byte[] data = new byte[8192];
			while ((ze = zin.getNextEntry()) != null) {
				File target = new File(base, ze.getName()).getCanonicalFile();
				if (!target.getPath().startsWith(basePath)) {
					Log.e(TAG, "Skipping entry outside [" + location + "]: " + ze.getName());
					continue;
				}
				if (bookName == null) {
					bookName = target.getPath().substring(basePath.length()).split("/")[0];
				}
				Log.v(TAG, "Unzipping " + ze.getName());
				if (ze.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					while ((n = zin.read(data)) != -1) {
						out.write(data, 0, n);
					}
				} finally {
					out.close();
				}
				zin.closeEntry();
			}
		} finally {
			zin.close();
		}
		return bookName;
	}
}
