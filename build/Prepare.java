/*
 * Unpacks each library AAR, merges its classes into one folder and links all resources into R
 * sources and a resource package for the tests. main walks the AARs in sorted order. An AAR not
 * yet marked done is unpacked (after jetifying it when listed in JETIFY), its values XML is
 * patched by fixValues, and its classes.jar is copied by unzip into target/classes, with stub
 * sources deciding which classes to drop. The res folders and manifest packages gathered on the
 * way feed a single aapt run, whose output paths are then written into the test config.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android build steps that Maven has no plugin for here. Run by maven-antrun-plugin:
 * unpacks the AARs of target/aar (jetifying the pre-AndroidX ones), puts their classes into
 * target/classes, links the resources with Debian's aapt into target/resources.ap_ and
 * R.java files, and writes Robolectric's test_config.properties.
 */
public class Prepare {

    /** Libraries built on the old support library. */
    private static final Set<String> JETIFY = Set.of("caldroid", "appintro", "subsampling-scale-image-view");

    public static void main(String[] args) throws Exception {
        // args[0] is the project directory holding src/main and stubs/java, and args[1] is the
        // build output directory.
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        // Passed unchanged to aapt as the -I include, against which framework resources are
        // resolved.
        String frameworkRes = args[2];
        Path aarDir = target.resolve("aar");
        Path unpacked = target.resolve("aar-unpacked");
        Path classes = target.resolve("classes");
        Path stubs = base.resolve("stubs/java");
        Files.createDirectories(classes);

        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorting by path fixes the unpacking order. The order of the -S folders, and which
            // AAR's class overwrites another's in target/classes, are therefore the same on every
            // run.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            // .done is written only after unpacking, patching and class extraction succeed, so an
            // interrupted run redoes this AAR. Finished AARs skip straight to the resource
            // collection below, which runs for every AAR.
            if (!Files.exists(dir.resolve(".done"))) {
                Path source = aar;
                // name is the file name without .aar. So "appintro-4.2.3" matches
                // "appintro-[0-9.]+", while "appintro-ktx-1.0" does not.
                if (JETIFY.stream().anyMatch(j -> name.matches(j + "-[0-9.]+"))) {
                    // The jetified copy sits beside the unpacked folders, and it is what gets
                    // unzipped in place of the original AAR.
                    source = unpacked.resolve(name + "-jetified.aar");
                    Files.createDirectories(unpacked);
                    Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                                    false, false, false, false, false, null)
                            .transform2(Set.of(new FileMapping(aar.toFile(), source.toFile())), true, false);
                }
                // No suffix or stub filter here: every entry of the AAR, including classes.jar,
                // R.txt and the manifest, lands in dir.
                unzip(source, dir, null, null);
                fixValues(dir.resolve("res"));
                // Through REPLACE_EXISTING in unzip, a later AAR overwrites an earlier one's class
                // of the same path in the shared classes folder.
                Path jar = dir.resolve("classes.jar");
                // Classes that stubs/java replaces are left out, so the stub wins.
                if (Files.exists(jar)) unzip(jar, classes, ".class", stubs);
                Files.writeString(dir.resolve(".done"), "");
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            Path rTxt = dir.resolve("R.txt");
            // An AAR counts for aapt when it has a res folder or a non-empty R.txt. For those, its
            // AndroidManifest.xml is expected to exist, since it is read below.
            if (Files.exists(dir.resolve("res")) || (Files.exists(rTxt) && Files.size(rTxt) > 0)) {
                if (Files.exists(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
                // Takes the first package="..." attribute in the manifest text. The TreeSet drops
                // duplicate packages and keeps them sorted.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) packages.add(m.group(1));
            }
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f forces overwriting existing output and -m makes package folders under the -J
        // directory. The app's own manifest and res come first, then each library res folder in
        // sorted order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        // R classes are generated for the custom package and, through --extra-packages, once more
        // for each library package joined with colons. For example, {a.b, c.d} gives "a.b:c.d".
        cmd.addAll(List.of("-I", frameworkRes, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "--custom-package", "pl.welrerex.calendar",
                "--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's output to this process's console. A non-zero exit throws, so no
        // test config is written after a failed link.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Under test-classes the file is on the test classpath. Its three keys point at the app
        // manifest, the resources.ap_ written by aapt and the package of the generated R.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=pl.welrerex.calendar\n");
    }

    /** aapt v1 does not know the short form {@code <id name="x"/>} of newer libraries. */
    private static void fixValues(Path res) throws IOException {
        // AARs without resources have no res folder, so there is nothing to patch.
        if (!Files.exists(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML directly inside a values* folder such as values or values-v21 is touched.
            // Files.walk also yields the folders themselves, which fail the .xml test.
            for (Path f : s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).toList()) {
                String text = Files.readString(f);
                // <id name="x"/> becomes <item type="id" name="x"/>. Because of \s+, a line break
                // between id and name is matched as well.
                String fixed = text.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
                // A file is rewritten only when the replacement changed something.
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
    }

    /**
     * Copies entries of zip into dest under their relative paths. When not null, suffix keeps only
     * names ending with it, and stubs drops classes that have a source file there.
     */
    private static void unzip(Path zip, Path dest, String suffix, Path stubs) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            // Each getNextEntry positions the stream at that entry's data, and Files.copy reads
            // only up to the end of that entry.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || (suffix != null && !n.endsWith(suffix))) continue;
                // Entry a/b/C$Inner.class maps to a/b/C.java, just like a/b/C.class does. A
                // stubbed class is therefore skipped together with all its nested classes.
                if (stubs != null && Files.exists(stubs.resolve(n.replaceAll("(\\$.*)?\\.class$", ".java")))) continue;
                Path out = dest.resolve(n).normalize();
                // An entry name whose normalized path leaves dest, for example through "../", is
                // skipped rather than written.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
