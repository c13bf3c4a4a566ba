/*
 * Turns a provider request URI and an access mode into a file, or null.
 */
package com.veltevio.sdk.component.parser;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public interface IUriParser {
    File parseToFile(Context context, Uri uri, String mode);
}
