// Build step run by Maven (exec-maven-plugin, generate-sources): puts the AARs' classes on the classpath,
// compiles the resources with Debian's aapt (app res + each AAR's res), writes the libraries' R classes and
// the test_config.properties through which Robolectric finds the app.
// Usage: java build/AndroidBuild.java <basedir> <buildDir> <framework-res.apk>

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs once per build as one pass in main. The static base and out paths are set at the start of
 * main, and unpack reads out afterwards, so the helpers need main to have assigned them first.
 */
public class AndroidBuild {
  /**
   * aapt writes this package's R itself through -J. writeLibraryRs skips any library that declares
   * it, and the test config names it as the custom package.
   */
  static final String APP_PACKAGE = "com.bramerel.edit.lthree";
  static Path base, out;

  public static void main(String[] args) throws Exception {
    base = Paths.get(args[0]).toAbsolutePath();
    out = Paths.get(args[1]).toAbsolutePath();
    String framework = args[2];
    List<Path> mainAars = readList(out.resolve("aar-main.txt"));
    List<Path> testAars = readList(out.resolve("aar-test.txt"));
    // An AAR listed for both main and test stays only in the main list, so it is unpacked once
    // into classes. Test-only AARs add classes to test-classes and nothing else, because only libs
    // feeds res, assets and R generation.
    testAars.removeAll(mainAars);

    List<Path> libs = new ArrayList<>();
    for (Path aar : mainAars) libs.add(unpack(aar, out.resolve("classes")));
    for (Path aar : testAars) unpack(aar, out.resolve("test-classes"));

    // Copies of every res folder with the rewrites aapt v1 needs; the app's first, so it wins.
    Path work = out.resolve("aapt");
    // Cleared first so copies or XML rewrites from an earlier run never carry into this one.
    deleteTree(work);
    List<Path> resDirs = new ArrayList<>();
    resDirs.add(copyTree(base.resolve("src/main/res"), work.resolve("res/0-app")));
    // The numeric prefix gives every library copy its own folder and keeps the -S order the same
    // as the libs order.
    int n = 1;
    for (Path lib : libs) {
      if (Files.isDirectory(lib.resolve("res"))) {
        resDirs.add(copyTree(lib.resolve("res"), work.resolve("res/" + (n++) + "-" + lib.getFileName())));
      }
    }
    Path assets = work.resolve("assets");
    Files.createDirectories(assets);
    // Library assets are copied first and the app's last. With REPLACE_EXISTING a later copy
    // overwrites a file of the same path, so app assets override library ones.
    for (Path lib : libs) copyTree(lib.resolve("assets"), assets);
    copyTree(base.resolve("src/main/assets"), assets);
    Path manifest = out.resolve("AndroidManifest.xml");
    // The manifest is copied into out so rewrite and dropAndroidAttributes edit the copy, not the
    // source tree. The test config points at this copy.
    Files.copy(base.resolve("src/main/AndroidManifest.xml"), manifest, StandardCopyOption.REPLACE_EXISTING);
    List<Path> xmls = new ArrayList<>();
    for (Path dir : resDirs) xmls.addAll(xmlFiles(dir));
    xmls.add(manifest);
    for (Path xml : xmls) rewrite(xml);

    Path gen = out.resolve("generated-sources/r");
    deleteTree(gen);
    Files.createDirectories(gen);
    Path symbols = out.resolve("symbols");
    Files.createDirectories(symbols);
    // -m makes aapt create package folders under -J. --auto-add-overlay lets a resource found only
    // in a later -S folder be added.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", manifest.toString(), "-I", framework));
    for (Path dir : resDirs) { cmd.add("-S"); cmd.add(dir.toString()); }
    cmd.addAll(List.of("-A", assets.toString(), "-F", out.resolve("resources.ap_").toString(),
        "-J", gen.toString(), "--output-text-symbols", symbols.toString()));
    // aapt names the framework attributes it lacks one run at a time: drop them and run again.
    Pattern unknown = Pattern.compile("(?:attribute '|attr 'android:|resource identifier found for attribute ')(\\w+)'? in package 'android'|attr 'android:(\\w+)'");
    // A failed run with no recognizable name throws at once. Otherwise the failing run at attempt
    // 9 throws, so aapt runs at most ten times.
    for (int attempt = 0; ; attempt++) {
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      // All of the merged output is read before waitFor, so the process cannot stall on a full
      // pipe.
      String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      if (p.waitFor() == 0) break;
      Set<String> missing = new TreeSet<>();
      Matcher m = unknown.matcher(log);
      while (m.find()) missing.add(m.group(1) != null ? m.group(1) : m.group(2));
      if (missing.isEmpty() || attempt > 8) {
        System.err.println(log);
        throw new IllegalStateException("aapt failed");
      }
      // The names from this run are stripped from every copied XML and from the manifest before
      // the next try, since each run can reveal new ones.
      for (Path xml : xmls) dropAndroidAttributes(xml, missing);
    }

    // Reads the R.txt that the successful run wrote through --output-text-symbols.
    writeLibraryRs(libs, symbols.resolve("R.txt"), gen);
    Path config = out.resolve("test-config/com/android/tools");
    Files.createDirectories(config);
    Files.writeString(config.resolve("test_config.properties"),
        "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + out.resolve("resources.ap_") + "\n"
        + "android_custom_package=" + APP_PACKAGE + "\n");
  }

  /**
   * The file holds paths joined by File.pathSeparator, so "a.aar:b.aar" on Unix gives two. A
   * missing file or blank pieces give no entries.
   */
  static List<Path> readList(Path file) throws IOException {
    List<Path> list = new ArrayList<>();
    if (!Files.exists(file)) return list;
    for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
      if (!s.isBlank()) list.add(Paths.get(s.trim()));
    }
    return list;
  }

  /** Unzips an AAR once into aars/, and its classes.jar and libs/*.jar into the class folder. */
  static Path unpack(Path aar, Path classes) throws IOException {
    // The folder is named after the AAR with ".aar" removed. The .done marker is created only
    // after a full unzip, so later builds skip extraction, but the jars are still unzipped into
    // the class folder on every call.
    Path dir = out.resolve("aars/" + aar.getFileName().toString().replace(".aar", ""));
    if (!Files.exists(dir.resolve(".done"))) {
      unzip(Files.newInputStream(aar), dir);
      Files.createFile(dir.resolve(".done"));
    }
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    if (Files.isDirectory(dir.resolve("libs"))) {
      try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
        s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
      }
    }
    for (Path jar : jars) unzip(Files.newInputStream(jar), classes);
    return dir;
  }

  static void unzip(InputStream in, Path dest) throws IOException {
    try (ZipInputStream zip = new ZipInputStream(in)) {
      for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
        // Folders come from createDirectories on each file's parent, and module-info.class entries
        // are skipped.
        if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
        Path target = dest.resolve(e.getName()).normalize();
        // Entries whose normalized path does not lie under dest, such as names containing ../, are
        // skipped.
        if (!target.startsWith(dest)) continue;
        Files.createDirectories(target.getParent());
        Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static Path copyTree(Path from, Path to) throws IOException {
    // A missing source is not an error: nothing is copied and to is returned, so optional folders
    // such as a library's assets can be passed.
    if (!Files.isDirectory(from)) return to;
    try (Stream<Path> s = Files.walk(from)) {
      // Files.walk yields a folder before its contents, so each target folder exists before its
      // files are copied.
      for (Path f : (Iterable<Path>) s::iterator) {
        Path target = to.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) Files.createDirectories(target);
        else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    return to;
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      // Reverse order puts each child path ahead of its parent, so every folder is already empty
      // when it is deleted.
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }

  static List<Path> xmlFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) {
      return s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
    }
  }

  /** The rewrites aapt v1 needs on newer resource files. */
  static void rewrite(Path xml) throws IOException {
    String s = Files.readString(xml);
    // The first replacement turns <id name=...> into the <item type="id"> form. The next two strip
    // format from redeclared android: attrs, whichever order name and format appear in.
    String t = s.replaceAll("<id\\s+name=", "<item type=\"id\" name=")
        .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
        .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
    // Only non-values folders get @id/ turned into @+id/, so aapt defines the id where it is first
    // referenced.
    if (!xml.getParent().getFileName().toString().startsWith("values")) {
      t = t.replace("=\"@id/", "=\"@+id/");
    }
    if (!t.equals(s)) Files.writeString(xml, t);
  }

  static void dropAndroidAttributes(Path xml, Set<String> names) throws IOException {
    String s = Files.readString(xml);
    String t = s;
    for (String name : names) {
      // Each name is removed in three shapes: android:name="..." attributes, style <item
      // name="android:name"> entries, and self-closing <attr name="android:name"/> declarations.
      // Names come from \w+, so they hold no regex metacharacters.
      t = t.replaceAll("\\s+android:" + name + "=\"[^\"]*\"", "")
          .replaceAll("<item\\s+name=\"android:" + name + "\"[^>]*>[^<]*</item>", "")
          .replaceAll("<attr\\s+name=\"android:" + name + "\"[^>]*/>", "");
    }
    if (!t.equals(s)) Files.writeString(xml, t);
  }

  /** Each library package gets an R with its own symbols, valued as in the merged R.txt. */
  static void writeLibraryRs(List<Path> libs, Path mergedTxt, Path gen) throws IOException {
    Map<String, String> merged = new HashMap<>();
    for (String line : Files.readAllLines(mergedTxt)) {
      // R.txt lines are type, class, name and value. A limit of 4 keeps an array value such as {
      // 0x1, 0x2 } whole in the last field, and the key is "class name", e.g. "string title".
      String[] p = line.split(" ", 4);
      if (p.length == 4) merged.put(p[1] + " " + p[2], line);
    }
    Map<String, TreeMap<String, String>> byPackage = new TreeMap<>();
    Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
    for (Path lib : libs) {
      Path txt = lib.resolve("R.txt");
      if (!Files.exists(txt) || !Files.exists(lib.resolve("AndroidManifest.xml"))) continue;
      Matcher m = pkg.matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
      if (!m.find() || m.group(1).equals(APP_PACKAGE)) continue;
      // Libraries that share a package fill one TreeMap, and the sorted order keeps the generated
      // source identical from run to run.
      TreeMap<String, String> symbols = byPackage.computeIfAbsent(m.group(1), k -> new TreeMap<>());
      for (String line : Files.readAllLines(txt)) {
        String[] p = line.split(" ", 4);
        // A library symbol missing from the merged table is dropped. A present one takes the
        // merged line, so its value matches resources.ap_.
        if (p.length == 4 && merged.containsKey(p[1] + " " + p[2])) {
          symbols.put(p[1] + " " + p[2], merged.get(p[1] + " " + p[2]));
        }
      }
    }
    for (Map.Entry<String, TreeMap<String, String>> e : byPackage.entrySet()) {
      Map<String, StringBuilder> classes = new TreeMap<>();
      for (String line : e.getValue().values()) {
        String[] p = line.split(" ", 4);
        // The merged line "int string title 0x7f0b0001" adds "public static final int title =
        // 0x7f0b0001;" to class string. An array value gets the "new int[] " prefix.
        classes.computeIfAbsent(p[1], k -> new StringBuilder())
            .append("    public static final ").append(p[0]).append(' ').append(p[2]).append(" = ")
            .append(p[3].startsWith("{") ? "new int[] " + p[3] : p[3]).append(";\n");
      }
      StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
      for (Map.Entry<String, StringBuilder> c : classes.entrySet()) {
        src.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
      }
      src.append("}\n");
      Path dir = gen.resolve(e.getKey().replace('.', '/'));
      Files.createDirectories(dir);
      Files.writeString(dir.resolve("R.java"), src);
    }
  }
}
