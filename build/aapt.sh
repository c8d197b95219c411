#!/bin/sh
# Unpacks the AndroidX libraries (AARs): their classes go to target/classes, their resources are
# linked with the app's by aapt2 into target/resources.ap_, with an R class for each library.
# The app's own R classes stay the ones in src/main/java: build/public_ids.py pins each resource
# under src/main/res to the id that they give it. aapt2, not aapt: those ids put anim at type 0x01,
# which aapt keeps for attr.
set -e
T=${T:-target}
rm -rf $T/aar $T/generated-sources/r $T/flat && mkdir -p $T/aar $T/classes $T/generated-sources/r $T/flat
res="" pkgs=""
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar) && d=$T/aar/$n
  mkdir -p "$d" && (cd "$d" && jar xf "../../aars/$n.aar")
  [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "../aar/$n/classes.jar")
  [ -d "$d/res" ] && aapt2 compile --dir "$d/res" -o $T/flat/$n.zip && res="$res -R $T/flat/$n.zip"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
python3 build/public_ids.py
aapt2 compile --dir $T/res-ids -o $T/flat/ids.zip
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  $T/flat/ids.zip $res -R $T/flat/app.zip -A src/main/assets -o $T/resources.ap_ --java $T/generated-sources/r --extra-packages "${pkgs#:}"
