// Prepares Android library dependencies for a plain Maven build (run with: java tools/AndroidDeps.java ...).
// 1. Asks Maven for the project's dependency tree (collection only: POMs, no jars needed).
// 2. For every node whose POM says <packaging>aar</packaging>, makes Maven download the .aar,
//    and writes the AAR's classes.jar next to it in the local repository as <artifactId>-<version>.jar,
//    so that ordinary (type jar) transitive resolution finds it.
// 3. Compiles the app's and all AARs' resources with aapt into one resource APK (for Robolectric),
//    and generates an R class for every library package with the final ids.
// Args: basedir localRepo mavenHome offline(true|false)
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All state lives in static fields that main fills from its arguments before anything else runs.
 * art, hash, run and the other helpers read base, repo, out and mvn from there, so they work only
 * after main's first lines have run.
 */
public class AndroidDeps {
  static Path base, repo, out; static String mvn; static boolean offline;
  /**
   * aapt links against this framework APK through -I, so android: attributes and framework
   * resources resolve to the ids it contains.
   */
  static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
  // attributes of the android namespace newer than aapt 10 knows; stripped from library XML before aapt
  static final Set<String> STRIP_ATTRS = new TreeSet<>(List.of("lStar"));

  /**
   * The stamp is written only after every step has succeeded, so a run that fails or is
   * interrupted is repeated in full next time.
   */
  public static void main(String[] a) throws Exception {
    // a[0] is the project directory, a[1] the local repository, and a[2] a Maven home whose
    // bin/mvn is run.
    base = Paths.get(a[0]).toAbsolutePath(); repo = Paths.get(a[1]); mvn = Paths.get(a[2], "bin", "mvn").toString();
    // Only the AAR download adds -o for offline mode. The tree collection and the pin runs never
    // do.
    offline = a.length > 3 && a[3].endsWith("true");
    out = base.resolve("target/android"); Files.createDirectories(out);
    // --pin must be the fifth argument. It replaces the whole normal run, including the source
    // mirror.
    if (a.length > 4 && a[4].equals("--pin")) { pin(); return; }
    // The mirror is rebuilt on every run, even when the stamp check below ends the run, because
    // the stamp does not cover src/main/java and new or deleted sources need their links updated.
    mirrorSources();
    Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");
    // Paths that do not exist are skipped by hash. A change to either POM, the manifest, the app
    // resources or this tool forces a full run; a change to the sources does not.
    String stamp = hash(base.resolve("pom.xml"), base.resolve("app.pom.xml"), manifest, appRes, Paths.get(a[0], "tools/AndroidDeps.java"));
    Path stampFile = out.resolve("stamp");
    // shimsPresent also has to agree, so a local repository that has lost its generated jars is
    // rebuilt even though the stamp still matches.
    if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && shimsPresent()) {
      System.out.println("[android-deps] up to date"); return;
    }
    long t0 = System.currentTimeMillis();
    // 1. dependency tree (collection only)
    Path tree = out.resolve("tree.txt");
    run(List.of(mvn, "-B", "-q", "-f", base.resolve("app.pom.xml").toString(), "-Dmaven.repo.local=" + repo,
        "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree", "-DoutputFile=" + tree), base);
    // The groups are groupId, artifactId, type, an optional classifier, version and scope. For
    // example, "g.x:lib:aar:1.2.0:compile" gives g.x, lib, aar, no classifier, and 1.2.0.
    Pattern p = Pattern.compile("([A-Za-z0-9_.\\-]+):([A-Za-z0-9_.\\-]+):([a-z\\-]+)(?::([A-Za-z0-9_.\\-]+))?:([A-Za-z0-9_.\\-]+):(compile|provided|runtime|test|system)");
    Set<String> gav = new LinkedHashSet<>();
    // find() searches inside the line, so the tree's drawing prefixes are passed over. Because the
    // classifier is dropped and the set is a LinkedHashSet, an artifact listed twice is kept once,
    // in first-seen order.
    for (String line : Files.readAllLines(tree)) { Matcher m = p.matcher(line); if (m.find()) gav.add(m.group(1) + ":" + m.group(2) + ":" + m.group(5)); }
    List<String[]> aars = new ArrayList<>();
    // The POM's packaging decides, whatever type the tree line shows. An artifact whose POM is not
    // yet in the local repository is not treated as an AAR.
    for (String s : gav) { String[] c = s.split(":"); Path pom = art(c, "pom");
      if (Files.exists(pom) && Files.readString(pom).matches("(?s).*<packaging>aar</packaging>.*")) aars.add(c); }
    // 2. download missing .aar files with one Maven run
    List<String[]> missing = aars.stream().filter(c -> !Files.exists(art(c, "aar"))).collect(Collectors.toList());
    if (!missing.isEmpty()) {
      StringBuilder deps = new StringBuilder();
      // The wildcard exclusion makes Maven fetch only the listed artifact, with none of its
      // dependencies.
      for (String[] c : missing) deps.append("<dependency><groupId>").append(c[0]).append("</groupId><artifactId>").append(c[1])
          .append("</artifactId><version>").append(c[2]).append("</version><type>aar-file</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n");
      Path fetch = out.resolve("fetch-aars.pom.xml");
      // A throwaway POM with pom packaging lets a single Maven run download every missing AAR.
      Files.writeString(fetch, "<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><modelVersion>4.0.0</modelVersion><groupId>local.android</groupId><artifactId>fetch-aars</artifactId><version>1</version><packaging>pom</packaging><dependencies>\n" + deps + "</dependencies></project>\n");
      List<String> cmd = new ArrayList<>(List.of(mvn, "-B", "-q", "-f", fetch.toString(), "-Dmaven.repo.local=" + repo, "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"));
      // -o is inserted at index 1, directly after the mvn command itself.
      if (offline) cmd.add(1, "-o");
      run(cmd, base);
    }
    // 3. classes.jar -> local repo jar; unpack res, R.txt, manifest
    Path aarDir = out.resolve("aar"); deleteTree(aarDir);
    List<Path> libDirs = new ArrayList<>();
    for (String[] c : aars) {
      // Folders are named groupId_artifactId without the version; libDirs keeps the same order as
      // aars.
      Path dir = aarDir.resolve(c[0] + "_" + c[1]); libDirs.add(dir);
      try (ZipFile z = new ZipFile(art(c, "aar").toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName(); if (e.isDirectory()) continue;
          if (n.equals("classes.jar")) {
            Path jar = art(c, "jar");
            // The jar is rewritten only when it is missing or its size differs from the entry's
            // uncompressed size. An unknown size (-1) always differs, so it is rewritten every
            // run. Writing to .tmp and then moving it atomically means the repository never holds
            // a half-written jar.
            if (!Files.exists(jar) || Files.size(jar) != e.getSize()) { Path tmp = jar.resolveSibling(jar.getFileName() + ".tmp");
              try (InputStream in = z.getInputStream(e)) { Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING); }
              Files.move(tmp, jar, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
          } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
            Path f = dir.resolve(n); Files.createDirectories(f.getParent());
            try (InputStream in = z.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
          } else if (n.startsWith("libs/") && n.endsWith(".jar")) System.out.println("[android-deps] WARNING ignored " + n + " in " + String.join(":", c));
        }
      }
    }
    System.out.println("[android-deps] " + aars.size() + " AARs shimmed in " + (System.currentTimeMillis() - t0) + " ms");
    // 4. resources
    if (Files.exists(manifest)) resources(manifest, appRes, libDirs);
    Files.writeString(stampFile, stamp);
    System.out.println("[android-deps] done in " + (System.currentTimeMillis() - t0) + " ms");
  }

  // Dagger generates the module-level classes it finds in sources again (map keys, @Provides factories, assisted
  // factory implementations). kapt therefore reads a mirror of src/main/java (links) without the committed ones, which
  // javac compiles after kapt from dagger-committed/ in place of Dagger's copies (app.pom.xml).
  static final Pattern DAGGER_COMMITTED = Pattern.compile(".*_(LazyMapKey|ProvideFactory|AssistedFactory_Impl)\\.java");

  /**
   * Each regular file under src/main/java becomes a symbolic link at the same relative path. For
   * example, Foo_ProvideFactory.java goes to dagger-committed and Foo.java goes to kapt-src. Both
   * trees are deleted first, so a deleted source loses its link.
   */
  static void mirrorSources() throws IOException {
    Path src = base.resolve("src/main/java"), kapt = out.resolve("kapt-src"), committed = out.resolve("dagger-committed");
    deleteTree(kapt); deleteTree(committed); Files.createDirectories(kapt); Files.createDirectories(committed);
    List<Path> files; try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    for (Path f : files) {
      Path link = (DAGGER_COMMITTED.matcher(f.getFileName().toString()).matches() ? committed : kapt).resolve(src.relativize(f).toString());
      Files.createDirectories(link.getParent()); Files.createSymbolicLink(link, f);
    }
  }

  /**
   * The app and every library are compiled together by aapt from sanitized copies into
   * resources.ap_ and one merged R.txt. Each library's own R.txt then chooses which symbols appear
   * in the R class for its package, always with the merged ids.
   */
  static void resources(Path manifest, Path appRes, List<Path> libDirs) throws Exception {
    Path resOut = out.resolve("res"); deleteTree(resOut);
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", FRAMEWORK_RES, "-F", out.resolve("resources.ap_").toString(),
        "-J", out.resolve("r-all").toString(), "--output-text-symbols", out.toString()));
    List<Path[]> resDirs = new ArrayList<>();   // {original, sanitized copy}; the app's first: it wins over libraries
    if (Files.isDirectory(appRes)) resDirs.add(new Path[] {appRes, resOut.resolve("_app")});
    Map<String, Path> libPkgs = new LinkedHashMap<>();
    for (Path d : libDirs) {
      String pkg = pkgOf(d.resolve("AndroidManifest.xml"));
      // A library gets an R class only when its manifest names a package and its R.txt is not
      // empty. Its res folder is used either way. If two libraries share a package, the later
      // folder replaces the earlier one.
      if (pkg != null && Files.exists(d.resolve("R.txt")) && Files.size(d.resolve("R.txt")) > 0) libPkgs.put(pkg, d);
      Path res = d.resolve("res"); if (!Files.isDirectory(res)) continue;
      resDirs.add(new Path[] {res, resOut.resolve(d.getFileName().toString())});
    }
    // The order of the -S options sets precedence, so the app's copy comes first.
    for (Path[] r : resDirs) { sanitizeCopy(r[0], r[1]); cmd.add("-S"); cmd.add(r[1].toString()); }
    deleteTree(out.resolve("r-all")); Files.createDirectories(out.resolve("r-all"));
    // Each failure collects the attribute names aapt complained about, adds them to STRIP_ATTRS
    // and recopies every folder before trying again. The loop throws when no new name turns up, or
    // when it fails at attempt 6, so aapt runs at most seven times.
    for (int attempt = 0; ; attempt++) {
      ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
      // The whole output is read before waitFor, so aapt cannot stall on a full output pipe.
      Process pr = pb.start(); String log = new String(pr.getInputStream().readAllBytes());
      if (pr.waitFor() == 0) break;
      Matcher m = Pattern.compile("(?:No resource identifier found for attribute '|matches the given name: attr 'android:|unable to find attribute android:)([A-Za-z0-9_]+)").matcher(log);
      Set<String> more = new TreeSet<>(); while (m.find()) more.add(m.group(1));
      // Names that are already stripped do not count as new. A log naming only those ends the loop
      // instead of repeating the same run.
      more.removeAll(STRIP_ATTRS);
      if (more.isEmpty() || attempt > 5) { System.out.println(log); throw new RuntimeException("aapt failed"); }
      System.out.println("[android-deps] aapt: stripping unknown android attributes " + more);
      // STRIP_ATTRS is static and only grows, and sanitizeCopy rebuilds its patterns from it on
      // each call.
      STRIP_ATTRS.addAll(more);
      for (Path[] r : resDirs) sanitizeCopy(r[0], r[1]);
    }
    // final ids of every symbol, from the merged table
    Map<String, String> ids = new HashMap<>();
    // A merged line such as "int attr foo 0x7f010001" is keyed by "attr foo". The limit of 4 keeps
    // a styleable array such as "int[] styleable Foo { 0x7f010001, 0x7f010002 }" whole in field 3.
    for (String l : Files.readAllLines(out.resolve("R.txt"))) { String[] f = l.split(" ", 4); if (f.length == 4) ids.put(f[1] + " " + f[2], l); }
    Path gen = out.resolve("generated-r"); deleteTree(gen);
    for (Map.Entry<String, Path> e : libPkgs.entrySet()) {
      String pkg = e.getKey(); Map<String, StringBuilder> types = new TreeMap<>();
      for (String l : Files.readAllLines(e.getValue().resolve("R.txt"))) {
        String[] f = l.split(" ", 4); if (f.length < 4) continue;
        // Symbols of the library that are missing from the merged table are left out of its R
        // class.
        String merged = ids.get(f[1] + " " + f[2]); if (merged == null) continue;
        String[] mf = merged.split(" ", 4);
        // The merged value is copied verbatim, so an int[] value in braces becomes a valid Java
        // array initializer.
        String decl = mf[0].equals("int[]") ? "public static final int[] " + mf[2] + " = " + mf[3] + ";\n"
                                           : "public static final int " + mf[2] + " = " + mf[3] + ";\n";
        // A TreeMap keeps the nested classes (attr, id, styleable and so on) sorted by name.
        types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    ").append(decl);
      }
      StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
      for (Map.Entry<String, StringBuilder> t : types.entrySet()) src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
      src.append("}\n");
      Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java"); Files.createDirectories(f.getParent()); Files.writeString(f, src);
    }
    // Robolectric reads this from the test class path (as AGP's includeAndroidResources does)
    Path cfg = out.resolve("test-config/com/android/tools/test_config.properties"); Files.createDirectories(cfg.getParent());
    // The APK path, the manifest and the app's own package give Robolectric the merged resources,
    // since the manifest lists none from the libraries.
    Files.writeString(cfg, "android_resource_apk=" + out.resolve("resources.ap_") + "\nandroid_merged_manifest=" + manifest
        + "\nandroid_custom_package=" + pkgOf(manifest) + "\n");
    System.out.println("[android-deps] resources: " + libPkgs.size() + " library R classes");
  }

  // Developer step (java tools/AndroidDeps.java <basedir> <repo> <mavenHome> false --pin): rewrites the block between
  // <!-- android-pins:start --> and <!-- android-pins:end --> in pom.xml so that every library takes the highest
  // version anything asks for (Gradle's rule; Maven's nearest-wins otherwise picks older ones, and androidx POMs'
  // exact ranges like [1.9.3,1.9.3] make Maven's collection fail outright).
  static void pin() throws Exception {
    // The pins go into app.pom.xml. The file is only read here and is written once, after the
    // rounds are over.
    Path pomFile = base.resolve("app.pom.xml"); String pom = Files.readString(pomFile);
    String start = "<!-- android-pins:start -->", end = "<!-- android-pins:end -->";
    // Both markers must be present, and the start marker is expected to come before the end
    // marker.
    int i = pom.indexOf(start), j = pom.indexOf(end); if (i < 0 || j < 0) throw new RuntimeException("markers missing in pom.xml");
    Map<String, String> pins = new TreeMap<>();
    Pattern conflict = Pattern.compile("Could not resolve version conflict among \\[(.*)\\] -> \\[Help");
    Pattern omitted = Pattern.compile("\\(([^:\\s(]+):([^:\\s]+):[^:\\s]+:(?:[^:\\s]+:)?([^:\\s]+):[a-z]+ - omitted for conflict with ([^)\\s]+)\\)");
    // Each round writes the POM with the current pins and runs a verbose tree. Rounds stop at the
    // first one that adds no pin, or after 200 rounds.
    for (int round = 0; round < 200; round++) {
      Path tmp = out.resolve("pin.pom.xml");
      // The temporary POM sits two levels below base, so relativePath is rewritten for the parent
      // POM to still resolve.
      Files.writeString(tmp, (pom.substring(0, i + start.length()) + "\n" + pinXml(pins) + pom.substring(j))
          .replace("<relativePath>pom.xml</relativePath>", "<relativePath>../../pom.xml</relativePath>"));
      Path treeOut = out.resolve("pin-tree.txt"); Files.deleteIfExists(treeOut);
      // This run has no -q, because the error branch looks for Maven's conflict message in the
      // log.
      Process pr = new ProcessBuilder(mvn, "-B", "-f", tmp.toString(), "-Dmaven.repo.local=" + repo,
          "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree", "-Dverbose", "-DoutputFile=" + treeOut).redirectErrorStream(true).start();
      String log = new String(pr.getInputStream().readAllBytes()); int rc = pr.waitFor();
      boolean changed = false;
      if (rc != 0) {
        Matcher m = conflict.matcher(log);
        if (!m.find()) { System.out.println(log); throw new RuntimeException("tree failed"); }
        String ga = null, best = null;
        for (String path : m.group(1).split(", ")) {
          String[] hops = path.split(" -> "); String[] c = hops[hops.length - 1].split(":");
          // The version is taken from the last element of the last hop, with brackets removed, and
          // only the first bound is kept. For example, "g:a:jar:[1.2,1.3)" gives "1.2".
          ga = c[0] + ":" + c[1]; String v = c[c.length - 1].replaceAll("[\\[\\]()]", "").split(",")[0];
          if (best == null || cmp(v, best) > 0) best = v;
        }
        // ga is the group and artifact of the last path listed. The pin is the highest lower bound
        // found across all paths.
        System.out.println("[pin] range conflict " + ga + " -> " + best); pins.put(ga, best); changed = true;
      } else {
        // Gradle also honours the constraints androidx POMs publish as <dependencyManagement> (sibling alignment)
        String treeText = Files.readString(treeOut);
        // The negative lookahead skips nodes Maven left out, so inTree holds only the versions
        // that won. If an artifact appears more than once, its last version is kept.
        Pattern node = Pattern.compile("([A-Za-z0-9_.\\-]+):([A-Za-z0-9_.\\-]+):[a-z\\-]+:(?:[A-Za-z0-9_.\\-]+:)?([A-Za-z0-9_.\\-]+):(?:compile|provided|runtime|test|system)(?! - omitted)");
        Map<String, String> inTree = new HashMap<>(); Matcher nm = node.matcher(treeText);
        while (nm.find()) inTree.put(nm.group(1) + ":" + nm.group(2), nm.group(3));
        Pattern dm = Pattern.compile("<dependency>\\s*<groupId>([^<]+)</groupId>\\s*<artifactId>([^<]+)</artifactId>\\s*<version>([0-9][^<]*)</version>");
        for (Map.Entry<String, String> e : inTree.entrySet()) {
          String[] c = (e.getKey() + ":" + e.getValue()).split(":"); Path pf = art(c, "pom"); if (!Files.exists(pf)) continue;
          // Only the first dependencyManagement section is read, and only versions that start with
          // a digit count, so property references are ignored.
          Matcher sec = Pattern.compile("(?s)<dependencyManagement>(.*?)</dependencyManagement>").matcher(Files.readString(pf));
          if (!sec.find()) continue; Matcher d = dm.matcher(sec.group(1));
          while (d.find()) { String ga = d.group(1) + ":" + d.group(2), v = d.group(3), cur = inTree.get(ga);
            if (ga.equals("org.jetbrains.kotlin:kotlin-stdlib-common")) continue; // no jar since Kotlin 2.0
            // A constraint is pinned only for an artifact already in the tree, and only when it is
            // higher than both the tree's version and any existing pin.
            if (cur != null && cmp(v, cur) > 0 && (pins.get(ga) == null || cmp(v, pins.get(ga)) > 0)) { System.out.println("[pin] constraint of " + e.getKey() + ": " + ga + " " + cur + " -> " + v); pins.put(ga, v); changed = true; } }
        }
        // The groups are groupId, artifactId, the losing version and the version that won.
        Matcher m = omitted.matcher(treeText);
        while (m.find()) { String ga = m.group(1) + ":" + m.group(2), v = m.group(3), won = m.group(4);
          // The losing version is pinned when it is higher than the winner and any existing pin.
          // Versions containing empty-to-avoid are never pinned.
          if (!v.contains("empty-to-avoid") && cmp(v, won) > 0 && (pins.get(ga) == null || cmp(v, pins.get(ga)) > 0)) { System.out.println("[pin] " + ga + " " + won + " -> " + v); pins.put(ga, v); changed = true; } }
      }
      // Once a round adds no pin, the last written POM already resolved without conflict, and the
      // loop ends.
      if (!changed) break;
    }
    Files.writeString(pomFile, pom.substring(0, i + start.length()) + "\n" + pinXml(pins) + "      " + pom.substring(j));
    System.out.println("[pin] " + pins.size() + " pins written to pom.xml");
  }
  /**
   * The pins come out in TreeMap order, sorted by groupId:artifactId, one dependency per line.
   */
  static String pinXml(Map<String, String> pins) {
    StringBuilder b = new StringBuilder();
    for (Map.Entry<String, String> e : pins.entrySet()) { String[] ga = e.getKey().split(":");
      b.append("      <dependency><groupId>").append(ga[0]).append("</groupId><artifactId>").append(ga[1]).append("</artifactId><version>").append(e.getValue()).append("</version></dependency>\n"); }
    return b.toString();
  }
  /**
   * Parts are split at dots and hyphens, and numeric parts compare as numbers. For example,
   * cmp("1.10.0", "1.9.3") is positive because 10 > 9. A numeric part too long for a long throws
   * NumberFormatException.
   */
  static int cmp(String x, String y) {
    String[] a = x.split("[.\\-]"), b = y.split("[.\\-]");
    for (int k = 0; k < Math.max(a.length, b.length); k++) {
      String p = k < a.length ? a[k] : "", q = k < b.length ? b[k] : "";
      boolean pn = p.matches("\\d+"), qn = q.matches("\\d+");
      if (pn && qn) { int c = Long.compare(Long.parseLong(p), Long.parseLong(q)); if (c != 0) return c; continue; }
      if (p.equals(q)) continue;
      if (p.isEmpty()) return qn ? -1 : 1;   // 1.0 < 1.0.1 ; 1.0 > 1.0-alpha
      if (q.isEmpty()) return pn ? 1 : -1;
      // A number outranks text, so "1.0.1" > "1.0-alpha" because 1 beats alpha in the third part.
      if (pn) return 1; if (qn) return -1;
      return p.compareTo(q);                 // alpha < beta < rc (lexically)
    }
    return 0;
  }

  static void sanitizeCopy(Path from, Path to) throws IOException {
    deleteTree(to);
    // With STRIP_ATTRS = {lStar}, this removes ' android:lStar="…"' together with its leading
    // whitespace. The names are joined without quoting, which is harmless because they come only
    // from [A-Za-z0-9_] matches and the fixed set.
    Pattern attr = Pattern.compile("\\s+android:(" + String.join("|", STRIP_ATTRS) + ")=\"[^\"]*\"");
    Pattern styleableAttr = Pattern.compile("<attr name=\"android:(" + String.join("|", STRIP_ATTRS) + ")\"\\s*/>");
    Pattern item = Pattern.compile("<item name=\"android:(" + String.join("|", STRIP_ATTRS) + ")\"[^>]*>[^<]*</item>");
    // aapt 10 knows the framework up to API 29: resource folders for API 30+ (values-v31, drawable-v31, ...) name
    // framework attributes and resources it lacks, so they are left out (the API 29- variants are used instead).
    // Layouts stay: Glance's widget layouts for API 31+ exist only there and compile as they are.
    Pattern newApi = Pattern.compile("(?!layout-).*-v(3\\d|[4-9]\\d)(-.*)?");
    // Only the file's parent folder name is tested, against two-digit API levels from 30 to 99.
    // values-v31 and values-night-v31 are dropped; values-v28, values-v3 and layout-v31 are kept.
    try (Stream<Path> s = Files.walk(from)) { for (Path f : s.filter(Files::isRegularFile)
        .filter(f -> !newApi.matcher(f.getParent().getFileName().toString()).matches()).collect(Collectors.toList())) {
      Path t = to.resolve(from.relativize(f).toString()); Files.createDirectories(t.getParent());
      // Only .xml files are rewritten; other files are copied byte for byte.
      if (f.toString().endsWith(".xml")) { String x = Files.readString(f); x = attr.matcher(x).replaceAll(""); x = item.matcher(x).replaceAll(""); x = styleableAttr.matcher(x).replaceAll("");
        x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>"); Files.writeString(t, x); } // aapt2 form -> aapt
      else Files.copy(f, t);
    } }
  }

  /**
   * Returns the first package="…" value in the manifest, or null when the file or the attribute is
   * missing.
   */
  static String pkgOf(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest)); return m.find() ? m.group(1) : null;
  }
  /**
   * Standard Maven repository layout. For example, {"g.x", "lib", "1.2.0"} with "aar" gives
   * repo/g/x/lib/1.2.0/lib-1.2.0.aar.
   */
  static Path art(String[] c, String ext) { return repo.resolve(c[0].replace('.', '/')).resolve(c[1]).resolve(c[2]).resolve(c[1] + "-" + c[2] + "." + ext); }
  /**
   * Returns false when there is no saved tree, or when any artifact listed in it has an .aar but
   * no .jar in the repository.
   */
  static boolean shimsPresent() throws IOException {
    Path tree = out.resolve("tree.txt"); if (!Files.exists(tree)) return false;
    Pattern p = Pattern.compile("([A-Za-z0-9_.\\-]+):([A-Za-z0-9_.\\-]+):([a-z\\-]+)(?::([A-Za-z0-9_.\\-]+))?:([A-Za-z0-9_.\\-]+):(compile|provided|runtime|test|system)");
    for (String line : Files.readAllLines(tree)) { Matcher m = p.matcher(line); if (!m.find()) continue;
      String[] c = {m.group(1), m.group(2), m.group(5)}; if (Files.exists(art(c, "aar")) && !Files.exists(art(c, "jar"))) return false; }
    return true;
  }
  static void run(List<String> cmd, Path dir) throws Exception {
    // inheritIO passes Maven's output straight through; a non-zero exit throws with the whole
    // command in the message.
    Process pr = new ProcessBuilder(cmd).directory(dir.toFile()).inheritIO().start();
    if (pr.waitFor() != 0) throw new RuntimeException("failed: " + String.join(" ", cmd));
  }
  static void deleteTree(Path d) throws IOException {
    // Reverse order deletes children before their folders. Files.walk does not follow links by
    // default, so clearing the kapt mirror removes the links and not the sources they point to.
    if (!Files.exists(d)) return; try (Stream<Path> s = Files.walk(d)) { for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f); }
  }
  static String hash(Path... paths) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    for (Path p : paths) { if (!Files.exists(p)) continue;
      // Both the path name and the contents of every regular file feed the digest, in sorted
      // order. Renaming, adding or editing any file changes the stamp.
      try (Stream<Path> s = Files.walk(p)) { for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) { md.update(f.toString().getBytes()); md.update(Files.readAllBytes(f)); } } }
    return HexFormat.of().formatHex(md.digest());
  }
}
