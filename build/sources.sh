#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: links the source set (src/main/java less build/left-out.txt and the
# pieces A.2.java ...) into target/main-src, unpacks the AARs, and has aapt make R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk

mkdir -p $T/aar
rm -rf $T/main-src && mkdir -p $T/main-src
{ grep -v '^\s*\(#\|$\)' build/left-out.txt || true; } | sed 's/\s.*//' | sort -u > $T/left-out.sorted
(cd src/main/java && find . -name '*.java' | sed 's|^\./||' | grep -Ev '\.[0-9]+\.java$' | sort) \
  | comm -23 - $T/left-out.sorted | while read -r f; do
    mkdir -p "$T/main-src/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$T/main-src/$f"; done

stamp=$T/aar/.stamp
if [ ! -f $stamp ] || [ -n "$(find $T/aars build/aar_res.py -newer $stamp 2>/dev/null)" ]; then
  python3 build/aar_res.py $T $FW > $T/aar/.packages.tmp 2>/dev/null || python3 build/aar_res.py $T $FW > $T/aar/.packages.tmp
  mv $T/aar/.packages.tmp $T/aar/.packages; touch $stamp
fi
resdirs=()
for d in $T/aar/*/res; do resdirs+=(-S "$d"); done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I $FW --extra-packages "$(cat $T/aar/.packages)" -J $T/generated-sources/r -F $T/resources.ap_
