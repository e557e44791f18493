/*
 * Subclasses FileProvider with no changes, so it has all of FileProvider's behaviour under its own
 * class name.
 */
package com.mivorio.dev883054.app1034686;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
