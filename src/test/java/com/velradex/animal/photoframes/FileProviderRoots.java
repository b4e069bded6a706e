package com.velradex.animal.photoframes;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots of its first use in a static cache, but each Robolectric test has
 * its own storage folder: tests that reach FileProvider clear the cache first.
 */
class FileProviderRoots {

    static void clear() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
