/*
 * Build step run by Maven (maven-antrun-plugin) with the jetifier on its class path.
 *
 *   main: jetify every AAR outside androidx and Material (they were built against the old support
 *         library), unpack each one, put its classes on target/classes, and run Debian's aapt over the
 *         app's res and every AAR's res: R for the app and each library package, and the resources apk
 *         that Robolectric loads.
 *   test: put the classes of the AARs that only the tests use on target/test-classes.
 */

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Only static steps live here, and they share nothing but the directories under target. Apart from
 * the jetified copies, which are reused while still current, every run unpacks and packages again
 * from the AARs on disk.
 */
public class AndroidBuild {

    /**
     * args[0] is the module base directory, args[1] the Maven target directory and args[2] the
     * mode. In main mode args[3] is the framework resource file passed to aapt with -I. Any mode
     * other than "test" takes the main path.
     */
    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(args[1]);
        // Test mode skips an AAR whose file name also exists in target/aars, because main mode has
        // already put its classes on target/classes. A test-only AAR is unpacked as it is, without
        // being jetified.
        if (args[2].equals("test")) {
            File[] testAars = sorted(new File(target, "test-aars"));
            for (File aar : testAars) {
                if (!new File(target, "aars/" + aar.getName()).exists()) {
                    File dir = unzip(aar, new File(target, "aar-test/" + stem(aar)));
                    unpackClasses(dir, new File(target, "test-classes"));
                }
            }
            return;
        }
        String frameworkRes = args[3];
        // -f overwrites existing output, and -m makes aapt write R.java into package directories
        // under -J. --auto-add-overlay lets a later -S directory add resources the earlier ones
        // lack. When several -S directories define the same resource the first one wins, so the
        // app's res listed here ranks above every library's res.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", new File(target, "generated-sources/r").getPath(),
                "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
                "-S", new File(base, "src/main/res").getPath()));
        List<String> packages = new ArrayList<>();
        // AARs are taken in sorted order, so the -S list, and with it which library wins a
        // duplicated resource, is the same on every run.
        for (File aar : sorted(new File(target, "aars"))) {
            // Classes from every AAR go into the one classes directory with existing files
            // replaced, so a class present in two AARs ends up as the copy from the AAR unpacked
            // last.
            File dir = unzip(jetified(aar, new File(target, "jetified")), new File(target, "aar/" + stem(aar)));
            unpackClasses(dir, new File(target, "classes"));
            File res = new File(dir, "res");
            if (res.isDirectory()) {
                // The id rewrite edits the unpacked copy in place, and it has to happen before
                // aapt reads that res directory.
                fixIdItems(res);
                command.add("-S");
                command.add(res.getPath());
            }
            // The first package attribute found in the manifest names the library. A missing
            // manifest reads as no text, so that library adds no package, and a package seen twice
            // is added once.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(new File(dir, "AndroidManifest.xml")));
            if (m.find() && !packages.contains(m.group(1))) {
                packages.add(m.group(1));
            }
        }
        new File(target, "generated-sources/r").mkdirs();
        // --extra-packages takes a colon-joined list, for example two libraries give "a.b:c.d".
        // aapt then writes an R class for each of those packages, with the same ids as the app's
        // R, and -F writes the packaged resources file.
        command.addAll(Arrays.asList("-I", frameworkRes, "--extra-packages", String.join(":", packages),
                "-F", new File(target, "resources.ap_").getPath()));
        // inheritIO sends aapt's output into the Maven log, and a nonzero exit code stops the
        // build with the exception below.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * Returns the .aar files of dir in path order, or an empty array when dir is missing or can't
     * be listed, which is when listFiles returns null.
     */
    private static File[] sorted(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".aar"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /**
     * Drops the last four characters, the ".aar" suffix that the listing filter guarantees; for
     * example "foo-1.0.aar" gives "foo-1.0".
     */
    private static String stem(File aar) {
        return aar.getName().substring(0, aar.getName().length() - 4);
    }

    /** AndroidX and Material are left as they are; every other AAR is rewritten to AndroidX. */
    private static File jetified(File aar, File outDir) {
        if (aar.getName().startsWith("androidx.") || aar.getName().startsWith("com.google.android.material.")) {
            return aar;
        }
        File out = new File(outDir, aar.getName());
        // The jetified copy works as a cache: the jetifier runs only when that copy is missing or
        // older than the source AAR, so an unchanged AAR is not rewritten on every build.
        if (!out.exists() || out.lastModified() < aar.lastModified()) {
            outDir.mkdirs();
            // The processor is built from the jetifier's bundled default mapping configuration.
            Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, false, null);
            processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
        }
        return out;
    }

    /**
     * Normalizes each entry path and skips any that would land outside dir, such as "../x".
     * Directory entries are skipped as well, since each file creates its own parent directories.
     * Existing files are overwritten, and dir itself is returned.
     */
    private static File unzip(File zip, File dir) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path out = dir.toPath().resolve(entry.getName()).normalize();
                if (!out.startsWith(dir.toPath()) || entry.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = file.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return dir;
    }

    /**
     * Unzips classes.jar and every jar under libs into the given classes directory. A missing
     * classes.jar or libs directory is simply passed over.
     */
    private static void unpackClasses(File aarDir, File classes) throws IOException {
        List<File> jars = new ArrayList<>();
        jars.add(new File(aarDir, "classes.jar"));
        File[] libs = new File(aarDir, "libs").listFiles((d, name) -> name.endsWith(".jar"));
        if (libs != null) {
            jars.addAll(Arrays.asList(libs));
        }
        for (File jar : jars) {
            if (jar.exists()) {
                unzip(jar, classes);
            }
        }
    }

    /** aapt v1 takes ids in values files only in the form item type="id". */
    private static void fixIdItems(File res) throws IOException {
        // Only directories whose names start with "values" are scanned, for example values and
        // values-v21. The self-closing and the empty-element forms of <id name="x"> both become
        // <item type="id" name="x"/>. An <id> element with other attributes or with text inside is
        // left unchanged. A file is written back only when its text changed.
        File[] dirs = res.listFiles((d, name) -> name.startsWith("values"));
        for (File dir : dirs == null ? new File[0] : dirs) {
            File[] xmls = dir.listFiles((d, name) -> name.endsWith(".xml"));
            for (File xml : xmls == null ? new File[0] : xmls) {
                String text = read(xml);
                String fixed = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(text)) {
                    Files.write(xml.toPath(), fixed.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static String read(File file) throws IOException {
        // A missing file reads as empty text instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
