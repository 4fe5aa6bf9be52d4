/*
 * Static helpers for the app's image and file storage. Directory getters build paths under the
 * app's internal files dir (practices, photo, img, scale_video) and most of them create the
 * directory as a side effect. Bitmap helpers blur with RenderScript, scale and center-crop, and
 * step JPEG quality down to fit a byte limit. Saving to the shared gallery goes through MediaStore
 * on Android Q and later, and otherwise writes a file under PICTURE_PATH and broadcasts a media
 * scan. The remaining helpers delete files and directories and zip log files with zip4j.
 */
package com.synotor.bluemango.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.synotor.bluemango.MainApplication;

import app.logging.Logger;

import app.logging2.LogFileManager;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;

/**
 * Abstract with only static members, so it is used without instances.
 */
public abstract class FileUtils {


    private static int COUNTER_ONE = 0;
    private static int COUNTER_TWO = 0;

    /**
     * 对图片进行高斯模糊<p>
     *
     * @param originBitmap the origin bitmap
     * @param radius       the radius
     * @param scale        the scale
     * @return the bitmap
     */
    public static Bitmap blurBitmap(Context context, Bitmap originBitmap, int radius, float scale) {
        Logger.log("blur bitmap, bitmap origin size:"+originBitmap.getWidth()+" * "+originBitmap.getHeight());
        // 根据缩放比例获取实际高宽
        int width = (int) (originBitmap.getWidth() * scale);
        int height = (int) (originBitmap.getHeight() * scale);

        // If width and height equal the original's, createScaledBitmap may return the original
        // itself, and the blur below is then written into it.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(originBitmap, width, height, false);

        RenderScript rs = RenderScript.create(context);
        Logger.log("blur bitmap, bitmap post size:"+width+" * "+height);

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, inputBitmap);

        // Output allocation has the same type as the input, so its pixels can be copied back into
        // inputBitmap.
        Allocation blurOutput = Allocation.createTyped(rs, overlayAlloc.getType());

        // 使用 RenderScript 内置的模糊效果处理它
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        blurScript.setInput(overlayAlloc);
        // ScriptIntrinsicBlur accepts radii greater than 0 and up to 25; other values make
        // setRadius throw.
        blurScript.setRadius(radius);
        blurScript.forEach(blurOutput);
        blurOutput.copyTo(inputBitmap);

        // Destroyed only after copyTo, since the allocations and script belong to this context.
        rs.destroy();
        return inputBitmap;
    }

    /**
     * 极端压缩 Bitmap，确保转换为字节数组后长度小于 32KB
     *
     * @param bitmap the bitmap
     * @return 字节数组 byte [ ]
     */
    public static byte[] compressToByteArray(Bitmap bitmap) {
        int maxWidth = 150;
        int maxHeight = 150;
        Bitmap outputBitmap = bitmap;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 如果宽度或高度超过 maxWidth 和 maxHeight，缩放和裁剪到 maxWidth * maxHeight
            if (width > maxWidth || height > maxHeight) {
                outputBitmap = FileUtils.scaleAndCropBitmap(bitmap, maxWidth, maxHeight);
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int quality = 90;

            // 逐渐降低压缩质量，并确保大小不超过 32KB
            while (quality >= 10) {
                // Reset so each attempt measures only its own encoding.
                output.reset();
                outputBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);

                if (output.size() <= 32 * 1024) { // 32KB 限制
                    break;
                }

                quality -= 10;
            }

            return output.toByteArray();
        } finally {
            // Recycles only the intermediate bitmap made here, never the caller's.
            if (outputBitmap != bitmap) {
                outputBitmap.recycle();
            }

        }
    }

    /**
     * Clear scale video dir.<p>
     */
    public static void clearScaleVideoDir(){
        // Passes false so no directory is created; only plain files directly inside are deleted
        // and subdirectories are left.
        String scaleVideoDir = FileUtils.getScaleVideoDir(false);
        File file = new File(scaleVideoDir);
        if (file.exists() && file.isDirectory()){
            File[] files = file.listFiles();
            for (File file1 : files) {
                if (file1.isFile()) {
                    file1.delete();
                }
            }
        }
    }

    /**
     * Depth-first, because File.delete fails on a non-empty directory; a null, missing or
     * non-directory argument is ignored, so a plain file passed in is not deleted.
     */
    public static void deleteRecursively(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children) {
                if (child.isFile()) {
                    Logger.log("FileUtils Deleting file: " + child.getAbsolutePath());
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
            dir.delete();
        }
    }


    // home路径
    public static File getAppFilesDir() {
        return MainApplication.getInstance().getFilesDir();
    }

    /**
     * 获取子路径
     *
     * @param root   the parent path
     * @param subDir the sub dir
     * @return the app sub dir
     */
    public static File getAppSubDir(String root, String subDir) {
        // root "a" with a null or empty subDir gives files/a; root "a" with subDir "b" gives
        // files/a/b; the directory is created if missing.
        File file = MainApplication.getInstance().getFilesDir();
        String path;
        if (subDir == null || subDir.isEmpty()) {
            path = String.format("%s/%s", file.getPath(), root);
        } else {
            path = String.format("%s/%s/%s", file.getPath(), root, subDir);
        }
        file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Resolve file file.<p>
     *
     * @param dir      the dir
     * @param fileName the file name
     * @return the file
     */
    public static File resolveFile(String dir, String fileName) {
        // Only builds the path; nothing on disk is checked or created.
        String path = String.format("%s/%s", dir, fileName);
        return new File(path);
    }

    /**
     * 获取练习的根目录
     *
     * @param originId the origin id
     * @return the practice dir
     */
    public static File getPracticeDir(String originId) {
        // Resolves to files/practices/<originId>, created if missing.
        String path = String.format("%s/%s/%s", MainApplication.getInstance().getFilesDir().getPath(), "practices", originId);
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 根据练习的 id 获取练习的 piece 目录
     *
     * @param originId the origin id
     * @return the practice piece dir
     */
    public static File getPracticePieceDir(String originId) {
        // Resolves to files/practices/<originId>/piece, created if missing.
        String path = String.format("%s/%s/%s/%s", MainApplication.getInstance().getFilesDir().getPath(), "practices", originId, "piece");
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Gets practice file.<p>
     *
     * @param name the name
     * @return the practice file
     */
    public static File getPracticeFile(String name) {
        // Creates the directory practices/<name> and returns the file practices/<name>/<name>
        // inside it; the File is formatted through its path string.
        String path = String.format("%s/%s", getPracticeDir(name), name);
        return new File(path);
    }

    /**
     * 返回相册文件对象
     */
    public static File getPhotoDir() {
        File dir = new File(getAppFilesDir(), "photo");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }


    /**
     * 删除文件
     *
     * @param path the path
     * @return the boolean
     */
    public static boolean deleteFile(String path) {
        // Returns false both when the file does not exist and when File.delete fails.
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        } else
            return false;
    }

    /**
     * Has no leading slash, so File resolves it against the process's current working directory.
     */
    public final static String PICTURE_PATH = "sdcard/" + Environment.DIRECTORY_PICTURES + "/qin/";

    /**
     * Writes <fileName>.jpg at JPEG quality 90, creating the directory and file if needed; returns
     * a file Uri, or null on IOException.
     */
    public static Uri saveBitmapToPictures(Bitmap bitmap, String fileName) {
        try {
            File dir = new File(PICTURE_PATH);
            File file = new File(dir, fileName + ".jpg");
            Logger.log("FileUtils save bitmap %s to %s", file.getPath(), dir.getPath());
            if (!dir.exists() || !dir.isDirectory()) {
                Logger.log("FileUtils save bitmap mkdirs result = %s", dir.mkdirs());
            }
            if (!file.exists()) {
                Logger.log("FileUtils save bitmap new file result = %s", file.createNewFile());
            }
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();
            return Uri.fromFile(file);
        } catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Save bitmap to.<p>
     *
     * @param bitmap the bitmap
     * @param path   the image file name
     */
    public static String saveBitmapToImageDir(Bitmap bitmap, String path, int level) {
        // path is relative to files/img; level is the JPEG quality from 0 to 100. The computed
        // path is returned even if writing threw.
        String fname = getImageFilePath(path);
        try {
            File file = new File(fname);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, level, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fname;
    }

    private static String getImageFilePath(String fileName){
        return getAppFilesDir().getAbsolutePath() + "/img/" + fileName;
    }

    public static String getScaleVideoDir(boolean mkdirs) {
        // Returns a path string rather than a File; the directory is created only when mkdirs is
        // true.
        String path = getAppFilesDir().getAbsolutePath() + "/scale_video";
        File dirFile = new File(path);
        if (mkdirs && !dirFile.isDirectory()) {
            dirFile.mkdirs();
        }
        return path;
    }

    /**
     * Has image file boolean.<p>
     *
     * @param path the path
     * @return the boolean
     */
    public static boolean hasImageFile(String path){
        try {
            // Checks existence under files/img using the same path rule as saveBitmapToImageDir.
            String fname = getImageFilePath(path);
            File file = new File(fname);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存图片到相册
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String fname) {
        // Android Q and later save through MediaStore; older versions write the file directly and
        // then ask the media scanner to index it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveBitmapToGalleryQ(context, bitmap, fname);
        }

        Uri uri = saveBitmapToPictures(bitmap, fname);
        try {
            // Rebuilds the same path saveBitmapToPictures wrote: PICTURE_PATH plus fname plus
            // ".jpg".
            String filepath = "sdcard/"+ Environment.DIRECTORY_PICTURES+"/qin/"+fname + ".jpg";
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filepath))));
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private static boolean saveBitmapToGalleryQ(Context context, Bitmap bitmap, String fname){
        ContentValues values = new ContentValues();
        //设置文件名
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fname + ".jpg");
        //设置文件类型
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        //设置图片路径
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/qin/");
        ContentResolver contentResolver = context.getContentResolver();
        // insert creates the gallery entry before any bytes are written.
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Logger.e("saveBitmapToGalleryQ: insert uri is null");
            return false;
        }

        try (OutputStream fos = contentResolver.openOutputStream(uri)) {
            if (fos == null){
                Logger.e("saveBitmapToGalleryQ: output stream is null");
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
            // If writing fails, the inserted entry is deleted so no empty image is left in the
            // gallery.
            contentResolver.delete(uri, null, null);
        }
        return false;
    }

    /**
     * 对 Bitmap 进行缩放和裁剪
     *
     * @param bitmap    原始 Bitmap
     * @param maxWidth  目标宽度
     * @param maxHeight 目标高度
     * @return 缩放和裁剪后的 Bitmap
     */
    public static Bitmap scaleAndCropBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap scaledBitmap;
        // Scales so the shorter side equals its target while keeping the aspect ratio, then crops
        // the center. For 300 x 200 to 150 x 150: width is not less than height, so it scales to
        // (300 * 150) / 200 = 225 x 150, then crops 150 x 150 at x = 37, y = 0.
        if (width < height) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, (height * maxWidth) / width, true);
        } else {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (width * maxHeight) / height, maxHeight, true);
        }
        Logger.log("scale bitmap width = "+scaledBitmap.getWidth()+", height = "+scaledBitmap.getHeight());
        int x = (scaledBitmap.getWidth() - maxWidth) / 2;
        int y = (scaledBitmap.getHeight() - maxHeight) / 2;

        Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, x, y, maxWidth, maxHeight);
        // createBitmap may return the same bitmap when the crop covers it entirely, so it is
        // recycled only when a new one was made.
        if (croppedBitmap != scaledBitmap) {
            scaledBitmap.recycle();
        }
        return croppedBitmap;
    }

    /**
     * Zip files.<p>
     *
     * @param tofile      the tofile
     * @param fromFilePaths the from file paths
     * @throws ZipException the zip exception
     */
    public static void zipFiles(String tofile, String... fromFilePaths) throws ZipException {

        // Returns without creating the archive when no source paths are given.
        if (fromFilePaths == null || fromFilePaths.length == 0){
            return;
        }

        ZipParameters zipParameters = new ZipParameters();
        ZipFile zip = new ZipFile(tofile);
        for (String filePath : fromFilePaths) {
            zip.addFile(new File(filePath), zipParameters);
        }
    }

    /**
     * Zip agora logs file.<p>
     *
     * @param context  the context
     * @param prefixFile the prefix file
     * @return the file
     */
    public static File zipAgoraLogs(Context context, String prefixFile){
        final File dir = LogFileManager.getLogDir(context);
        // With find and the unescaped dot, any name starting with agorartm followed later by some
        // character and "log" matches: both agorartm.log and agorartm_1.log.bak qualify.
        final Pattern pattern = Pattern.compile("^agorartm(.*).log");
        String[] logNames = dir.list((dir1, name) -> pattern.matcher(name).find());
        if (logNames != null && logNames.length > 0){
            for (int i = 0; i < logNames.length; i++) {
                // dir.list yields bare names, but zipFiles needs full paths, so each name is
                // prefixed with the log directory.
                logNames[i] = String.format("%s/%s", LogFileManager.getLogDir(context), logNames[i]);
            }
        }
        // The archive is written into the log directory as <prefixFile>.zip; that File is
        // returned, or null on ZipException.
        String logZipPath = String.format("%s/%s.zip", dir, prefixFile);
        try {
            List<String> logList = new ArrayList<>();
            if (logNames != null) {
                logList.addAll(ArraysKt.asList(logNames));
            }
            zipFiles(logZipPath, logList.toArray(new String[0]));
            return new File(logZipPath);
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return null;
    }
}
