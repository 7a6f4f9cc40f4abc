#!/usr/bin/env python3
"""Pins each resource that res/ defines to its number in R.java: writes OUT/values/public.xml and ids.xml.
Usage: public-ids.py R.java RES_DIR OUT_DIR"""
import os, re, sys
import xml.etree.ElementTree as ET

rjava, res, out = sys.argv[1:4]
numbers, kind = {}, None
for line in open(rjava, encoding='utf-8'):
	m = re.search(r'static final class (\w+)', line)
	if m:
		kind = m.group(1)
		continue
	m = re.search(r'static final int (\w+) = (\d+);', line)
	if m and kind != 'styleable':
		numbers[(kind, m.group(1))] = int(m.group(2))

defined = set()
values_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
	'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'bool': 'bool', 'integer': 'integer'}
for folder in sorted(os.listdir(res)):
	kind = folder.split('-')[0]
	path = os.path.join(res, folder)
	for name in sorted(os.listdir(path)):
		if kind != 'values':
			defined.add((kind, name.split('.')[0]))
			continue
		for el in ET.parse(os.path.join(path, name)).getroot().iter():
			tag = el.get('type') if el.tag == 'item' else values_tags.get(el.tag)
			if tag and el.get('name') and tag != 'id':
				defined.add((tag, el.get('name')))

os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for (kind, name) in sorted(numbers):
		if kind == 'id':
			f.write('\t<item type="id" name="%s"/>\n' % name)
	f.write('</resources>\n')
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for (kind, name) in sorted(defined | {k for k in numbers if k[0] == 'id'}):
		number = numbers.get((kind, name.replace('.', '_')))
		if number:
			f.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, number))
	f.write('</resources>\n')
