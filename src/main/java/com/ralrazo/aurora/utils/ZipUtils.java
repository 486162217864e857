package com.ralrazo.aurora.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public abstract class ZipUtils {
    private static final char[] DEFAULT_PASSWORD = "calendar_20241203".toCharArray();
    /**
     * srcFile is the entry name relative to path, so directories recurse with "/" joined names.
     */
    public static void addFileToZip(String path, String srcFile, ZipOutputStream zipOut) throws IOException {
        if( zipOut == null ){
            return;
        }
        File fileTemp = new File(path + srcFile);
        if (fileTemp.isFile()) {
            ZipEntry zipEntry = new ZipEntry(srcFile);
            FileInputStream inputStream = new FileInputStream(fileTemp);
            zipOut.putNextEntry(zipEntry);

            int len;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                zipOut.write(buffer, 0, len);
            }
            zipOut.closeEntry();
            inputStream.close();

        } else {
            String fileList[] = fileTemp.list();
            // Empty folders get an explicit entry ending in "/" so they survive the round trip.
            if( fileList.length <= 0 ){
                ZipEntry zipEntry = new ZipEntry(srcFile + "/");
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++) {
                addFileToZip(path,srcFile + "/" + fileList[i], zipOut);
            }

        }
    }

    public static boolean zipFolderSafely(File inputFile, File outputFile) {
        try {
            return zipDirectory(inputFile, outputFile);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return false;
    }

    /**
     * 将文件夹内容压缩到zip文件，可选AES加密
     */
    public static void addFolderToZip(boolean encryption,File sourceFolder, File zipFile) throws ZipException {
        ZipFile zip = null;
        try {
            ZipParameters parameters;
            if (encryption) {
                parameters = createAesZipParameters();
                zip = new ZipFile(zipFile, DEFAULT_PASSWORD);
            } else {
                parameters = new ZipParameters();
                zip = new ZipFile(zipFile);
            }
            parameters.setIncludeRootFolder(false);

            // 添加文件夹
            zip.addFolder(sourceFolder, parameters);

        } finally {
            IoUtils.closeQuietly(zip);
        }
    }

    /**
     * Returns true on success and throws on failure; a single file is zipped under its own name.
     */
    public static boolean zipDirectory(File file, File zipfile) throws IOException {
        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(zipfile));

            if (file.isDirectory()) {
                String fileList[] = file.list();

                for (int i = 0; i < fileList.length; i++) {
                    addFileToZip(file + "/", fileList[i],zipOut);
                }
            } else {
                addFileToZip(file.getParent() + "/", file.getName(), zipOut);
            }
            zipOut.flush();
            zipOut.finish();
        } finally {
            IoUtils.closeQuietly(zipOut);
        }

        return true;
    }

    public static void unzipFile(File zipFile, File outputDir) {
        ZipInputStream zipInputStream = null;
        FileOutputStream os = null;
        // Entry names are joined onto this path, then checked to stay inside outputDir.
        String canonicalPath = outputDir.getAbsolutePath();
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory entries end with "/", which is stripped before the path is built.
                    name = name.substring(0, name.length() - 1);
                    File folder = new File(canonicalPath + "/" + name);
                    if (!isInsideDirectory(folder, outputDir)) {
                        throw new SecurityException("file path fatal");
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(canonicalPath + "/" + name);
                    if (!isInsideDirectory(file, outputDir)) {
                        throw new SecurityException("file path fatal");
                    }
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    os = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        os.flush();
                    }
                    // Each file's stream is closed before the next entry; the finally block closes
                    // only the last one again.
                    IoUtils.closeQuietly(os);
                }
            }
        } catch (Throwable t){
            // Checked exceptions are rethrown without being declared, so callers see the original
            // type.
            throw sneakyThrow(t);
        } finally {
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly(zipInputStream);
        }
    }

    // 防止zip条目路径跳出输出目录
    private static boolean isInsideDirectory(File file, File dir) throws IOException {
        // Canonical paths resolve "..", so an entry like "../x" fails the prefix check; the
        // separator stops "out2" matching "out".
        String filePath = file.getCanonicalPath();
        String dirPath = dir.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

    // 不声明受检异常直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * AES加密配置
     */
    public static ZipParameters createAesZipParameters() {
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        return parameters;
    }
}
