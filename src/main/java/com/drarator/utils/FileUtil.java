package com.drarator.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * @ClassName FileUtil
 * @description: 日志文件写入
 */
public class FileUtil {

    /**
     * Appends text to dirPath + fileName, creating the folder first. It is called from Bluetooth
     * callback threads and may lack storage permission, so any failure is only printed.
     */
    public static synchronized void writeFile(String dirPath, String fileName, String text) {
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try (Writer writer = new OutputStreamWriter(
                    new FileOutputStream(new File(dir, fileName), true), StandardCharsets.UTF_8)) {
                writer.write(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
