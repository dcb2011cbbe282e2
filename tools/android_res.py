#!/usr/bin/env python3
"""Android resources for the Maven build (run by maven-antrun-plugin at generate-sources).

1. Unpacks each AAR that maven-dependency-plugin copied to target/aar/{main,test}; the classes of
   main AARs go into target/classes, those of test AARs into target/test-classes.
2. Mends the AAR resource forms that Debian's aapt (v1) rejects, in the unpacked copies.
3. Runs aapt over src/main/res and the AARs' res against framework-res.apk: it writes the app's
   R into target/generated-sources/r, the resource table target/resources.ap_ (Robolectric's
   binary resources) and the final symbols.
4. Writes each library's R from its own R.txt with the final ids from those symbols.

Usage: android_res.py <project dir> <build dir> <framework-res.apk>
"""
import os
import re
import subprocess
import sys
import zipfile

base, target, framework = sys.argv[1], sys.argv[2], sys.argv[3]
gen = os.path.join(target, "generated-sources", "r")
unpacked = os.path.join(target, "aar", "unpacked")


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        mend_resources(os.path.join(out, "res"))
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                members = [m for m in z.namelist() if not m.startswith("META-INF/")]
                z.extractall(classes_dir, members)
    return out


def mend_resources(res):
    """aapt v1 rejects some forms that newer AAR tools write."""
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        if not folder.startswith("values"):
            continue
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
            # an android: attr re-declared with a format inside a styleable
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            new = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", new)
            new = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                         r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            new = drop_duplicate_styleable_attrs(new)
            if new != text:
                with open(path, "w", encoding="utf-8") as fh:
                    fh.write(new)


def drop_duplicate_styleable_attrs(text):
    def one(m):
        seen = set()
        out = []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr name="([^"]+)"', line)
            if a and a.group(1) in seen and line.strip().endswith("/>"):
                continue
            if a:
                seen.add(a.group(1))
            out.append(line)
        return "\n".join(out)
    return re.sub(r"<declare-styleable.*?</declare-styleable>", one, text, flags=re.S)


def referenced_ids(res_dirs):
    """Ids referenced as @id/x: declared up front, as a library may only reference one, or
    reference it above the line that declares it."""
    declared, used = set(), set()
    for res in res_dirs:
        for root, _, files in os.walk(res):
            for f in files:
                if not f.endswith(".xml"):
                    continue
                text = open(os.path.join(root, f), encoding="utf-8", errors="replace").read()
                declared.update(re.findall(r'<item[^>]*type="id"[^>]*name="([^"]+)"', text))
                declared.update(re.findall(r'<item[^>]*name="([^"]+)"[^>]*type="id"', text))
                used.update(re.findall(r'"@id/([A-Za-z0-9_.]+)"', text))
    return sorted(used - declared)


def package_of(manifest):
    text = open(manifest, encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', text).group(1)


def read_symbols(path):
    values, arrays = {}, {}
    with open(path) as fh:
        for line in fh:
            parts = line.split(None, 3)
            if len(parts) < 4:
                continue
            kind, rtype, name, value = parts
            if kind == "int[]":
                arrays[(rtype, name)] = value.strip()
            else:
                values[(rtype, name)] = value.strip()
    return values, arrays


def write_library_r(package, r_txt, values, arrays):
    types = {}
    for line in open(r_txt):
        parts = line.split(None, 3)
        if len(parts) < 3:
            continue
        kind, rtype, name = parts[:3]
        if kind == "int[]":
            value = arrays.get((rtype, name))
            if value is not None:
                types.setdefault(rtype, []).append(f"    public static final int[] {name} = {value};")
        else:
            value = values.get((rtype, name))
            if value is not None:
                types.setdefault(rtype, []).append(f"    public static final int {name} = {value};")
    if not types:
        return
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as out:
        out.write(f"package {package};\n\n/** Written by tools/android_res.py from the library's R.txt. */\npublic final class R {{\n")
        for rtype in sorted(types):
            out.write(f"  public static final class {rtype} {{\n")
            out.write("\n".join(types[rtype]))
            out.write("\n  }\n")
        out.write("}\n")


def main():
    main_aars, test_aars = [], []
    for scope, dest, found in (("main", "classes", main_aars), ("test", "test-classes", test_aars)):
        folder = os.path.join(target, "aar", scope)
        if not os.path.isdir(folder):
            continue
        classes = os.path.join(target, dest)
        os.makedirs(classes, exist_ok=True)
        for aar in sorted(os.listdir(folder)):
            if aar.endswith(".aar"):
                found.append(unpack(os.path.join(folder, aar), classes))

    res_dirs = [os.path.join(base, "src", "main", "res")]
    # The pre-AndroidX support library is there for the classes of a library built against it
    # (SlidingUpPanel); its resources are AndroidX core's under the same names, so they stay out.
    res_dirs += [os.path.join(a, "res") for a in main_aars if os.path.isdir(os.path.join(a, "res"))
                 and not package_of(os.path.join(a, "AndroidManifest.xml")).startswith("android.support.")]
    ids = os.path.join(target, "aar", "ids", "res", "values")
    os.makedirs(ids, exist_ok=True)
    with open(os.path.join(ids, "ids.xml"), "w") as fh:
        fh.write("<resources>\n")
        for name in referenced_ids(res_dirs):
            fh.write(f'  <item type="id" name="{name}"/>\n')
        fh.write("</resources>\n")
    res_dirs.append(os.path.dirname(ids))

    symbols = os.path.join(target, "aar", "symbols")
    os.makedirs(symbols, exist_ok=True)
    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
           "-I", framework, "-J", gen, "-F", os.path.join(target, "resources.ap_"),
           "--output-text-symbols", symbols]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for res in res_dirs:
        cmd += ["-S", res]
    subprocess.run(cmd, check=True)

    values, arrays = read_symbols(os.path.join(symbols, "R.txt"))
    app_package = package_of(os.path.join(base, "src", "main", "AndroidManifest.xml"))
    for aar in main_aars + test_aars:
        r_txt = os.path.join(aar, "R.txt")
        manifest = os.path.join(aar, "AndroidManifest.xml")
        if os.path.isfile(r_txt) and os.path.isfile(manifest):
            package = package_of(manifest)
            if package != app_package:
                write_library_r(package, r_txt, values, arrays)


main()
