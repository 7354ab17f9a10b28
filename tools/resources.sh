#!/usr/bin/env bash
# Build step (run by the pom at initialize): unpacks the AARs, puts their classes on the class path (target/classes)
# and runs Debian's aapt once to make R for the app and its libraries and the resource package Robolectric loads.
# Usage: resources.sh BUILD_DIR FRAMEWORK_RES_APK EXTRA_R_PACKAGES(colon separated)
set -euo pipefail
B=$1; FRAMEWORK=$2; EXTRA=$3
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/r"
res_args=(); pkgs=$EXTRA
for a in "$B"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$B/aar/$n"
  if [ ! -f "$d/.done" ] || [ "$a" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$B/classes" -x 'META-INF/*'; done
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
for j in "$B"/aars/*.jar; do
  [ -f "$j" ] || continue
  if [ ! -f "$j.done" ] || [ "$j" -nt "$j.done" ]; then unzip -q -o "$j" -d "$B/classes" -x 'META-INF/*'; touch "$j.done"; fi
done
assets=(); [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --custom-package com.elrolor.ysdinghuo \
  -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" -S "$ROOT/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" -J "$B/generated-sources/r" -F "$B/resources.ap_"
# the first commit keeps its own generated Manifest.java
rm -f "$B/generated-sources/r/com/elrolor/ysdinghuo/Manifest.java"
