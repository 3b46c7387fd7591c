#!/usr/bin/env python3
"""Build step (called by pom.xml): unzip AARs onto the class path, adapt their res/ for Debian's aapt (v1),
generate the j28m.json asset, link all resources into target/resources.ap_ + R classes, write Robolectric's
test_config.properties. Usage: res.py PROJECT_DIR JAVA_HOME"""
import glob, os, re, shutil, subprocess, sys, zipfile
root, jhome = sys.argv[1:3]
T = root + '/target'
ACT = r'<activity\b[^>]*/>|<activity\b[^>]*>.*?</activity>'
PARTS = ['001_nfc', '002_driverlicense', '003_myna']
PKGS = ['com.solsato.sdk.nfc.plugin.jp.driverlicense', 'com.solsato.sdk.nfc.plugin.jp.myna']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

def activities_of(man):  # <activity> elements of a manifest, relative class names made absolute
    pkg = re.search(r'package="([^"]+)"', man).group(1)
    return [re.sub(r'android:name="\.', 'android:name="%s.' % pkg, a) for a in re.findall(ACT, man, re.S)]

def fix_res(res):
    """Rewrites that aapt v1 needs on library res written for aapt2."""
    for d in glob.glob(res + '/*'):  # resources for API 30+ only: aapt's framework is API 29
        m = re.search(r'-v(\d+)', os.path.basename(d))
        if m and int(m.group(1)) >= 30: shutil.rmtree(d)
    files = glob.glob(res + '/*/*.xml')
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for t in texts.values():
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
    for f, s in texts.items():
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
        s = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<attr\b[^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), s)
        s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', s)
        s = re.sub(r'\s*<attr name="android:lStar"[^>]*/>|\s*<item name="android:lStar">[^<]*</item>|\s+android:lStar="[^"]*"', '', s)
        def dedup(m):
            seen = set()
            def one(a):
                n = re.search(r'name="([^"]+)"', a.group(0)).group(1)
                if n in seen: return ''
                seen.add(n); return a.group(0)
            return re.sub(r'\s*<attr\b[^>]*/>', one, m.group(0))
        s = re.sub(r'<declare-styleable.*?</declare-styleable>', dedup, s, flags=re.S)
        if s != texts[f]: open(f, 'w', encoding='utf-8').write(s)

# 1. AARs (copied by maven-dependency-plugin into target/aars/<scope>/): classes onto the class path, res adapted
res_dirs, pkgs, activities = [], [], []
for scope, out in (('compile', T + '/classes'), ('test', T + '/test-classes')):
    for aar in sorted(glob.glob('%s/aars/%s/*.aar' % (T, scope))):
        d = T + '/aar/' + os.path.basename(aar)[:-4]
        if not os.path.isdir(d):
            z = zipfile.ZipFile(aar)
            z.extractall(d + '.tmp')
            for j in ['classes.jar'] + [n for n in z.namelist() if re.match(r'libs/[^/]+\.jar$', n)]:
                if os.path.exists(d + '.tmp/' + j): zipfile.ZipFile(d + '.tmp/' + j).extractall(out)
            if os.path.isdir(d + '.tmp/res'): fix_res(d + '.tmp/res')
            os.rename(d + '.tmp', d)
        man = open(d + '/AndroidManifest.xml', encoding='utf-8').read()
        activities += activities_of(man)
        if glob.glob(d + '/res/*/*'): res_dirs.append(d + '/res')
        if os.path.getsize(d + '/R.txt') if os.path.exists(d + '/R.txt') else 0:
            pkgs.append(re.search(r'package="([^"]+)"', man).group(1))

# 2. asset j28m.json from the JDK's JIS X 0208 table
assets = T + '/assets'
if not os.path.exists(assets + '/j28m.json'):
    subprocess.run([jhome + '/bin/java', root + '/buildtools/J28m.java', assets + '/j28m.json'], check=True)

# 3. one aapt link: merged manifest (ours + library activities), R.java for every package, resources.ap_
own_res = [root + '/%s/src/main/res' % p for p in PARTS if os.path.isdir(root + '/%s/src/main/res' % p)]
host_manifests = glob.glob(root + '/example/AndroidManifest.xml') + glob.glob(root + '/example/src/main/AndroidManifest.xml')
inputs = [f for r in own_res for f in glob.glob(r + '/**', recursive=True)] + glob.glob(root + '/*/src/main/AndroidManifest.xml') \
    + host_manifests + [__file__, assets + '/j28m.json'] + glob.glob(T + '/aar/*')
ap = T + '/resources.ap_'
if not os.path.exists(ap) or os.path.getmtime(ap) < max(map(os.path.getmtime, inputs)):
    for f in host_manifests:  # the example host app's activities, so that Robolectric can resolve them
        activities += activities_of(open(f, encoding='utf-8').read())
    activities = [re.sub(r'\s+tools:\w+="[^"]*"', '', a) for a in dict.fromkeys(activities)]
    man = open(root + '/001_nfc/src/main/AndroidManifest.xml', encoding='utf-8').read()
    man = man.replace('</application>', '\n'.join(activities) + '\n</application>')
    open(T + '/AndroidManifest.xml', 'w', encoding='utf-8').write(man)
    ids = set()  # every @id/x referenced is declared once
    for f in glob.glob(T + '/aar/*/res/*/*.xml') + [f for r in own_res for f in glob.glob(r + '/*/*.xml')]:
        ids.update(a or b for a, b in re.findall(r'"@id/(\w+)"|>@id/(\w+)<', open(f, encoding='utf-8').read()))
    os.makedirs(T + '/ids-res/values', exist_ok=True)
    open(T + '/ids-res/values/ids.xml', 'w').write('<resources>\n%s</resources>\n' % ''.join(
        '<item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    gen = T + '/generated-sources/r'
    shutil.rmtree(gen, ignore_errors=True); os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', T + '/AndroidManifest.xml',
           '-I', FRAMEWORK, '-A', assets, '--extra-packages', ':'.join(dict.fromkeys(PKGS + pkgs)), '-J', gen, '-F', ap + '.tmp']
    for r in own_res + [T + '/ids-res'] + res_dirs: cmd += ['-S', r]
    subprocess.run(cmd, check=True)
    # R classes compiled once here (javac is slow on them) straight into target/classes
    subprocess.run([jhome + '/bin/javac', '-nowarn', '--release', '17', '-encoding', 'UTF-8', '-d', T + '/classes']
                   + glob.glob(gen + '/**/R.java', recursive=True), check=True)
    os.replace(ap + '.tmp', ap)

# 4. Robolectric reads this from the test class path
cfg = T + '/test-classes/com/android/tools'
os.makedirs(cfg, exist_ok=True)
open(cfg + '/test_config.properties', 'w').write('android_merged_manifest=%s/AndroidManifest.xml\nandroid_resource_apk=%s\n'
                                                 'android_custom_package=com.solsato.sdk.nfc\n' % (T, ap))
