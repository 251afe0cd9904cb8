#!/bin/sh
# Unpacks the AAR dependencies (classes onto the class path, res/ into aapt) and has aapt make R,
# the libraries' R classes and the resources apk that Robolectric reads.
set -e
cd "$(dirname "$0")"
T="$PWD/target"
mkdir -p "$T/classes" "$T/r" "$T/test-classes/com/android/tools" "$T/aar-x"
RES="" PKGS=""
for aar in "$T"/aar/*.aar; do
  x="$T/aar-x/$(basename "$aar" .aar)"
  rm -rf "$x" && mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  [ -d "$x/res" ] && RES="$RES -S $x/res"
  if [ -s "$x/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
    PKGS="${PKGS:+$PKGS:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$T/r" \
  -F "$T/app.ap_" ${PKGS:+--extra-packages $PKGS}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/app.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
