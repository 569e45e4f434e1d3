package com.amazon.dee.alexaonwearos.config;

import android.content.res.AssetManager;

import androidx.annotation.VisibleForTesting;

import com.amazon.dee.alexaonwearos.logging.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * Copies the bundled CA certificate file out of the application assets.
 */
public final class AndroidCAcertpem {
	private static final String TAG = "AndroidCacertPem";
	private AndroidCAcertpem() {

	}

	/**
	 * This method copies cacert.pem file from assets into the certs directory
	 * below the given directory.
	 * This method will execute file I/O operations if the file is not present.
	 *
	 * @param assetManager assetManager of the application instance.
	 * @param externalFilesDirectoryPath Directory to copy the file into.
	 */
	public static void copyCertFile(final AssetManager assetManager, final String externalFilesDirectoryPath) {
		// An existing file is never overwritten, even if its contents differ from the bundled
		// asset.
		File cacertPemFile = getFile(externalFilesDirectoryPath, "certs/cacert.pem");
		if (cacertPemFile.exists()){
			Log.debug(TAG, "Stopping copy operation for cacert.pem file as it already exists");
			return;
		}
		// The asset path and the relative destination path are the same, "certs/cacert.pem". The
		// stream is closed by try-with-resources.
		try (final InputStream in = assetManager.open("certs/cacert.pem")) {
			copyToFile(in, getFile(externalFilesDirectoryPath, "certs/cacert.pem"));
			Log.debug(TAG, "Successfully copied cacert.pem file to certs directory");
		} catch (final IOException ex) {
			Log.error(TAG, "Error copying file. Error: " + ex.getLocalizedMessage());
			// I/O failures are rethrown unchecked, so the caller cannot go on without the
			// certificate file.
			throw new RuntimeException("Failed to copy cacert.pem file.", ex);
		}
	}

	/**
	 * getFile and copyToFile are seams that tests can override.
	 */
	@VisibleForTesting
	protected static File getFile(String parentLocation, String fileName){
		return new File(parentLocation, fileName);
	}

	@VisibleForTesting
	protected static void copyToFile(InputStream in, File file) throws IOException {
		// commons-io creates the missing parent directories, such as certs, before writing.
		FileUtils.copyToFile(in, file);
	}

}
