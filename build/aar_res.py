#!/usr/bin/env python3
"""Unpacks the libraries' AARs for the build: their classes onto target/classes and their res, rewritten so that
Debian's aapt v1 (framework API 29) links them, into target/aar/<name>/res. Prints the manifest packages of the AARs
that have resources, for aapt's --extra-packages."""
import os, re, shutil, subprocess, sys, zipfile

target, fw = sys.argv[1], sys.argv[2]
aars = sorted(f for f in os.listdir(os.path.join(target, "aars")) if f.endswith(".aar"))
out = os.path.join(target, "aar")
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)

dump = subprocess.run(["aapt", "d", "resources", fw], capture_output=True, text=True).stdout
fw_attrs = set(re.findall(r"android:attr/([A-Za-z0-9_]+)", dump))

def unzip_jar(data):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            dest = os.path.join(classes, n)
            if n.endswith("/") or os.path.exists(dest):
                continue
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, "wb") as f:
                f.write(z.read(n))

def newer_than_29(d):
    m = re.search(r"-v(\d+)(?:$|-)", d)
    return m and int(m.group(1)) >= 30

def rewrite_values(text, macros):
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\">\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<attr format=\"[^\"]*\" name=\"android:", '<attr name="android:', text)
    text = re.sub(r"(<attr name=\"android:[A-Za-z0-9_]+\")\s+format=\"[^\"]*\"", r"\1", text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    def attr_decl(m):
        name = m.group(1)
        return m.group(0) if name in fw_attrs else '<attr name="android_%s" format="reference|color|float|dimension|boolean|integer|string"' % name
    text = re.sub(r"<attr name=\"android:([A-Za-z0-9_]+)\"", attr_decl, text)
    text = re.sub(r"\s*<item name=\"android:([A-Za-z0-9_]+)\">[^<]*</item>",
                  lambda m: m.group(0) if m.group(1) in fw_attrs else "", text)
    text = re.sub(r"\s*<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
    return text

def rewrite_other(text):
    text = text.replace('"@id/', '"@+id/')
    return re.sub(r"\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"",
                  lambda m: m.group(0) if m.group(1) in fw_attrs else "", text)

packages = []
for aar in aars:
    name = aar[:-4]
    dest = os.path.join(out, name)
    with zipfile.ZipFile(os.path.join(target, "aars", aar)) as z:
        names = z.namelist()
        if "classes.jar" in names:
            unzip_jar(z.read("classes.jar"))
        for n in names:
            if n.startswith("libs/") and n.endswith(".jar"):
                unzip_jar(z.read(n))
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        rtxt = z.read("R.txt").decode() if "R.txt" in names else ""
        manifest = z.read("AndroidManifest.xml").decode() if "AndroidManifest.xml" in names else ""
        if not res and not rtxt.strip():
            continue
        m = re.search(r'package="([^"]+)"', manifest)
        if rtxt.strip() and m:
            packages.append(m.group(1))
        if not res:
            continue
        macros = {}
        for n in res:
            if n.startswith("res/values") and n.endswith(".xml"):
                for k, v in re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", z.read(n).decode()):
                    macros[k] = v.strip()
        shutil.rmtree(dest, ignore_errors=True)
        for n in res:
            folder = n.split("/")[1]
            if newer_than_29(folder):
                continue
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode()
                for k, v in macros.items():
                    text = text.replace("@macro/" + k + "\"", v + "\"").replace(">@macro/" + k + "<", ">" + v + "<")
                text = rewrite_values(text, macros) if folder.startswith("values") else rewrite_other(text)
                data = text.encode()
            path = os.path.join(dest, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
print(":".join(packages))
