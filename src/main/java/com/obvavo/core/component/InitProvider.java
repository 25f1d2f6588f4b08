/*
 * Lets a subclass run setup code when the provider is created, which the platform does for
 * providers hosted in a process after Application.attachBaseContext and before
 * Application.onCreate, so init runs after the consent gate. The query, insert, update, delete and
 * getType methods return null or 0, so the provider serves no data.
 */
package com.obvavo.core.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 在 ContentProvider 创建时执行初始化，子类实现 init
 */
public abstract class InitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        init();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    protected abstract void init();
}
