/*
 * Classifies files by type in two ways: by the ending of a file name, and by an exact,
 * case-insensitive match against type strings made of a category, a slash and a dotted extension,
 * such as "image/.png" or "doc/.pdf". It also holds small string helpers for splitting paths and
 * checking names. All methods are static and keep no state, and the fixed arrays are only read.
 * Within each category, the name-based, suffix-based and type-string checks cover the same
 * extensions, so a file and its type string classify alike.
 */
package com.lenovo.ledriver.utils;

public class FileTypeUtils {
    /**
     * Type strings for isImageType. The whole string must match, so "image/png" without the dot
     * does not.
     */
    private final static String[] imageTypes = {"image/.png","image/.jpg","image/.jpeg","image/.gif","image/.bmp",
            "image/.dxf"};
    private final static String[] audioTypes = {"audio/.mp3","audio/.wma","audio/.wav","audio/.m4a","audio/.flac",
            "audio/.ape","audio/.aac","audio/.ogg"};
    private final static String[] videoTypes = {"video/.mkv","video/.mpg","video/.wmv","video/.3gp","video/.mp4",
            "video/.mov","video/.avi","video/.flv","video/.rmvb","video/.vob","video/.264",
            "video/.asf","video/.f4v","video/.m4v","video/.ts","video/.mts","video/.rm","video/.navi"};
    /**
     * Type strings under the "other/" category. setFileIcon tests these only after the video and
     * audio types.
     */
    private final static String[] archiveTypes= {"other/.rar","other/.zip","other/.7z","other/.arj","other/.gzip",
            "other/.z","other/.bz2","other/.tar","other/.uue"};

    /**
     * Bare suffixes with no dot, in the form getSuffix returns, for isArchiveExtension.
     */
    private final static String[] archiveExtensions={"rar","zip","7z","arj","gzip","z","bz2","tar","uue"};
    /**
     * True for null, empty or whitespace-only text, because trim drops leading and trailing
     * spaces. For example, "  " gives true and " a " gives false.
     */
    public static boolean isBlank(String str){
        return (str ==null || str.trim().length()==0);
    }

    /**
     * Two nulls count as equal. Otherwise a must not be null. With ignoreCase true, "Abc" and
     * "abc" are equal through the second test; with it false, equals alone decides.
     */
    public static boolean isEqualOptionalCase(String a, String b, boolean ignoreCase) {
        return (a == null && b == null)
                || (ignoreCase && a.equalsIgnoreCase(b))
                || (a.equals(b));
    }

    /**
     * Keeps the text after the last slash, so "dir/sub/a.txt" gives "a.txt". A name with no slash
     * comes back unchanged.
     */
    public static String getFileName(String fileName) {
        int index = fileName.lastIndexOf('/');
        if (index != -1) {
            fileName = fileName.substring(index + 1);
        }
        return fileName;
    }

    /**
     * Keeps the text after the last dot, without the dot, so "a.tar.gz" gives "gz". With no dot
     * the whole input is returned, so "README" gives "README". It does not stop at slashes, so
     * "v1.2/file" gives "2/file"; pass a bare name, such as the result of getFileName.
     */
    public static String getSuffix(String fileName) {
        int start = fileName.lastIndexOf('.');
        if (start != -1) {
            fileName = fileName.substring(start + 1);
        }
        return fileName;
    }

    public static boolean isDocument(String fileName) {
        boolean result = false;
        if (null == fileName) {
            return result;
        }
        // The name is lower-cased so "Report.PDF" matches. Only the ending is tested, so
        // "x.backup.pdf" matches, and so does a name that is just ".pdf".
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".txt") || fileName.endsWith(".ods") ||
                fileName.endsWith(".xls") || fileName.endsWith(".xlsb") ||
                fileName.endsWith(".xlsm") || fileName.endsWith(".xlsx") ||
                fileName.endsWith(".one") ||
                fileName.endsWith(".onetoc2")
                ||
                fileName.endsWith(".odp") ||
                fileName.endsWith(".pot") ||
                fileName.endsWith(".potm") ||
                fileName.endsWith(".potx") ||
                fileName.endsWith(".pps") ||
                fileName.endsWith(".ppsm") ||
                fileName.endsWith(".ppsx") ||
                fileName.endsWith(".ppt") ||
                fileName.endsWith(".pptm") ||
                fileName.endsWith(".pptx") ||
                fileName.endsWith(".doc") ||
                fileName.endsWith(".docm") ||
                fileName.endsWith(".docx") ||
                fileName.endsWith(".dot") ||
                fileName.endsWith(".dotm") ||
                fileName.endsWith(".dotx") ||
                fileName.endsWith(".odt") ||
                fileName.endsWith(".pdf") || fileName.endsWith(".txt")
                ) {
            result = true;
        }
        return result;
    }

    /**
     * Uses the same ending test as isDocument, here for video extensions. For example, "clip.MTS"
     * matches through ".mts" and also through ".ts".
     */
    public static boolean isVideo(String fileName) {
        boolean result = false;
        if (null == fileName) {
            return result;
        }
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".mkv") ||
                fileName.endsWith(".mpg") ||
                fileName.endsWith(".wmv") ||
                fileName.endsWith(".3gp") ||
                fileName.endsWith(".mp4") ||
                fileName.endsWith(".mov") ||
                fileName.endsWith(".avi") || fileName.endsWith(".flv") || fileName.endsWith(".rmvb") ||
                fileName.endsWith(".vob") || fileName.endsWith(".264") || fileName.endsWith(".asf") ||
                fileName.endsWith(".f4v") || fileName.endsWith(".m4v") || fileName.endsWith(".ts") ||
                fileName.endsWith(".mts") || fileName.endsWith(".rm") || fileName.endsWith(".navi")) {
            result = true;
        }
        return result;
    }

    /**
     * Ending test for audio extensions. Null gives false.
     */
    public static boolean isAudio(String fileName) {
        boolean result = false;
        if (null == fileName) {
            return result;
        }
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".mp3") || fileName.endsWith(".wma")
                || fileName.endsWith(".wav") || fileName.endsWith(".m4a") || fileName.endsWith(".flac") ||
                fileName.endsWith(".ape") || fileName.endsWith(".aac") || fileName.endsWith(".ogg")) {
            result = true;
        }
        return result;
    }

    /**
     * ".dxf" counts as an image here, as it does in imageTypes.
     */
    public static boolean isImage(String fileName) {
        boolean result = false;
        if (null == fileName) {
            return result;
        }
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") ||
                fileName.endsWith(".gif") || fileName.endsWith(".bmp") || fileName.endsWith(".dxf")) {
            result = true;
        }
        return result;
    }

    /**
     * The whole string must match an entry, ignoring case. "IMAGE/.JPG" matches; "image/jpg" and
     * "video/.jpg" do not. Null gives false.
     */
    public static boolean isImageType(String mimetype){
        boolean result = false;
        if(null == mimetype)
            return result;
        for(int i=0;i<imageTypes.length;i++){
            if(imageTypes[i].equalsIgnoreCase(mimetype))
                return true;
        }
        return result;
    }

    /**
     * Uses the same whole-string match, here against audioTypes.
     */
    public static boolean isAudioType(String mimetype){
        boolean result = false;
        if(null == mimetype)
            return result;
        for(int i=0;i<audioTypes.length;i++){
            if(audioTypes[i].equalsIgnoreCase(mimetype))
                return true;
        }
        return result;
    }

    /**
     * Uses the same whole-string match, here against videoTypes.
     */
    public static boolean isVideoType(String mimetype){
        boolean result = false;
        if(null == mimetype)
            return result;
        for(int i=0;i<videoTypes.length;i++){
            if(videoTypes[i].equalsIgnoreCase(mimetype))
                return true;
        }
        return result;
    }

    /**
     * Uses the same whole-string match, here against the "other/" archive strings.
     */
    public static boolean isArchiveType(String mimetype){
        boolean result = false;
        if(null == mimetype)
            return result;
        for(int i=0;i<archiveTypes.length;i++){
            if(archiveTypes[i].equalsIgnoreCase(mimetype))
                return true;
        }
        return result;
    }

    /**
     * Takes a suffix without its dot, such as one from getSuffix. "ZIP" matches; ".zip" does not.
     */
    public static boolean isArchiveExtension(String suffix){
        boolean result = false;
        if(null == suffix)
            return result;
        for(int i=0;i<archiveExtensions.length;i++){
            if(archiveExtensions[i].equalsIgnoreCase(suffix))
                return true;
        }
        return result;
    }

    /**
     * Matches "doc/." followed by any of the extensions that isDocument accepts, ignoring case.
     * Null gives false.
     */
    public static boolean isDocumentType(String mimetype){
        if (null == mimetype) {
            return false;
        }

        if (mimetype.equalsIgnoreCase("doc/.txt")
                || mimetype.equalsIgnoreCase("doc/.onetoc2")
                || mimetype.equalsIgnoreCase("doc/.pdf")
                || mimetype.equalsIgnoreCase("doc/.odp")
                || mimetype.equalsIgnoreCase("doc/.pptx")
                || mimetype.equalsIgnoreCase("doc/.pot")
                || mimetype.equalsIgnoreCase("doc/.ppt")
                || mimetype.equalsIgnoreCase("doc/.ppsx")
                || mimetype.equalsIgnoreCase("doc/.docx")
                || mimetype.equalsIgnoreCase("doc/.ppsm")
                || mimetype.equalsIgnoreCase("doc/.xlsx")
                || mimetype.equalsIgnoreCase("doc/.pps")
                || mimetype.equalsIgnoreCase("doc/.ods")
                || mimetype.equalsIgnoreCase("doc/.potx")
                || mimetype.equalsIgnoreCase("doc/.xlsb")
                || mimetype.equalsIgnoreCase("doc/.potm")
                || mimetype.equalsIgnoreCase("doc/.xlsm")
                || mimetype.equalsIgnoreCase("doc/.pptm")
                || mimetype.equalsIgnoreCase("doc/.xls")
                || mimetype.equalsIgnoreCase("doc/.docm")
                || mimetype.equalsIgnoreCase("doc/.dot")
                || mimetype.equalsIgnoreCase("doc/.dotx")
                || mimetype.equalsIgnoreCase("doc/.dotm")
                || mimetype.equalsIgnoreCase("doc/.odt")
                || mimetype.equalsIgnoreCase("doc/.one")
                || mimetype.equalsIgnoreCase("doc/.doc")) {
            return true;
        }
        return false;
    }

    /**
     * Cuts at the last slash. "a/b/c" gives "a/b", "a/" gives "a", "/a" gives an empty parent, and
     * a path with no slash is returned unchanged. path must not be null.
     */
    public static String getParentPath(String path){
        int index=path.lastIndexOf('/');
        String parentPath=path;
        if(index!=-1){
            if(index==0){
                parentPath="";
            }else {
                parentPath=path.substring(0, index);
            }
        }
        return parentPath;
    }

    /**
     * The length is counted in UTF-16 chars, so 255 is a char limit, not a byte limit: a 255-char
     * name passes and a 256-char name fails. name must not be null.
     */
    public static boolean isValidFileName(String name){
        // 不超过255个字符，且不含 ?:\*<>|"/
        return name.length() <= 255 && !name.contains("?")
                && !name.contains(":")
                && !name.contains("\\")
                && !name.contains("*")
                && !name.contains("<")
                && !name.contains(">")
                && !name.contains("|")
                && !name.contains("\"")
                && !name.contains("/");
    }
}
