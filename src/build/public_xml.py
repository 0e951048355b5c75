#!/usr/bin/env python3
"""Build step: pins the committed R.java's ids in the compiled resource table.

Usage: public_xml.py OUT_RES_DIR RES_DIR...
Writes OUT_RES_DIR/values/ids.xml (every id that R.java names) and OUT_RES_DIR/values/public.xml
(each resource that the given res dirs define and R.java names, at R.java's number).
"""
import os, re, sys
import xml.etree.ElementTree as ET

R_JAVA = 'src/main/java/com/news/disclosenews/R.java'
VALUE_TAGS = ('string', 'color', 'dimen', 'style', 'attr', 'drawable')


def r_ids():
    ids, kind = [], None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.search(r'public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'public static final int (\w+)=(0x[0-9a-fA-F]+);', line)
        if m and kind != 'styleable':
            ids.append((kind, m.group(1), m.group(2)))
    return ids


def defined(res_dirs):
    """(type, R.java name) -> the resource's own name (styles keep their dots)."""
    found = {}
    for res in res_dirs:
        for sub in os.listdir(res):
            kind, folder = sub.split('-')[0], os.path.join(res, sub)
            for name in os.listdir(folder):
                if kind != 'values':
                    found[(kind, name.split('.')[0])] = name.split('.')[0]
                    continue
                for el in ET.parse(os.path.join(folder, name)).getroot().iter():
                    tag = el.get('type') if el.tag == 'item' else el.tag
                    if tag in VALUE_TAGS and el.get('name'):
                        found[(tag, el.get('name').replace('.', '_'))] = el.get('name')
    return found


def main(out, res_dirs):
    have = defined(res_dirs)
    ids, public = ['<resources>'], ['<resources>']
    for kind, name, value in r_ids():
        if kind == 'id':
            ids.append('  <item type="id" name="%s"/>' % name)
            have[(kind, name)] = name
        if (kind, name) in have:
            public.append('  <public type="%s" name="%s" id="%s"/>' % (kind, have[(kind, name)], value))
    os.makedirs(os.path.join(out, 'values'), exist_ok=True)
    for path, lines in (('ids.xml', ids), ('public.xml', public)):
        with open(os.path.join(out, 'values', path), 'w', encoding='utf-8') as f:
            f.write('\n'.join(lines + ['</resources>', '']))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2:])
