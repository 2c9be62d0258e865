/*
 * Copies an asset bundled with the app into a file of the same name under desFolder, reading it
 * from the application's AssetManager one byte at a time through buffered streams. Any failure is
 * printed and rethrown, and whichever streams were opened are closed in finally.
 */
package com.bravano.vvportal.qr;

import android.content.res.AssetManager;

import com.bravano.vvportal.BaseApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AssetCopier {

    public static void copyAssetToFile(File desFolder, String fileName) throws IOException {
        AssetManager am = BaseApplication.instance.getResources().getAssets();

        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            // Opening the output first creates or truncates the destination file before the asset
            // itself is opened.
            bos = new BufferedOutputStream(new FileOutputStream(new File(desFolder, fileName)));
            bis = new BufferedInputStream(am.open(fileName));


            int i;
            while((i = bis.read()) != -1) {
                bos.write(i);
            }
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if(bos != null)
                bos.close();
            if(bis != null)
                bis.close();
        }
    }
}
