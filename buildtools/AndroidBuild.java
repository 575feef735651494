/*
 * Build helper, run by exec-maven-plugin in generate-sources as `java buildtools/AndroidBuild.java <framework-res.apk>`.
 * Maven puts no AAR on a class path, so this unpacks the AARs that maven-dependency-plugin listed
 * (target/aars-main.txt, target/aars-test.txt): their classes go into target/classes (test-only
 * AARs into target/test-classes). It then links the app's resources with the libraries' ones
 * through Debian's aapt, which writes R.java for the app and every library package that has
 * resources, and tells Robolectric where the linked resources are. Last, it makes the
 * self-signed certificate that the backend stand-in (stubs/backend) serves and the tests trust.
 */

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Every path in this class is relative, so the script only works when it runs from the project
 * root, where target and src/main are found.
 */
public class AndroidBuild {
    static final Path TARGET = Path.of("target");
    /**
     * Written into the Robolectric config as android_custom_package, so the tests look up the
     * app's R class under this package.
     */
    static final String PACKAGE = "com.qualarix.sitesmanagement";

    public static void main(String[] args) throws Exception {
        // The framework-res.apk path becomes aapt's -I input: the platform resources that app and
        // library resources are linked against.
        String frameworkRes = args[0];
        Set<String> mainAars = readList(TARGET.resolve("aars-main.txt"));
        Set<String> testAars = readList(TARGET.resolve("aars-test.txt"));
        // An AAR that is listed for both main and test is handled once, as a main AAR. Its classes
        // go to target/classes and its resources are linked. Both sets are LinkedHashSets, so the
        // listed order is kept.
        testAars.removeAll(mainAars);

        // -f overwrites the old outputs. -m writes R.java into package directories.
        // --auto-add-overlay lets the later -S directories add resources that the first one lacks.
        // The app's own src/main/res comes first, and aapt gives earlier -S directories
        // precedence.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", frameworkRes, "-S", "src/main/res"));
        // Holds the library packages that get their own R.java. The set drops duplicates and keeps
        // the order in which AARs are unpacked.
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : mainAars) {
            Path dir = unpack(aar, TARGET.resolve("classes"));
            // An AAR without a res directory adds no -S argument.
            if (Files.isDirectory(dir.resolve("res"))) {
                aapt.add("-S");
                aapt.add(dir.resolve("res").toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // A library gets an R class only when its R.txt exists and is not empty, which means
            // it declares resources. Its package name comes from its own manifest.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        // Test-only AARs give classes only. Their resources and packages are not linked.
        for (String aar : testAars) {
            unpack(aar, TARGET.resolve("test-classes"));
        }

        Path gen = TARGET.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // aapt writes an R.java for each extra package, with the same ids as the app's R. -J is
        // where the R.java files go and -F is the linked resource package that Robolectric reads.
        aapt.addAll(List.of("--extra-packages", String.join(":", packages),
                "-J", gen.toString(), "-F", TARGET.resolve("resources.ap_").toString()));
        // A non-zero exit from aapt throws, which stops the script before the Robolectric config
        // is written.
        run(aapt);

        // Robolectric reads com/android/tools/test_config.properties from the test class path, so
        // the file is placed in target/test-classes.
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The paths are made absolute so they still resolve whatever working directory the tests
        // run in.
        Files.writeString(config,
                "android_resource_apk=" + TARGET.resolve("resources.ap_").toAbsolutePath() + "\n"
                        + "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                        + "android_merged_assets=" + Path.of("src/main/assets").toAbsolutePath() + "\n"
                        + "android_custom_package=" + PACKAGE + "\n");

        Path keystore = TARGET.resolve("stub-tls.p12");
        // The keystore is made only once, so later builds keep the same certificate until target
        // is removed.
        if (!Files.exists(keystore)) {
            run(List.of("keytool", "-genkeypair", "-keystore", keystore.toString(), "-storetype", "PKCS12",
                    "-storepass", "stubstub", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,dns:backend.example,dns:sites-api.example,dns:sitesapp.example,"
                            + "dns:sitesapi.example,dns:builders.example,ip:127.0.0.1"));
        }
    }

    /**
     * The file holds a class-path-style list split by the platform path separator. Example:
     * "a.aar:b.aar\n" on Unix gives [a.aar, b.aar]. Blank pieces are skipped, each item is
     * trimmed, repeats are dropped, and an empty file gives an empty set.
     */
    static Set<String> readList(Path file) throws IOException {
        Set<String> items = new LinkedHashSet<>();
        for (String item : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!item.isBlank()) items.add(item.trim());
        }
        return items;
    }

    /** Unzips an AAR under target/aars and copies the classes of its jars into classesDir. */
    static Path unpack(String aar, Path classesDir) throws IOException {
        // The unpack directory is named after the AAR file without its .aar suffix. Example:
        // /repo/lib-x.aar unpacks into target/aars/lib-x.
        String name = Path.of(aar).getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = TARGET.resolve("aars").resolve(name);
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                Path out = dir.resolve(entry.getName()).normalize();
                if (entry.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    // REPLACE_EXISTING lets a rerun unpack over an earlier run's files.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
                String entryName = entry.getName();
                // The compiled code lives in classes.jar and in jars under libs/. Each such jar is
                // written to disk first and then opened again to take out its classes.
                if (entryName.equals("classes.jar") || (entryName.startsWith("libs/") && entryName.endsWith(".jar"))) {
                    extractClasses(out, classesDir);
                }
            }
        }
        return dir;
    }

    static void extractClasses(Path jar, Path classesDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Only .class entries are copied. Other jar content, such as META-INF files, stays
                // behind.
                if (entry.isDirectory() || !entry.getName().endsWith(".class")) continue;
                Path out = classesDir.resolve(entry.getName()).normalize();
                Files.createDirectories(out.getParent());
                // Copying from a ZipInputStream reads only the current entry, up to its end, and
                // leaves the stream open, so the loop can go on to getNextEntry.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Finds the first package="..." attribute with a regex over the manifest text, without
        // parsing the XML. If there is no such attribute, the IOException aborts the build.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    static void run(List<String> command) throws IOException, InterruptedException {
        // inheritIO shows the tool's output in the Maven log. The method blocks until the process
        // exits, and a non-zero exit code becomes an IOException that carries the whole command
        // line.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", command));
    }
}
