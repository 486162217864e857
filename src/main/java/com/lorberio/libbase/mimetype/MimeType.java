package com.lorberio.libbase.mimetype;

import androidx.collection.ArraySet;

import java.util.Arrays;
import java.util.Set;

/**
 * Maps MIME type strings to file suffixes. Several constants share one suffix (bmp, mkv, avi, m4v,
 * xml) or one type string, so a lookup by either can match more than one constant.
 */
public enum MimeType {
    /**
     * 图片
     */
    JPEG("image/jpeg", arraySetOf("jpg", "jpeg")),
    PNG("image/png", arraySetOf("png")),
    GIF("image/gif", arraySetOf("gif")),
    BMP("image/x-ms-bmp", arraySetOf("bmp")),
    /**
     * Same "bmp" suffix as BMP with a different type string; a suffix lookup matches both.
     */
    BMP2("image/bmp", arraySetOf("bmp")),
    WEBP("image/webp", arraySetOf("webp")),
    TIF("image/tiff", arraySetOf("tif", "tiff")),
    PSD("image/psd", arraySetOf("psd")),
    RAF("image/x-fuji-raf", arraySetOf("raf")),
    NEF("image/x-nikon-nef", arraySetOf("nef")),
    KDC("image/kdc", arraySetOf("kdc")),
    ORF("image/x-olympus-orf", arraySetOf("orf")),
    DNG("image/dng", arraySetOf("dng")),
    ARW("image/arw", arraySetOf("arw")),

    /**
     * 视频
     */
    MPEG("video/mpeg", arraySetOf("mpe", "mpeg", "mpg")),
    /**
     * "m4v" also appears under M4V, so it maps to two video types.
     */
    MP4("video/mp4", arraySetOf("mp4", "m4v", "mpg4")),
    MOV("video/quicktime", arraySetOf("mov")),
    MKV("video/mkv", arraySetOf("mkv")),
    MKV2("video/x-matroska", arraySetOf("mkv")),
    WEBM("video/webm", arraySetOf("webm")),
    TS("video/mp2ts", arraySetOf("ts")),
    AVI("video/avi", arraySetOf("avi")),
    AVI2("video/x-msvideo", arraySetOf("avi")),
    M4V("video/x-m4v", arraySetOf("m4v")),
    WMV("video/x-ms-wmv", arraySetOf("wmv")),
    VOB("video/x-ms-vob", arraySetOf("vob")),
    ASF("video/x-ms-asf", arraySetOf("asf")),
    FLV("video/x-flv", arraySetOf("flv")),
    M4U("video/vnd.mpegurl", arraySetOf("m4u")),
    RM("video/rm", arraySetOf("rm")),
    F4V("video/f4v", arraySetOf("f4v")),
    NAVI("video/navi", arraySetOf("navi")),
    THREEGPP("video/3gpp", arraySetOf("3gp", "3gpp")),
    THREEGPP2("video/3gpp2", arraySetOf("3g2", "3gpp2")),

    /**
     * 音频
     */
    AIF("audio/aif", arraySetOf("aif")),
    AIFF("audio/x-aiff", arraySetOf("aiff")),
    AU("audio/basic", arraySetOf("au")),
    M3U("audio/x-mpegurl", arraySetOf("m3u")),
    /**
     * M4A, M4B and M4P share one type string and differ only in suffix.
     */
    M4A("audio/mp4a-latm", arraySetOf("m4a")),
    M4B("audio/mp4a-latm", arraySetOf("m4b")),
    M4P("audio/mp4a-latm", arraySetOf("m4p")),
    MID("audio/midi", arraySetOf("mid")),
    MIDI("audio/midi", arraySetOf("midi")),
    MP1("audio/mp1", arraySetOf("mp1")),
    RA("audio/x-realaudio", arraySetOf("ra")),
    RAM("audio/x-pn-realaudio", arraySetOf("ram")),
    APE("audio/ape", arraySetOf("ape")),
    AAC("audio/aac", arraySetOf("aac")),
    CDA("audio/cda", arraySetOf("cda")),
    FLAC("audio/flac", arraySetOf("flac")),
    /**
     * MP2 and MP3 share "audio/x-mpeg", while MPGA uses "audio/mpeg".
     */
    MP2("audio/x-mpeg", arraySetOf("mp2")),
    MP3("audio/x-mpeg", arraySetOf("mp3")),
    MPGA("audio/mpeg", arraySetOf("mpga")),
    OGG("audio/ogg", arraySetOf("ogg")),
    WAV("audio/x-wav", arraySetOf("wav")),
    WMA("audio/x-ms-wma", arraySetOf("wma")),

    /**
     * 文档
     */
    PDF("application/pdf", arraySetOf("pdf")),
    DOC("application/msword", arraySetOf("doc", "dot")),
    DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document", arraySetOf("docx")),
    DOTX("application/vnd.openxmlformats-officedocument.wordprocessingml.template", arraySetOf("dotx")),
    DOCM("application/vnd.ms-word.document.macroEnabled.12", arraySetOf("docm")),
    DOTM("application/vnd.ms-word.template.macroEnabled.12", arraySetOf("dotm")),
    XLS("application/vnd.ms-excel", arraySetOf("xls", "xlt", "xla")),
    XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", arraySetOf("xlsx")),
    XLTX("application/vnd.openxmlformats-officedocument.spreadsheetml.template", arraySetOf("xltx")),
    XLSM("application/vnd.ms-excel.sheet.macroEnabled.12", arraySetOf("xlsm")),
    XLTM("application/vnd.ms-excel.template.macroEnabled.12", arraySetOf("xltm")),
    XLAM("application/vnd.ms-excel.addin.macroEnabled.12", arraySetOf("xlam")),
    XLSB("application/vnd.ms-excel.sheet.binary.macroEnabled.12", arraySetOf("xlsb")),
    /**
     * Unlike every other suffix here, three of these entries keep a leading dot, so they match
     * only input that still contains the dot.
     */
    PPT("application/vnd.ms-powerpoint", arraySetOf("ppt", ".pot", ".pps", ".ppa")),
    PPTX("application/vnd.openxmlformats-officedocument.presentationml.presentation", arraySetOf("pptx")),
    POTX("application/vnd.openxmlformats-officedocument.presentationml.template", arraySetOf("potx")),
    PPSX("application/vnd.openxmlformats-officedocument.presentationml.slideshow", arraySetOf("ppsx")),
    PPAM("application/vnd.ms-powerpoint.addin.macroEnabled.12", arraySetOf("ppam")),
    PPTM("application/vnd.ms-powerpoint.presentation.macroEnabled.12", arraySetOf("pptm")),
    /**
     * POTM uses the same type string as PPTM.
     */
    POTM("application/vnd.ms-powerpoint.presentation.macroEnabled.12", arraySetOf("potm")),
    PPSM("application/vnd.ms-powerpoint.slideshow.macroEnabled.12", arraySetOf("ppsm")),

    /**
     * 应用
     */
    APK("application/vnd.android.package-archive", arraySetOf("apk")),
    /**
     * Suffix "apk.1" contains a dot, so it matches only when the whole text after the first dot is
     * compared.
     */
    APK1("application/vnd.android.package-archive", arraySetOf("apk.1")),
    BIN("application/octet-stream", arraySetOf("bin", "class", "exe")),
    ZIP("application/zip", arraySetOf("zip")),
    TAR("application/x-tar", arraySetOf("tar")),
    RAR("application/rar", arraySetOf("rar")),
    GTAR("application/x-gtar", arraySetOf("gtar")),
    GZ("application/x-gzip", arraySetOf("gz")),
    COMPRESS("application/x-compress", arraySetOf("z")),
    ZIP7Z("application/x-7z-compressed", arraySetOf("7z")),
    JAR("application/java-archive", arraySetOf("jar")),
    JS("application/x-javascript", arraySetOf("js")),
    MPC("application/vnd.mpohun.certificate", arraySetOf("mpc")),
    MSG("application/vnd.ms-outlook", arraySetOf("msg")),
    RMVB("application/vnd.rn-realmedia-vbr", arraySetOf("rmvb")),
    RTF("application/rtf", arraySetOf("rtf")),
    TGZ("application/x-compressed", arraySetOf("tgz")),
    WPS("application/vnd.ms-works", arraySetOf("wps")),
    CAB("application/vnd.ms-cab-compressed", arraySetOf("cab")),

    /**
     * 文本
     */
    XML("text/xml", arraySetOf("xml")),
    HTML("text/html", arraySetOf("htm", "html", "mht")),
    /**
     * "xml" is also listed under XML, so an xml file matches both text constants.
     */
    TEXT("text/plain", arraySetOf("c", "conf", "cpp", "h", "java", "py", "php", "log", "prop", "rc", "sh", "txt", "xml")),
    ;

    public final String type;
    public final Set<String> suffixSet;

    MimeType(String type, Set<String> suffixSet) {
        this.type = type;
        this.suffixSet = suffixSet;
    }

    private static Set<String> arraySetOf(String... suffixes) {
        // Duplicate suffixes collapse, and lookups use equals, so case must match the stored
        // lowercase forms.
        return new ArraySet<>(Arrays.asList(suffixes));
    }

    public boolean isImage() {
        // Checks prefix only, without the slash.
        return null != type && type.startsWith("image");
    }

    public boolean isVideo() {
        return null != type && type.startsWith("video");
    }

    public boolean isAudio() {
        return null != type && type.startsWith("audio");
    }

    public boolean isText() {
        return null != type && type.startsWith("text");
    }

    public boolean isPdf() {
        return this == PDF;
    }

    public boolean isWord() {
        return this == DOC ||
                this == DOCX ||
                this == DOTX ||
                this == DOCM ||
                this == DOTM;
    }

    public boolean isExcel() {
        return this == XLS ||
                this == XLSX ||
                this == XLTX ||
                this == XLSM ||
                this == XLTM ||
                this == XLAM ||
                this == XLSB;
    }

    public boolean isPpt() {
        return this == PPT ||
                this == PPTX ||
                this == POTX ||
                this == PPSX ||
                this == PPAM ||
                this == PPTM ||
                this == POTM ||
                this == PPSM;
    }

    public boolean isZip() {
        return this == ZIP ||
                this == TAR ||
                this == RAR ||
                this == GTAR ||
                this == GZ ||
                this == COMPRESS ||
                this == ZIP7Z;
    }
}
