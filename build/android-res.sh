#!/usr/bin/env bash
# Android resources and AAR classes for a plain-Maven build (no Gradle, no Android SDK).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin:copy-dependencies
# has copied the AAR files into target/aar/main (compile+runtime scope) and target/aar/test (all).
#   1. unzips each AAR into target/aar/{main,test}/x/<artifactId>-<version>/
#      (and rewrites aapt2's short <id name="x"/> as <item type="id" name="x"/> for aapt v1);
#   2. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs) or
#      target/test-classes (test-only AARs such as androidx.test:monitor), where javac, kotlinc
#      and surefire all see them;
#   3. runs aapt (v1, Debian package `aapt`) over src/main/res + every AAR's res/ against Debian's
#      API-29 framework-res.apk, giving target/generated-sources/r/**/R.java (the app's R in
#      com.velratro.android.security, its twin in com.velratro.android.rusecurity, one R per AAR
#      package that has an R.txt) and target/resources.ap_, the binary resources Robolectric loads.
#      API 29 has no android:attr/lStar (API 31), which androidx.core names in one styleable: the
#      unzipped copy drops it, and androidx.core's R gets ColorStateListItem_android_lStar as an
#      alias of its own lStar index, the field ColorStateListInflaterCompat reads on API 31+.
# Usage: android-res.sh BASEDIR TARGETDIR   (env ANDROID_FRAMEWORK_RES: the -I framework package)
set -euo pipefail
basedir=${1:?basedir}
target=${2:?build directory}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest="$basedir/src/main/AndroidManifest.xml"

command -v aapt >/dev/null || { echo "android-res: aapt not found (apt-get install -y aapt)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-res: unzip not found (apt-get install -y unzip)" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-res: framework resources $framework not found (apt-get install -y android-framework-res)" >&2; exit 1; }

unpack_aars() { # $1 = dir holding *.aar; $2 (optional) = dir whose AARs are skipped
  local f d
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    if [ -n "${2:-}" ] && [ -f "$2/$(basename "$f")" ]; then continue; fi
    d="$1/x/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
          's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*></id>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"/>##g' {} +
      fi
    fi
  done
}
unpack_aars "$target/aar/main"
unpack_aars "$target/aar/test" "$target/aar/main"

extract_classes() { # $1 = dir of unpacked AARs, $2 = class directory
  local aar jar
  mkdir -p "$2"
  [ -d "$1" ] || return 0
  for aar in "$1"/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  done
  # a module descriptor would turn the class directory into a module; signatures don't belong either
  rm -rf "$2/module-info.class" "$2/META-INF/versions" "$2"/META-INF/*.SF "$2"/META-INF/*.RSA \
         "$2"/META-INF/*.DSA "$2/META-INF/MANIFEST.MF"
}
extract_classes "$target/aar/main/x" "$target/classes"
extract_classes "$target/aar/test/x" "$target/test-classes"

res_args=(-S "$basedir/src/main/res")   # leftmost -S wins: the app's own resources first
pkgs=()
for aar in "$target"/aar/main/x/*/; do
  [ -d "$aar" ] || continue
  if [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ]; then res_args+=(-S "${aar}res"); fi
  if [ -s "${aar}R.txt" ] && [ -f "${aar}AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done
pkgs+=(com.velratro.android.rusecurity)   # MyAccessibilityService imports this R
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rdir="$target/generated-sources/r"
rm -rf "$rdir"; mkdir -p "$rdir"
assets=()
if [ -d "$basedir/src/main/assets" ]; then assets=(-A "$basedir/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" \
  -J "$rdir" \
  --custom-package com.velratro.android.security \
  ${extra:+--extra-packages "$extra"} \
  -F "$target/resources.ap_"
sed -i -E 's#(public static (final )?int ColorStateListItem_lStar = ([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar = \3;#' \
  "$rdir/androidx/core/R.java"
echo "android-res: $(find "$rdir" -name R.java | wc -l) R.java, $(( ${#res_args[@]} / 2 )) res dirs, framework $(basename "$framework")"
