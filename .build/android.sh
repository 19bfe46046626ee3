#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each .aar's classes.jar into target/classes, and compiles the Android resources
# (ours and the aars') with Debian's aapt into R classes and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/test-config/com/android/tools"
pkgs=(); resdirs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); out="$T/aar-res/$name"
  if [ ! -f "$out/.done" ]; then
    rm -rf "$out"; mkdir -p "$out"
    unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$out" 2>/dev/null || true
    if [ -f "$out/classes.jar" ]; then unzip -qo "$out/classes.jar" -d "$T/classes"; fi
    if [ -d "$out/res" ]; then
      # Debian's aapt and framework (API 29) are older than these libraries.
      { grep -rlE '<id name=|android:lStar' "$out/res" || true; } | while read -r f; do
        sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g; s# android:lStar="[^"]*"##g; /<attr name="android:lStar"/d; /<item name="android:lStar"/d' "$f"
      done
    fi
    touch "$out/.done"
  fi
  if [ -d "$out/res" ]; then
    resdirs+=(-S "$out/res")
    pkgs+=("$(sed -nE 's/.*package="([^"]*)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I "$FW" -F "$T/resources.ap_"

cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(sed -nE 's/.*package="([^"]*)".*/\1/p' src/main/AndroidManifest.xml | head -1)
PROPS
