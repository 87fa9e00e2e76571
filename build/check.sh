#!/bin/bash
# Developer aid: compiles every Java file of the tree (src/main/java, stubs, generated R) with javac
# against the libraries, and writes the errors to $D/errors.txt (a summary per file on stdout).
cd "$(dirname "$0")/.."
D=${CHECK:-/tmp/check}
mkdir -p $D/out
CP=$(ls /tmp/libjars/*.jar | tr '\n' ':')
find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null > $D/files.txt
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -cp "$CP" -d $D/out @$D/files.txt > $D/errors.txt 2>&1
grep -oE '^[^ :]+\.java:[0-9]+: error' $D/errors.txt | cut -d: -f1 | sort | uniq -c | sort -rn > $D/summary.txt
echo "errors: $(grep -c ': error' $D/errors.txt)  (per file: $D/summary.txt, all: $D/errors.txt)"
