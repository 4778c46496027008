/*
 * Resolves a named entry in the app's cache area for callers; only a path is built, so nothing is
 * created or checked on disk.
 */
package com.rd.kailong;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class APKUtil {

    /**
     * 缓存目录：外部存储已挂载时用外部缓存目录，否则用内部缓存目录
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(cacheDir, uniqueName);
    }
}
