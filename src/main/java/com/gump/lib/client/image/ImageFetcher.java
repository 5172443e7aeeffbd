/*
 * Downloads a URL's bytes into a file in the app cache directory and returns that file, replacing
 * any earlier download of the same URL.
 */
package com.gump.lib.client.image;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImageFetcher {

    /** Downloads the image into the cache folder. */
    public static File downloadBitmap(Context ctx, String url) throws IOException {
        // The name comes from the URL's hash, so a repeat download of the same URL overwrites the
        // same file; a hash of -1 gives "img_ffffffff".
        File file = new File(ctx.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
        InputStream in = new URL(url).openStream();
        try {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
        return file;
    }
}
