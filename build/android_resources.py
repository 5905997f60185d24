#!/usr/bin/env python3
"""Android part of the Maven build: the AARs' resources, manifest merge, aapt and their classes.

Usage: android_resources.py <project dir> <target dir>
- unpacks target/aars/{main,test}/*.aar (copied there by maven-dependency-plugin),
- rewrites the three things Debian's aapt1 rejects in AAR resources,
- merges the AARs' permissions and application children into src/main/AndroidManifest.xml,
- runs aapt: R.java for the app and every library package, and the resource apk,
- writes Robolectric's test_config.properties,
- unzips each AAR's classes into target/classes (test-only AARs into target/test-classes).
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

APP_PACKAGE = 'de.tischtennis_kalender'
ANDROID = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

project, target = sys.argv[1], sys.argv[2]
work = os.path.join(target, 'android')
unpacked = os.path.join(work, 'aars')
gen = os.path.join(target, 'generated-sources', 'r')
ET.register_namespace('android', ANDROID)
ET.register_namespace('tools', TOOLS)


def unpack(aar):
    out = os.path.join(unpacked, os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        fix_resources(os.path.join(out, 'res'))
    return out


def rewrite(path, pairs):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = text
    for pattern, repl in pairs:
        new = re.sub(pattern, repl, new)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)


def fix_resources(res):
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            rewrite(path, [(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>'),
                           (r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"'),
                           (r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"')])
        else:
            rewrite(path, [(r'"@id/', '"@+id/')])


def strip_tools(element):
    for child in list(element):
        if child.get('{%s}node' % TOOLS) == 'remove':
            element.remove(child)
            continue
        strip_tools(child)
    for key in [k for k in element.attrib if k.startswith('{%s}' % TOOLS)]:
        del element.attrib[key]


def merge_manifest(libraries):
    app = ET.parse(os.path.join(project, 'src', 'main', 'AndroidManifest.xml'))
    root = app.getroot()
    application = root.find('application')
    names = {c.get('{%s}name' % ANDROID): c for c in application}
    permissions = {p.get('{%s}name' % ANDROID) for p in root.findall('uses-permission')}
    for lib in libraries:
        path = os.path.join(lib, 'AndroidManifest.xml')
        with open(path, encoding='utf-8') as f:
            lib_root = ET.fromstring(f.read().replace('${applicationId}', APP_PACKAGE))
        strip_tools(lib_root)
        package = lib_root.get('package')
        for permission in lib_root.findall('uses-permission'):
            name = permission.get('{%s}name' % ANDROID)
            if name not in permissions:
                permissions.add(name)
                root.insert(0, permission)
        lib_application = lib_root.find('application')
        if lib_application is None:
            continue
        for child in lib_application:
            name = child.get('{%s}name' % ANDROID)
            if name and name.startswith('.'):
                name = package + name
                child.set('{%s}name' % ANDROID, name)
            if name in names:
                # Same component in several libraries (e.g. Firebase's ComponentDiscoveryService):
                # keep one element with the meta-data of all.
                known = {m.get('{%s}name' % ANDROID) for m in names[name].findall('meta-data')}
                for meta in child.findall('meta-data'):
                    if meta.get('{%s}name' % ANDROID) not in known:
                        names[name].append(meta)
            else:
                names[name] = child
                application.append(child)
    merged = os.path.join(work, 'AndroidManifest.xml')
    app.write(merged, encoding='utf-8', xml_declaration=True)
    return merged


def library_package(lib):
    return ET.parse(os.path.join(lib, 'AndroidManifest.xml')).getroot().get('package')


def unzip_classes(lib, dest):
    jars = [os.path.join(lib, 'classes.jar')] + glob.glob(os.path.join(lib, 'libs', '*.jar'))
    for jar in filter(os.path.isfile, jars):
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if entry.startswith('META-INF') or entry.endswith('module-info.class') or entry.endswith('/'):
                    continue
                z.extract(entry, dest)


def main():
    os.makedirs(unpacked, exist_ok=True)
    main_libs = [unpack(a) for a in sorted(glob.glob(os.path.join(target, 'aars', 'main', '*.aar')))]
    test_libs = [unpack(a) for a in sorted(glob.glob(os.path.join(target, 'aars', 'test', '*.aar')))]

    manifest = merge_manifest(main_libs)
    with_res = [lib for lib in main_libs if os.path.isdir(os.path.join(lib, 'res')) and os.listdir(os.path.join(lib, 'res'))]
    packages = sorted({library_package(lib) for lib in with_res} - {APP_PACKAGE})
    assets = os.path.join(work, 'assets')
    os.makedirs(assets, exist_ok=True)
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(work, 'resources.ap_')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
               '-S', os.path.join(project, 'src', 'main', 'res')]
    for lib in with_res:
        command += ['-S', os.path.join(lib, 'res')]
    command += ['-I', FRAMEWORK, '-A', assets, '-J', gen, '-F', apk, '--extra-packages', ':'.join(packages)]
    subprocess.run(command, check=True)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=%s\n' % (manifest, apk, assets, APP_PACKAGE))

    stamp = os.path.join(work, 'classes.done')
    if not os.path.exists(stamp):
        for lib in main_libs:
            unzip_classes(lib, os.path.join(target, 'classes'))
        for lib in test_libs:
            unzip_classes(lib, os.path.join(target, 'test-classes'))
        open(stamp, 'w').close()


main()
