#!/usr/bin/env bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied the AARs to TARGET/aar/<scope>/.
# Unpacks each AAR, puts its classes.jar (and libs/*.jar) into TARGET/classes (test-scope AARs:
# TARGET/test-classes), runs aapt once over the app's and the AARs' res/ to make R.java for the
# app, for EXTRA_PACKAGES and for every AAR's package, plus the binary resources APK, and writes
# the com/android/tools/test_config.properties that Robolectric reads.
# Usage: android-res.sh TARGET MANIFEST EXTRA_PACKAGES RES_DIR...   (RES_DIRs: highest priority first)
set -euo pipefail
T=$(cd "$1" && pwd); MANIFEST=$(cd "$(dirname "$2")" && pwd)/$(basename "$2"); PKGS=$3; shift 3
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "no $AAPT: apt-get install aapt android-framework-res" >&2; exit 1; }
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

res=(); for r in "$@"; do res+=(-S "$r"); done
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for scope in compile test; do
  if [ $scope = compile ]; then out=$T/classes; else out=$T/test-classes; fi
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then (cd "$out" && "$JAR" xf "$j"); fi
    done
    if [ $scope = compile ]; then
      if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
      PKGS=${PKGS:+$PKGS:}$(pkg "$d/AndroidManifest.xml")
    fi
  done
done

assets=(); if [ -d "$(dirname "$MANIFEST")/assets" ]; then assets=(-A "$(dirname "$MANIFEST")/assets"); fi
"$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST" "${res[@]}" "${assets[@]}" -I "$FRAMEWORK_RES" \
  --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg "$MANIFEST")
PROPS
