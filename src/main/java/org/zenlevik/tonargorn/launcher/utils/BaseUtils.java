/*
 * Static helpers for the launcher. They load assets from the jar, or from the build resources
 * folder, and cache images by name. They hash files, turn checksum lists of "hex  name" lines into
 * UFileInfo lists or maps, and compare two such lists pair by pair. They extract zip archives
 * while checking that each entry stays inside the target folder, and they build archives from a
 * folder or from a single file. createChkFile writes the same two-space line layout that the two
 * parsers read, and most file helpers report failure as false or null instead of throwing.
 */
package org.zenlevik.tonargorn.launcher.utils;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;

public class BaseUtils {

    /**
     * Chunk size, one byte short of 64 KiB, used by the streaming hash and by the zip read and
     * write loops.
     */
    private static final int BUFFER_SIZE = 65535;

    /**
     * Image cache keyed by the asset name passed to getLocalImage. Only loads that throw nothing
     * are stored, so a name that fails is tried again on each call.
     */
    public static Map<String, BufferedImage> imgs = new HashMap<>();

    public static BufferedImage getLocalImage(String name) {
        try {
            if (imgs.containsKey(name)) {
                return imgs.get(name);
            }
            BufferedImage img;
            // A resource missing from the jar gives a null stream, and ImageIO.read then throws
            // IllegalArgumentException, which lands in the catch below like any other read
            // failure.
            try (InputStream in = getInternalResource(name)) {
                img = ImageIO.read(in);
            }
            imgs.put(name, img);
            Log.info("Opened local image: " + name);
            return img;
        } catch (Exception e) {
            Log.err("Fail to open local image", name);
            // Callers always get an image: any failure yields a fresh blank one, which is not put
            // in the cache.
            return getEmptyImage();
        }
    }

    /** assets folder resources */
    public static InputStream getInternalResource(String relativePath) throws URISyntaxException, FileNotFoundException {
        // The prefix is added before both branches, so the name "icon.png" becomes
        // "/assets/icon.png" in the jar and also under the resources folder on disk.
        relativePath = "/assets/" + relativePath;
        URL location = BaseUtils.class.getProtectionDomain().getCodeSource().getLocation();
        if (isInJar()) {
            return BaseUtils.class.getResourceAsStream(relativePath);
        } else {
            // Outside a jar the code location is a classes directory, and its path is rewritten,
            // e.g. "/p/build/classes/java/main/" becomes "/p/build/resources/main/". A file
            // missing there throws FileNotFoundException.
            return new FileInputStream(new File(location.toURI().getPath().replace("classes/java", "resources") + relativePath));
        }
    }

    public static boolean isInJar() {
        URL location = BaseUtils.class.getProtectionDomain().getCodeSource().getLocation();
        String codeLocation = location.toString();
        // A code location ending in .exe also counts, so a program wrapped as an executable reads
        // resources from the classpath. A directory location gives false.
        return (codeLocation.endsWith(".jar")) || (codeLocation.endsWith(".exe"));
    }

    public static BufferedImage getEmptyImage() {
        // A 9 by 9 ARGB image whose pixels start fully transparent; getLocalImage returns it when
        // an asset can't be loaded.
        return new BufferedImage(9, 9, BufferedImage.TYPE_INT_ARGB);
    }

    public static byte[] hashFile(Path filepath, String algorithm) throws Exception {
        // A null or empty algorithm name falls back to MD5, and an unknown name makes
        // MessageDigest.getInstance throw NoSuchAlgorithmException.
        if (algorithm == null || algorithm.isEmpty()) {
            algorithm = "MD5";
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        MessageDigest md = MessageDigest.getInstance(algorithm);
        try (InputStream is = Files.newInputStream(filepath);
             DigestInputStream dis = new DigestInputStream(is, md)) {
                // The loop body is empty because DigestInputStream feeds every byte it reads into
                // md. Reading to the end is all that's needed, and memory stays at one buffer
                // whatever the file size.
                while (-1 != dis.read(buffer)) {}
        }
        return md.digest();
    }

    public static byte[] hashFile2(Path filepath, String algorithm) throws Exception {
        if (algorithm == null || algorithm.isEmpty()) {
            algorithm = "MD5";
        }
        // Gives the same digest as hashFile, but it loads the whole file into memory at once, so
        // memory use grows with the file size.
        byte[] b = Files.readAllBytes(filepath);
        return MessageDigest.getInstance(algorithm).digest(b);
    }

    public static String ba2s(byte[] ba) {
        // Lowercase hex with two characters per byte, e.g. {0x0A, (byte)0xFF} gives "0aff". Null
        // gives an empty string, and so does an empty array.
        return (ba == null) ? "" : DatatypeConverter.printHexBinary(ba).toLowerCase();
    }

    public static List<UFileInfo> parseCheckList(File path) {
        try {
            List<UFileInfo> res = new ArrayList<>();
            // The whole file is read as UTF-8. An IOException is logged and yields null, not an
            // empty list.
            List<String> l = Files.readAllLines(path.toPath(), StandardCharsets.UTF_8);
            for (String s : l) {
                // Lines of 34 characters or fewer are skipped. For a line of 32 hex digits, two
                // spaces and a name, substring(0, 33) takes the digits plus one space, which is
                // trimmed away. substring(34) starts right at the name.
                if (s != null && s.length() > 34) {
                    //76ba8a16235899e8dc941bf875b2b358  lockmp4.mp4
                    String md5  = s.substring(0, 33).trim();
                    String name = s.substring(34).trim();
                    // Text that isn't valid hex makes parseHexBinary throw
                    // IllegalArgumentException, which is not caught here and leaves the method.
                    byte[] ba_md5 = DatatypeConverter.parseHexBinary(md5);
                    // Entries keep file order, which isCheckSumsEquals depends on because it
                    // compares by index.
                    res.add(new UFileInfo(name, ba_md5));
                }
            }
            return res;
        } catch (IOException e) {
            Log.err(e);
            return null;
        }
    }


    public static boolean isCheckSumsEquals(List<UFileInfo> a, List<UFileInfo> b) {
        // Two empty lists are unequal, and so are lists of different sizes. Pairs are matched by
        // index, so the same entries in another order also give false.
        if (a == null || b == null ||  a.isEmpty() || a.size() != b.size()) {
            return false;
        } else {
            for (int i = 0; i < a.size(); i++) {
                UFileInfo u1 = a.get(i);
                UFileInfo u2 = b.get(i);
                // A null path on a's entry fails the match even if b's is null too; otherwise the
                // two paths must be equal strings.
                if ((u1 == null || u2 == null) || u1.getPath() == null || !u1.getPath().equals(u2.getPath())) {
                    return false;
                } else {
                    String md5a = u1.getMd5Readable();
                    String md5b = u2.getMd5Readable();
                    // An entry in a with no readable MD5 never matches. md5b may be null, in which
                    // case equals returns false.
                    if (md5a == null || md5a.isEmpty()) {
                        return false;
                    }
                    if (!md5a.equals(md5b)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    public static Map<String, UFileInfo> parseMd5Files2Map(String path) {
        try {
            Map<String, UFileInfo> res = new HashMap<>();
            List<String> l = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
            for (String s : l) {
                if (s != null && s.length() > 34) {
                    //76ba8a16235899e8dc941bf875b2b358  lockmp4.mp4
                    String md5  = s.substring(0, 33).trim();
                    String name = s.substring(34).trim();
                    byte[] ba_md5 = DatatypeConverter.parseHexBinary(md5);
                    // The map is keyed by file name, so a name listed twice keeps the MD5 from its
                    // later line. Bad hex throws just as in parseCheckList.
                    res.put(name, new UFileInfo(name, ba_md5));
                }
            }
            return res;
        } catch (IOException e) {
            Log.err(e);
            return null;
        }
    }




    public static boolean unzip(String zipFile, String dir) {
        Log.debug("unzip "+ zipFile + " into " + dir);
        // ZipFile is closed on every exit. Any exception, including the containment check below,
        // is logged and turns into false.
        try (ZipFile zip = new ZipFile(new File(zipFile))) {
            File fdir = new File(dir);
            if (!fdir.exists()) {
                fdir.mkdirs();
            }
            // Canonical paths resolve ".." and links, so the containment test compares real
            // locations. The trailing separator keeps a sibling such as "/out2" from passing as
            // inside "/out".
            String canonicalDir = fdir.getCanonicalPath();
            String canonicalDirPrefix = canonicalDir.endsWith(File.separator)
                    ? canonicalDir : canonicalDir + File.separator;
            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = new File(dir, currentEntry);
                String canonicalDest = destFile.getCanonicalPath();
                // Example: dir "/out" with entry "../x" gives "/x", which fails the prefix test
                // and aborts the whole extraction. Files already written from earlier entries stay
                // on disk.
                if (!canonicalDest.equals(canonicalDir) && !canonicalDest.startsWith(canonicalDirPrefix)) {
                    throw new IOException("Entry is outside of the target dir: " + currentEntry);
                }
                // create the parent directory structure if needed
                File destinationParent = destFile.getParentFile();
                // For a directory entry only its parent is created here. The entry's own folder
                // appears only when a file entry inside it is written.
                destinationParent.mkdirs();
                if (!entry.isDirectory()) {
                    int currentByte;
                    // establish buffer for writing file
                    byte[] data = new byte[BUFFER_SIZE];
                // write the current file to disk
                    try (BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
                         FileOutputStream fos = new FileOutputStream(destFile);
                         BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE)) {

                // read and write until last byte is encountered
                        while ((currentByte = is.read(data, 0, BUFFER_SIZE)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.err("unzip", e);
            return false;
        }
    }

    public static void addDirToZip(File dir, ZipOutputStream zip, String baseName) throws IOException {
        // Entries are made only for files, so empty folders don't appear in the archive.
        File[] files = dir.listFiles();

        byte[] buffer = new byte[BUFFER_SIZE];

        for (File file : files) {
            if (file.isDirectory()) {
                // Recursively add files in the directory
                addDirToZip(file, zip, baseName);
            } else {
                // baseName must be a prefix of each absolute path. With baseName "/home/u/", the
                // file "/home/u/data/a.txt" becomes the entry "data/a.txt", written with the
                // platform separator.
                String name = file.getAbsolutePath().substring(baseName.length());
                ZipEntry zipEntry = new ZipEntry(name);
                zip.putNextEntry(zipEntry);
                try (InputStream is = new FileInputStream(file)) {
                    int n;
                    while (-1 != (n = is.read(buffer))) {
                        zip.write(buffer, 0, n);
                    }
                }
               zip.closeEntry();
            }
        }
    }

    public static boolean zipDir(File dir, String baseName) {
        // baseName here is the path of the zip to create. Any failure gives false with nothing
        // logged.
        try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(baseName))) {
             // The prefix passed on is the folder's parent plus a separator, so entry names begin
             // with the folder's own name.
             addDirToZip(dir, zout, dir.getAbsoluteFile().getParent() + File.separator);
             return true;
        } catch (Exception ex) {
             return false;
        }
    }

    /**@return true - OK*/
    public static boolean zipFile(String fileName, String entryName, String baseName) {
        // Writes a new archive at baseName holding one entry, entryName, with the bytes of
        // fileName. An existing file at baseName is overwritten.
        try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(baseName));
                FileInputStream fis = new FileInputStream(fileName)) {
             ZipEntry entry = new ZipEntry(entryName);
             zout.putNextEntry(entry);
             byte[] buffer = new byte[BUFFER_SIZE];
             int n;
             while (-1 != (n = fis.read(buffer))) {
                    zout.write(buffer, 0, n);
             }
             zout.closeEntry();
             return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean deleteDirectory(File dir)
    {
       // listFiles returns null when dir isn't a directory or can't be read; then only dir.delete
       // is tried.
       File[] files = dir.listFiles();
       if (files != null) {
          for (final File file : files) {
              if (file.isDirectory()) {
                  deleteDirectory(file);
              } else {
                  // Results of deleting children are ignored. Anything left behind makes the final
                  // delete of dir fail and return false.
                  file.delete();
              }
          }
       }
       return dir.delete();
    }


    public static boolean createChkFile(String srcPath, File dstFile, String fn) {
        try {
            // The MD5 is taken of srcPath, while the line names fn, or dstFile's own name when fn
            // is null.
            byte[] ba = hashFile(Paths.get(srcPath), "MD5");
            if (fn == null) {
                fn = dstFile.getName();
            }
            // Uses the two-space layout that parseCheckList and parseMd5Files2Map split apart. No
            // newline is added, and dstFile's earlier content is replaced.
            String line = UFileInfo.getMd5Readable(ba) +  "  " + fn;
            Files.write(dstFile.toPath(), line.getBytes());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static Path getSelfJarPath() {
        try {
            URL classUrl = BaseUtils.class.getProtectionDomain().getCodeSource().getLocation();
            // Run from a jar, this is the jar file itself; run from a classes folder, it is that
            // folder. Any failure is printed and gives null.
            return Paths.get(classUrl.toURI()).toAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
