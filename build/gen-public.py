#!/usr/bin/env python3
"""Writes res/values/public.xml (and values/ids.xml) so that aapt gives each shipped
resource the id that the committed R.java holds."""
import os, re, sys
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res_dirs = [os.path.join(base, 'src/main/res')] + sys.argv[1:]
rjava = open(os.path.join(base, 'src/main/java/com/selverel/app/aeon/R.java'), encoding='utf-8').read()
ids = {}
for block in re.finditer(r'static final class (\w+) \{(.*?)\n\s*\}', rjava, re.S):
    if block.group(1) == 'styleable':
        continue
    for name, val in re.findall(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', block.group(2)):
        ids[(block.group(1), name)] = val
values_types = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
                'string-array': 'array', 'integer-array': 'array', 'array': 'array'}
defined = set()
for rd in res_dirs:
    for d in os.listdir(rd):
        kind = d.split('-')[0]
        for f in os.listdir(os.path.join(rd, d)):
            if kind == 'values':
                if f in ('public.xml', 'ids.xml') and rd == res_dirs[0]:
                    continue
                text = open(os.path.join(rd, d, f), encoding='utf-8').read()
                for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                    if tag in values_types:
                        defined.add((values_types[tag], name.replace('.', '_')))
                for name, typ in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', text):
                    defined.add((typ, name))
                for typ, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                    defined.add((typ, name))
            else:
                defined.add((kind, f.split('.')[0]))
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by build/gen-public.py from R.java: do not edit. -->', '<resources>']
idx = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by build/gen-public.py from R.java: do not edit. -->', '<resources>']
for (typ, name), val in sorted(ids.items(), key=lambda e: e[1]):
    if typ == 'id':
        idx.append('    <item type="id" name="%s"/>' % name)
    elif (typ, name) not in defined:
        continue
    out.append('    <public type="%s" name="%s" id="%s"/>' % (typ, name, val))
for lines, f in ((out, 'public.xml'), (idx, 'ids.xml')):
    lines.append('</resources>')
    p = os.path.join(res_dirs[0], 'values', f)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    text = '\n'.join(lines) + '\n'
    if not os.path.exists(p) or open(p, encoding='utf-8').read() != text:
        open(p, 'w', encoding='utf-8').write(text)
