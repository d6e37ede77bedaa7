// Stand-in for the password unzip library (not served by the registries): hands on to zip4j.
package ir.mahdi.mzip.zip;

import android.util.Log;

import net.lingala.zip4j.ZipFile;

import java.io.IOException;

public class ZipArchive {
    public static void unzip(String zipPath, String destDir, String password) {
        try (ZipFile zipFile = new ZipFile(zipPath, password.toCharArray())) {
            zipFile.extractAll(destDir);
        } catch (IOException e) {
            Log.e("ZipArchive", "unzip " + zipPath + ": " + e.getMessage());
        }
    }
}
