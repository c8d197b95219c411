#!/bin/sh
# Unpacks the AndroidX libraries (AARs): their classes go to target/classes, their resources are
# linked with the app's by aapt into target/resources.ap_, with an R class for each library.
# The app's own R classes stay the ones in src/main/java: build/public_ids.py pins each resource
# under src/main/res to the id that they give it.
set -e
T=${T:-target}
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/classes $T/generated-sources/r
res="" pkgs=""
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "../../aars/$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "../aar/$(basename "$d")/classes.jar")
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
python3 build/public_ids.py
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $T/res-ids $res \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ \
  -J $T/generated-sources/r --extra-packages "${pkgs#:}"
