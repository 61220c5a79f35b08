#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that it copied to target/aar (and the test
# ones in target/aar-test), puts their classes on the class paths, and has aapt make R for the app
# and every library package, and the resource APK (with the assets) that Robolectric loads.
set -e
cd target
res=""; pkgs=""
for aar in aar/*.aar; do
  d=aars/$(basename "$aar" .aar)
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  # support-compat serves one class to ShowcaseView; its attributes clash with androidx.core's.
  case "$aar" in *support-compat*) continue ;; esac
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
for aar in aar-test/*.aar; do
  [ -f "aar/$(basename "$aar")" ] && continue
  d=aars/$(basename "$aar" .aar)
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d test-classes
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  -A ../src/main/assets --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
