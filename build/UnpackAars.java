/*
 * Copies the .class files of every AAR in the folder args[0] into the folder args[1], keeping each
 * class's path from its jar. The inner jars are read as streams straight from the AAR and are
 * never written to disk.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Writes the classes of every AAR in a folder (its classes.jar and libs/*.jar) into a class folder. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        // listFiles gives null when args[0] is missing or is not a folder, and then nothing is
        // written.
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) return;
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Only the top-level classes.jar and the jars under libs/ are read; resources
                    // and all other entries are skipped.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(e), out);
                    }
                }
            }
        }
    }

    static void unpackJar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path target = out.resolve(e.getName());
            Files.createDirectories(target.getParent());
            // Copies just the current entry, because the zip stream ends at the entry's end; a
            // class found in two jars keeps whichever copy comes later.
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
