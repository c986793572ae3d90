#!/usr/bin/env python3
"""Pins every resource under src/main/res to the id that the committed R.java gives it.

Writes src/main/res/values/ids.xml (every R.id) and src/main/res/values/public.xml (every
resource that exists in res/), so that aapt packs them under R.java's ids. Run it after adding
or removing a resource file."""
import os, re, glob
ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RJAVA = os.path.join(ROOT, "src/main/java/com/evbefen/xiaomi/R.java")
RES = os.path.join(ROOT, "src/main/res")

ids = {}
kind = None
for line in open(RJAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))

with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids.get("id", {})):
        f.write('    <item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')

present = {"id": set(ids.get("id", {}))}
for path in glob.glob(os.path.join(RES, "*/*")):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.basename(path).split(".")[0]
    if folder != "values":
        present.setdefault(folder, set()).add(name)
        continue
    if os.path.basename(path) in ("public.xml", "ids.xml"):
        continue
    text = open(path, encoding="utf-8").read()
    for tag, n in re.findall(r'<(string|color|dimen|style|attr|array|string-array|integer-array|bool|integer|drawable)\s+name="([^"]+)"', text):
        t = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
        present.setdefault(t, set()).add(n.replace(".", "_"))

with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind in sorted(ids):
        for name, value in sorted(ids[kind].items(), key=lambda kv: kv[1]):
            if name in present.get(kind, ()):
                real = name
                if kind == "style":
                    real = next((s for s in re.findall(r'<style\s+name="([^"]+)"', open(os.path.join(RES, "values/styles.xml"), encoding="utf-8").read()) if s.replace(".", "_") == name), name)
                f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, real, value))
    f.write('</resources>\n')
