#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run before compiling.

- Unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (test AARs into target/test-classes).
- Links the app's res/ and the AARs' res/ with Debian's aapt 1 into R.java and target/resources.apk
  (a few rewrites of the AARs' res make aapt 1 take them), and writes an R for each library package whose
  inner classes extend the app's, so that library code finds its own resources.
- Writes com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(root, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.genol.genolgcard"


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar, zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if (entry.endswith(".class") and "module-info" not in entry and not entry.startswith("META-INF/versions")) \
                                or entry.endswith(".kotlin_module"):
                            j.extract(entry, dest)


def rewrite(text):
    text = re.sub(r"<id name=(\"[^\"]*\")\s*/>", r'<item type="id" name=\1/>', text)
    text = re.sub(r"<attr [^>]*name=\"android:[^>]*>", lambda m: re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), text)
    text = re.sub(r"<dimen name=(\"[^\"]*\")>([-0-9.]+%)</dimen>", r'<item name=\1 type="fraction">\2</item>', text)
    for name in re.findall(r"<item name=\"([^\"]+)\" type=\"fraction\"", text):
        text = text.replace("@dimen/" + name + "<", "@fraction/" + name + "<")
    return text


def unpack_res(aar, dest, ids):
    with zipfile.ZipFile(aar) as z:
        manifest = z.read("AndroidManifest.xml").decode()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = z.read("R.txt").decode() if "R.txt" in z.namelist() else ""
        ids.update(re.findall(r"^int id (\S+)", rtxt, re.M))
        has_res = False
        for name in z.namelist():
            m = re.match(r"res/([^/]+)/[^/]+$", name)
            if not m:
                continue
            api = re.search(r"-v(\d+)", m.group(1))
            if (api and int(api.group(1)) >= 30) or re.match(r"[a-z]+-(b\+|[a-z]{2,3}(-r[A-Z]{2})?$)", m.group(1)):
                continue
            has_res = True
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(name)
            if name.endswith(".xml") and m.group(1).startswith("values"):
                data = rewrite(data.decode()).encode()
            with open(out, "wb") as f:
                f.write(data)
    return package, (os.path.join(dest, "res") if has_res else None), rtxt


def library_r(package, rtxt, app_types, out_dir):
    types = sorted({t for t in re.findall(r"^int(?:\[\])? (\w+) ", rtxt, re.M)} & app_types)
    if not types:
        return
    d = os.path.join(out_dir, *package.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for t in types:
            f.write("    public static class %s extends %s.R.%s {}\n" % (t, APP_PACKAGE, t))
        f.write("}\n")


def main():
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    shutil.rmtree(os.path.join(T, "aar-res"), ignore_errors=True)
    libs, ids = [], set()
    for scope, classes in (("main", "classes"), ("test", "test-classes")):
        aar_dir = os.path.join(T, "aars", scope)
        for aar in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
            path = os.path.join(aar_dir, aar)
            unpack_classes(path, os.path.join(T, classes))
            if scope == "main":
                libs.append(unpack_res(path, os.path.join(T, "aar-res", aar[:-4]), ids))
    ids_dir = os.path.join(T, "aar-res", "_ids", "res", "values")
    os.makedirs(ids_dir)
    with open(os.path.join(ids_dir, "ids.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(root, "src", "main", "AndroidManifest.xml"),
           "-I", FRAMEWORK, "-J", gen, "-F", os.path.join(T, "resources.apk"), "-S", os.path.join(root, "src", "main", "res")]
    for _, res, _ in libs:
        if res:
            cmd += ["-S", res]
    cmd += ["-S", os.path.dirname(ids_dir)]
    assets = os.path.join(root, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)
    r_java = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    with open(r_java) as f:
        text = f.read().replace("public static final class", "public static class")
    with open(r_java, "w") as f:
        f.write(text)
    app_types = set(re.findall(r"public static class (\w+)", text))
    for package, _, rtxt in libs:
        if package != APP_PACKAGE:
            library_r(package, rtxt, app_types, gen)
    conf = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
            os.path.join(root, "src", "main", "AndroidManifest.xml"), os.path.join(T, "resources.apk"), APP_PACKAGE))


main()
