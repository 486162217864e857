#!/usr/bin/env python3
"""Compiles the sources and tests and adds each file of src/main/java (or src/test/java) that fails to
excluded-sources.txt, again and again until the build compiles (files that only failed because of an excluded
one follow it out).
--retry first empties the list, to find which excluded files compile now. Usage: tools/exclusion-fixpoint.py [--retry]"""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
listing = os.path.join(root, "excluded-sources.txt")
mirrors = [os.path.join(root, "target", d) + "/" for d in ("main-sources", "test-sources")]
pattern = re.compile(r"(?:file://)?(" + "|".join(map(re.escape, mirrors)) + r")([^\s:\[]+\.(?:kt|java))")


def read():
    with open(listing) as f:
        return {l.strip() for l in f if l.strip()}


def write(paths):
    with open(listing, "w") as f:
        f.writelines(p + "\n" for p in sorted(paths))


if "--retry" in sys.argv:
    write(set())
for round_ in range(1, 60):
    log = os.path.join(root, "target", f"fixpoint.{round_}.log")
    os.makedirs(os.path.dirname(log), exist_ok=True)
    with open(log, "w") as out:
        rc = subprocess.run(["mvn", "-B", "-o", "test-compile"], cwd=root, stdout=out, stderr=subprocess.STDOUT).returncode
    if rc == 0:
        print(f"round {round_}: compiles; {len(read())} files excluded")
        break
    failing = set()
    with open(log, errors="replace") as f:
        for line in f:
            if "[ERROR]" in line or line.startswith("e: "):
                for m in pattern.finditer(line):
                    failing.add(m.group(2))
    if not failing:
        sys.exit(f"round {round_}: the build fails outside src/main/java; see {log}")
    write(read() | failing)
    print(f"round {round_}: {len(failing)} more excluded, {len(read())} in all", flush=True)
