package com.rs.autokiller.autokiller;

import android.app.ActivityManager;
import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads memory figures from /proc/meminfo and the ActivityManager.
 */
public final class MemoryReader {

	/**
	 * Cached total memory of device
	 */
	public static Integer cachedTotalMb;

	private long totalBytes;
	private long freeBytes;
	private long cachedBytes;

	/**
	 * Only the first 1024 bytes of /proc/meminfo are read. Fields past that point keep their zero
	 * value.
	 */
	private byte[] readBuffer = new byte[1024];

	public MemoryReader() {
		readMeminfo();
	}

	/**
	 * @param context
	 *            - Context
	 * @return available memory of device in MB
	 */
	public static int getAvailableMemoryMb(final Context context) {
		final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);

		// Bytes to MB, for example 1073741824 / 1048576 = 1024.
		return (int) (memInfo.availMem / 1048576L);
	}

	/**
	 * Read the next long from the byte array. Note that this assumes the next
	 * long is in kB units (since thats what all the caller need anyways), and
	 * will convert its return value accordingly to byte units.
	 *
	 * @return The value parsed.
	 */
	private static long parseKbValue(final byte[] buffer, int offset) {
		int start, end;

		for (;;) {
			// Returns 0 if the line ends before any digit appears.
			if (offset >= buffer.length || buffer[offset] == '\n') {
				return 0;
			}
			if (buffer[offset] >= '0' && buffer[offset] <= '9') {
				break;
			}
			offset++;
		}
		start = offset++;
		for (; offset < buffer.length; offset++) {
			if (buffer[offset] < '0' || buffer[offset] > '9') {
				break;
			}
		}
		end = offset;

		// For example, "MemTotal:   2048000 kB" gives 2048000 * 1024 = 2097152000 bytes. The long
		// multiplier keeps large kB counts from overflowing int.
		return Integer.parseInt(new String(buffer, start, end - start)) * 1024L;
	}

	private static boolean matchesAt(final byte[] buffer, final int offset, final String str) {
		final int N = str.length();
		if (offset + N >= buffer.length) {
			return false;
		}
		for (int i = 0; i < N; i++) {
			if (buffer[offset + i] != str.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private MemoryReader readMeminfo() {
		totalBytes = 0L;
		freeBytes = 0L;
		cachedBytes = 0L;

		try {
			final FileInputStream is = new FileInputStream("/proc/meminfo");

			int len = is.read(readBuffer);
			is.close();
			final int bufferLen = readBuffer.length;
			final int count = 3;
			int i = 0, numFound = 0;

			// Stops early once all three fields have been found.
			while (i < len && numFound < count) {
				if (matchesAt(readBuffer, i, "MemTotal")) {
					// Skips the label so that digit scanning starts after it.
					i += 8;
					totalBytes = parseKbValue(readBuffer, i);
					numFound++;
				} else if (matchesAt(readBuffer, i, "MemFree")) {
					i += 7;
					freeBytes = parseKbValue(readBuffer, i);
					numFound++;
				} else if (matchesAt(readBuffer, i, "Cached")) {
					i += 6;
					cachedBytes = parseKbValue(readBuffer, i);
					numFound++;
				}

				// Moves to the start of the next line. Each pass of the outer loop inspects only
				// line beginnings.
				while (i < bufferLen && readBuffer[i] != '\n') {
					i++;
				}
				i++;
			}
		} catch (final java.io.FileNotFoundException e) {
			// values stay zero
		} catch (final IOException e) {
			// values stay zero
		}
		return this;
	}

	public final int getTotalMemoryMb() {
		if (cachedTotalMb != null) {
			return cachedTotalMb;
		} else {
			// When cachedTotalMb is set, it overrides the meminfo value. For example, 2097152000
			// bytes / 1048576 = 2000 MB.
			return (int) (totalBytes / 1048576L);
		}
	}
}
