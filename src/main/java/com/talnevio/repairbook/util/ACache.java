package com.talnevio.repairbook.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * 简单的磁盘缓存 (cacheDir/ACache)
 * Each key is one file named after the key. The file holds the moment the value expires
 * (milliseconds since the epoch) on its first line and the value after it.
 */
public class ACache {

    private static ACache instance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public synchronized static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (instance == null || !instance.cacheDir.equals(dir)) {
            instance = new ACache(dir);
        }
        return instance;
    }

    /**
     * 保存字符串, saveTimeSeconds 秒后过期
     * A failed write is only logged; the cache is a convenience, not a store callers rely on.
     */
    public void put(String key, String value, int saveTimeSeconds) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return;
        }
        long deadline = System.currentTimeMillis() + saveTimeSeconds * 1000L;
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(cacheDir, key)), StandardCharsets.UTF_8);
            writer.write(deadline + "\n");
            writer.write(value == null ? "" : value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
