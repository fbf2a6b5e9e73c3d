#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied to target/aar-files/{main,test},
# puts their classes.jar (and libs/*.jar) on the class path by extracting them into
# target/classes (main) and target/test-classes (test), then runs Debian's aapt over the app's
# res/ plus every AAR's res/, writing R.java for the app and each library package, the resource
# package target/resources.ap_, the app's BuildConfig, and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # $1 = aar-files subdir, $2 = class output dir
  local f d
  for f in "$T/aar-files/$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$T/aar/$1/$(basename "$f" .aar)"
    mkdir -p "$d"
    (cd "$d" && jar xf "$OLDPWD/$f")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      (cd "$2" && jar xf "$OLDPWD/$j")
    done
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
}
unpack main "$T/classes"
unpack test "$T/test-classes"

# -S order: app res first (it wins), then every AAR res dir; extra packages = each AAR's manifest package.
S_ARGS=(-S src/main/res)
PKGS=()
for d in "$T"/aar/main/*; do
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${S_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS

mkdir -p "$T/generated-sources/r/com/velviren/app"
cat > "$T/generated-sources/r/com/velviren/app/BuildConfig.java" <<JAVA
package com.velviren.app;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String VERSION_NAME = "1.0";
}
JAVA
