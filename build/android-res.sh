#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied the AARs to target/aar (main) and target/aar-test (test only).
#   1. unzip each AAR; its classes.jar (and libs/*.jar) go into target/classes
#      (target/test-classes for test-only AARs), which javac, kotlinc and
#      surefire all have on their class paths;
#   2. aapt: R.java for the app package, the extra packages and every package
#      whose R the AAR classes reference; resource APK for Robolectric;
#   3. write com/android/tools/test_config.properties for Robolectric.
# usage: android-res.sh BASEDIR APP_PACKAGE EXTRA_PACKAGES(colon-separated)
set -euo pipefail
B=$1; APP_PKG=$2; EXTRA=$3
T=$B/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/android" "$T/generated-sources/r"

explode() { # $1 = aar file, $2 = classes destination; once per clean build
  local d=${1%.aar}
  if [ -f "$d/.exploded" ]; then return; fi
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2"; fi
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do unzip -q -o "$j" -d "$2"; done; fi
  touch "$d/.exploded"
}

# AARs built on the old support library: jetified copies join target/aar
if [ -d "$T/support-aar" ]; then
  JARGS=()
  for f in "$T"/support-aar/*.aar; do
    out="$T/aar/$(basename "${f%.aar}")-jetified.aar"
    if [ ! -f "$out" ]; then JARGS+=("$f" "$out"); fi
  done
  if [ ${#JARGS[@]} -gt 0 ]; then java -cp "$T/jetifier/*" "$B/build/Jetify.java" "${JARGS[@]}"; fi
fi

RES_ARGS=()
for f in "$T"/aar/*.aar; do
  explode "$f" "$T/classes"
  d=${f%.aar}
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
done
if [ -d "$T/aar-test" ]; then
  for f in "$T"/aar-test/*.aar; do explode "$f" "$T/test-classes"; done
fi

# every package whose R class the AAR classes use (AAR jars hold no R classes)
LIB_PKGS=$( { grep -rhoa '[a-z][a-zA-Z0-9_]*\(/[a-zA-Z0-9_]*\)*/R\$' "$T/classes" || true; } \
  | sed 's#/R\$$##; s#/#.#g' | { grep -v -x -e android -e "$APP_PKG" -e 'com.albelix.*' || true; } | sort -u | paste -sd: -)
PKGS=$(printf '%s\n' "$EXTRA" "$LIB_PKGS" | tr ':' '\n' | awk 'NF && !seen[$0]++' | paste -sd: -)

# aapt takes one assets dir: the app's and the AARs' (robototextview's fonts) merged into one
rm -rf "$T/android/assets"; mkdir -p "$T/android/assets"
for a in "$B/src/main/assets" "$T"/aar/*/assets; do if [ -d "$a" ]; then cp -r "$a"/. "$T/android/assets/"; fi; done
ASSETS=(-A "$T/android/assets")
CMD=(aapt package -f -m --auto-add-overlay
  -M "$B/src/main/AndroidManifest.xml"
  -S "$B/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}"
  -I "$FRAMEWORK"
  -J "$T/generated-sources/r"
  --extra-packages "$PKGS"
  -F "$T/android/resources.ap_")
"${CMD[@]}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(ls "$T"/aar/*.aar | wc -l) AARs, R for $APP_PKG:$PKGS"
