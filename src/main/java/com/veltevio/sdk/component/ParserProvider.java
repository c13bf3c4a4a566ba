/*
 * A content provider that serves files through openFile only. The uri's last path segment picks a
 * parser from ProviderParserFactory, that parser maps the uri and mode to a File, and the file is
 * opened with ParcelFileDescriptor in the requested mode. A missing parser or a null file ends in
 * FileNotFoundException. query, getType and insert return null, and delete and update return 0.
 */
package com.veltevio.sdk.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.veltevio.sdk.component.parser.IUriParser;
import com.veltevio.sdk.component.parser.ProviderParserFactory;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets other apps open the SDK's files: content://AUTHORITY/PATH?action=... is handed to the
 * parser for PATH, and the file it gives is opened in the mode asked.
 */
public class ParserProvider extends ContentProvider {

    private final ProviderParserFactory factory = new ProviderParserFactory();

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; there is nothing else to set up.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        IUriParser parser = factory.createParser(uri.getLastPathSegment());
        File file = parser == null ? null : parser.parseToFile(getContext(), uri, mode);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // parseMode turns "r" into read-only and "rw" into read-write; an unknown mode string
        // throws IllegalArgumentException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
