/*
 * Turns an image into single-line Base64 text, either from a file path or from a Bitmap re-encoded
 * as JPEG, and adds two file helpers: one reports a file's size in bytes, the other appends text
 * to a file at the external storage root. The methods share no state and can be called in any
 * order. The two encoders differ only in where the bytes come from, and both log the byte count
 * through L before encoding.
 */
package com.manager.electrombilemanager.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class Base64Utils {

    /**
     * @param imgFile
     * @return 图片地址，转为base64
     * @throws Exception
     */
    public static String imageToBase64(String imgFile) throws Exception {
        // 将图片文件转化为字节数组字符串，并对其进行Base64编码处理
        InputStream in = null;
        byte[] data = null;

        // 读取图片字节数组
        in = new FileInputStream(imgFile);
        // The buffer is sized from available(), which for a freshly opened local file is its
        // length, and is filled by the single read below.
        data = new byte[in.available()];

        in.read(data);

        // 打印长度
        L.Li(data.length + "===============byte[] 大小=========");

        in.close();

        // NO_WRAP puts no line breaks in the output, so the result is one line; every 3 input
        // bytes become 4 characters, so a 3,000-byte image gives 4,000 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * bitmapToBase64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays null when the bitmap is null or compressing fails, so callers must handle a null
        // result.
        String result = null;
        ByteArrayOutputStream baos = null;

        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                // Quality 100 is the highest JPEG setting, and the output is JPEG whatever the
                // bitmap came from, so any transparency is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray
                // still returns every compressed byte after this.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();

                // 打印长度
                L.Li(bitmap + "===========================" + bitmapBytes.length);

                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {

                if (baos != null) {

                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * getFileSize
     */
    public static long getFileSize(File imgFile) throws Exception {
        long fileSize = 0;
        // A missing file is not an error here: it is created empty and 0 is returned, and an
        // IOException from createNewFile, such as one for a missing parent directory, goes to the
        // caller.
        if (imgFile.exists()) {

            FileInputStream fis = new FileInputStream(imgFile);
            // available() on a freshly opened local file gives its length in bytes, capped at
            // Integer.MAX_VALUE.
            fileSize = fis.available();
            fis.close();
            return fileSize;
        } else {

            imgFile.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
            return fileSize;
        }

    }

    /**
     * saveToFile
     */
    public static void saveToFile(String data) {
        // When external storage is not mounted the call does nothing and reports nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            BufferedWriter out = null;
            try {
                // The true flag opens aaa.txt in append mode, and newLine runs before write, so
                // each call adds a line break and then the data, and the file starts with an empty
                // line.
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getCanonicalPath() + "/aaa.txt", true)));
                out.newLine();
                out.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
