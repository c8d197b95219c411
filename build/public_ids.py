#!/usr/bin/env python3
"""Pins the resources under src/main/res to the ids that the R classes in src/main/java give them.

Writes target/res-ids/values/public.xml (one <public> per defined resource that an R class names)
and target/res-ids/values/ids.xml (every id an R class names), for aapt to link with the app's res.
"""
import glob, os, re
T = os.environ.get("T", "target")
from xml.etree import ElementTree

ids = {}
for path in glob.glob("src/main/java/**/R.java", recursive=True):
    kind = None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"class (\w+)\s*\{", line)
        if m and m.group(1) != "R":
            kind = m.group(1)
        m = re.search(r"static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and kind:
            ids[(kind, m.group(1))] = int(m.group(2), 0)

VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
               "style": "style", "attr": "attr", "plurals": "plurals", "array": "array",
               "string-array": "array", "integer-array": "array"}
defined = set()
for folder in glob.glob("src/main/res/*"):
    kind = os.path.basename(folder).split("-")[0]
    for path in glob.glob(folder + "/*"):
        name = os.path.basename(path).split(".")[0]
        if kind != "values":
            defined.add((kind, name))
            continue
        for element in ElementTree.parse(path).getroot().iter():
            kind_of = VALUE_TYPES.get(element.tag) or (element.get("type") if element.tag == "item" else None)
            if kind_of and element.get("name"):
                defined.add((kind_of, element.get("name").replace(".", "_")))

os.makedirs(T + "/res-ids/values", exist_ok=True)
with open(T + "/res-ids/values/ids.xml", "w") as out:
    out.write("<resources>\n")
    for kind, name in sorted(ids):
        if kind == "id":
            out.write(f'  <item type="id" name="{name}"/>\n')
            defined.add((kind, name))
    out.write("</resources>\n")
with open(T + "/res-ids/values/public.xml", "w") as out:
    out.write("<resources>\n")
    for kind, name in sorted(defined & set(ids)):
        out.write(f'  <public type="{kind}" name="{name}" id="0x{ids[(kind, name)]:08x}"/>\n')
    out.write("</resources>\n")
