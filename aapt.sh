#!/usr/bin/env bash
# Run by the pom's antrun step from target/, with every AAR dependency in $AARS: unpacks each AAR, puts its classes
# into target/classes, and builds R for the app and every library package (and target/app.ap_) with Debian's aapt.
set -e
rm -rf aar r
mkdir -p aar r classes
packages=''
res=''
for file in $AARS; do
  name=$(basename "$file" .aar)
  mkdir -p "aar/$name"
  (cd "aar/$name" && jar xf "$file")
  if [ -f "aar/$name/classes.jar" ]; then (cd classes && jar xf "../aar/$name/classes.jar"); fi
  packages="$packages:$(grep -o 'package="[^"]*"' "aar/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  if [ -d "aar/$name/res" ]; then
    # aapt 10 does not read <id name="..."/> in values files.
    find "aar/$name/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' {} +
    res="$res -S aar/$name/res"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_ \
  --extra-packages "${packages#:}" -S ../src/main/res $res
javac -nowarn -d classes $(find r -name R.java)
