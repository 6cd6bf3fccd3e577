#!/usr/bin/env python3
"""Packages res/ and assets/ into target/resources.ap_ with Debian's aapt.

R.java is the first commit's own, so every resource keeps the id it gives: the public.xml that
pins them is written here from R.java for the resources res/ holds, next to a copy of res/.
Usage: package_resources.py FRAMEWORK_RES_APK TARGET_DIR
"""
import os
import re
import shutil
import subprocess
import sys

framework, target = sys.argv[1], sys.argv[2]
R_JAVA = 'src/main/java/au/com/norlenex/abduction2/R.java'

ids = {}
kind = None
for line in open(R_JAVA):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
    m = re.search(r'int (\w+)=(0x[0-9a-f]+);', line)
    if m:
        ids[(kind, m.group(1))] = m.group(2)

held = set()
for folder in sorted(os.listdir('res')):
    kind = folder.split('-')[0]
    for name in os.listdir(os.path.join('res', folder)):
        path = os.path.join('res', folder, name)
        text = open(path, 'rb').read().decode('utf-8', 'ignore') if name.endswith('.xml') else ''
        if kind == 'values':
            for tag, value in re.findall(r'<(string-array|string|color|style)\s+name="(\w+)"', text):
                held.add(('array' if tag == 'string-array' else tag, value))
        else:
            held.add((kind, name.split('.')[0]))
        held.update(('id', value) for value in re.findall(r'@\+id/(\w+)', text))

missing = sorted(r for r in held if r not in ids)
if missing:
    sys.exit('resources that R.java does not name: %s' % missing)

out = os.path.join(target, 'res')
shutil.rmtree(out, ignore_errors=True)
shutil.copytree('res', out)
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values', 'public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(held):
        if kind == 'id':
            f.write('\t<item type="id" name="%s"/>\n' % name)
    for kind, name in sorted(held):
        f.write('\t<public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[(kind, name)]))
    f.write('</resources>\n')

command = ['aapt', 'package', '-f', '-M', 'AndroidManifest.xml', '-S', out, '-I', framework,
           '-F', os.path.join(target, 'resources.ap_')]
if os.path.isdir('assets'):
    command += ['-A', 'assets']
subprocess.run(command, check=True)
