#!/bin/sh
# Run by the build: AAR classes into target/classes, R for the app and its libraries.
set -e
cd target; rm -rf aar gen; mkdir -p aar gen classes; S=""; P=""
for f in $(sed -n 's/^[^=]*aar=//p' deps.properties); do
  d=aar/$(basename "$f" .aar); mkdir "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  [ -d "$d/res" ] && S="$S -S $d/res"
done
# aapt v1 reads neither <id> nor androidx.core's android:lStar, which API 29 lacks.
find aar -path '*/res/*' -name '*.xml' | xargs sed -i 's/<id /<item type="id" /g; s/<attr name="android:lStar"\/>/<attr name="lStar" format="float"\/>/; s/android:lStar/lStar/g'
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.apk
javac -nowarn -d classes $(find gen -name R.java)
