/*
 * Replacement for android.support.v4.content.FileProvider (support library): only getUriForFile, which builds
 * the content:// Uri the library would give (content://<authority>/files/<name>). No provider is served.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
	public static Uri getUriForFile(Context context, String authority, File file) {
		return new Uri.Builder().scheme("content").authority(authority).appendPath("files")
				.appendPath(file.getName()).build();
	}
}
