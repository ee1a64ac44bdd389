#!/bin/bash
# Run by exec-maven-plugin at generate-sources, after maven-dependency-plugin has
# copied every AAR dependency to target/aar/. Unpacks each AAR, copies its classes.jar
# contents into target/classes (so javac and surefire see them), and runs aapt over
# the app's res/ plus every AAR's res/ to write R.java (for the app and for each
# library package whose R class the AAR code references) and target/resources.ap_,
# the binary resources Robolectric loads (see src/test/resources/com/android/tools).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target U=target/aar-unpacked
rm -rf "$U" "$T/generated-sources/r"
mkdir -p "$U" "$T/classes" "$T/generated-sources/r"
res=()
for aar in "$T"/aar/*.aar; do
  d="$U/$(basename "$aar" .aar)"
  mkdir -p "$d/classes"
  (cd "$d" && jar xf "$OLDPWD/$aar")
  [ -f "$d/classes.jar" ] && (cd "$d/classes" && jar xf ../classes.jar && rm -rf META-INF/MANIFEST.MF)
  if [ -d "$d/res" ]; then
    # aapt2's shorthand <id name="x"/> (lifecycle, savedstate) is unknown to aapt v1
    find "$d/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
done
# library packages whose R class the AAR bytecode references, e.g. androidx.appcompat
extra=$(grep -rhoaE '[a-z][a-z0-9_]*(/[a-z][a-z0-9_]*)+/R\$[a-z]+' "$U"/*/classes \
          | sed 's#/R\$.*##' | sort -u | tr / . | paste -sd:)
echo "aapt --extra-packages $extra"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
cp -r "$U"/*/classes/. "$T/classes/"
