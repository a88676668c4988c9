#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for here.

Unpacks the classes of every AAR dependency onto the class path, compiles and links the
libraries' and the app's resources with Debian's aapt2 into a resources apk for Robolectric,
writes the app's R classes and one R class per library package, and the
com/android/tools/test_config.properties that Robolectric reads.
It also lays the source tree that the compilers read (target/src-build): links to every
source file of the roots but those that the pom's build.excludes keep out.
Usage: android_res.py <project dir> <target dir>
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# packages whose code imports (or lives beside) an R class of the app
APP_R_PACKAGES = [
    'com.torbedor.eva.main.impl', 'com.torbedor.eva.mine.impl', 'com.torbedor.shortplay.feed.impl',
    'com.torbedor.shortplay.operation.impl', 'com.torbedor.shortplay.collect.impl',
    'com.torbedor.eva.share.impl',
]


def run(*cmd):
    subprocess.run(cmd, check=True)


def unpack_aar(aar, work, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work, name)
    stamp = os.path.join(out, '.done')
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        os.makedirs(out, exist_ok=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        open(stamp, 'w').close()
    libs = os.path.join(out, 'libs')
    jars = [os.path.join(out, 'classes.jar')]
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir)
    return out


def manifest_package(path):
    with open(path, encoding='utf-8') as f:
        m = re.search(r'package="([^"]+)"', f.read())
    return m.group(1) if m else None


def parse_symbols(path):
    """(type, name) -> full R.txt line."""
    symbols = {}
    if os.path.exists(path):
        with open(path, encoding='utf-8') as f:
            for line in f:
                parts = line.split(None, 3)
                if len(parts) >= 4:
                    symbols[(parts[1], parts[2])] = parts
    return symbols


def write_r(gen, package, keys, final):
    by_type = {}
    for key in keys:
        if key in final:
            by_type.setdefault(key[0], []).append(final[key])
    path = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(f'package {package};\n\npublic final class R {{\n')
        for rtype in sorted(by_type):
            f.write(f'  public static final class {rtype} {{\n')
            for java_type, _, name, value in sorted(by_type[rtype], key=lambda p: p[2]):
                value = value.strip()
                if java_type == 'int[]':
                    value = 'new int[] ' + value
                f.write(f'    public static {java_type} {name} = {value};\n')
            f.write('  }\n')
        f.write('}\n')


SOURCE_ROOTS = ('001_com/src/main/java', '002_torbedor/src/main/java', 'stubs')


def pom_excludes(project):
    with open(os.path.join(project, 'pom.xml'), encoding='utf-8') as f:
        text = re.search(r'<build.excludes>(.*?)</build.excludes>', f.read(), re.S).group(1)
    lines = (line.strip() for line in text.splitlines())
    return [line for line in lines if line and not line.startswith('#')]


def lay_sources(project, target):
    out = os.path.join(target, 'src-build')
    shutil.rmtree(out, ignore_errors=True)
    patterns = pom_excludes(project)
    for root in SOURCE_ROOTS:
        for folder, _, files in os.walk(os.path.join(project, root)):
            for name in files:
                if not name.endswith(('.kt', '.java')):
                    continue
                rel = os.path.relpath(os.path.join(folder, name), project)
                if any(fnmatch.fnmatch(rel, p) for p in patterns):
                    continue
                link = os.path.join(out, rel)
                os.makedirs(os.path.dirname(link), exist_ok=True)
                os.symlink(os.path.join(project, rel), link)


def main():
    project, target = sys.argv[1], sys.argv[2]
    lay_sources(project, target)
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    work = os.path.join(target, 'aar-unpacked')
    res_out = os.path.join(target, 'res-compiled')
    gen = os.path.join(target, 'generated-sources', 'r')
    for d in (classes, test_classes, work, res_out, gen):
        os.makedirs(d, exist_ok=True)

    main_aars = sorted(os.listdir(os.path.join(target, 'aars', 'main')))
    libraries = []
    for aar in main_aars:
        libraries.append(unpack_aar(os.path.join(target, 'aars', 'main', aar), work, classes))
    for aar in sorted(os.listdir(os.path.join(target, 'aars', 'test'))):
        if aar not in main_aars:
            unpack_aar(os.path.join(target, 'aars', 'test', aar), work, test_classes)

    zips = []
    for lib in libraries:
        res = os.path.join(lib, 'res')
        if os.path.isdir(res) and os.listdir(res):
            out = os.path.join(res_out, os.path.basename(lib) + '.zip')
            run('aapt2', 'compile', '--dir', res, '-o', out)
            zips.append(out)
    for part in ('001_com', '002_torbedor'):
        res = os.path.join(project, part, 'src', 'main', 'res')
        if os.path.isdir(res):
            out = os.path.join(res_out, part + '.zip')
            run('aapt2', 'compile', '--dir', res, '-o', out)
            zips.append(out)

    manifest = os.path.join(project, '001_com', 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    r_txt = os.path.join(target, 'R.txt')
    cmd = ['aapt2', 'link', '--auto-add-overlay', '--manifest', manifest, '-I', FRAMEWORK,
           '--java', gen, '--extra-packages', ':'.join(APP_R_PACKAGES),
           '--output-text-symbols', r_txt, '-o', apk]
    for z in zips:
        cmd += ['-R', z]
    for part in ('001_com', '002_torbedor'):
        assets = os.path.join(project, part, 'src', 'main', 'assets')
        if os.path.isdir(assets):
            cmd += ['-A', assets]
    run(*cmd)

    final = parse_symbols(r_txt)
    seen = set(APP_R_PACKAGES) | {manifest_package(manifest)}
    for lib in libraries:
        pkg = manifest_package(os.path.join(lib, 'AndroidManifest.xml'))
        if pkg and pkg not in seen and os.path.exists(os.path.join(lib, 'R.txt')):
            seen.add(pkg)
            write_r(gen, pkg, parse_symbols(os.path.join(lib, 'R.txt')).keys(), final)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write(f'android_merged_manifest={os.path.abspath(manifest)}\n')
        f.write(f'android_resource_apk={os.path.abspath(apk)}\n')
        f.write(f'android_custom_package={manifest_package(manifest)}\n')


if __name__ == '__main__':
    main()
