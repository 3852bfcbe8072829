#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AAR dependencies, puts their classes
# on the class path, links the app's and the libraries' resources with aapt, and points Robolectric
# at the result. Arguments: project dir, build dir, framework-res.apk.
set -euo pipefail
base=$1; target=$2; framework=$3
aar=$target/aar; res=$target/aar-res; gen=$target/generated-sources/r
mkdir -p "$aar" "$res" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

unpack() { # $1 folder of .aar files, $2 classes folder
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$aar/$(basename "$f" .aar)
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -q -o "$j" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ] # 11: the jar has no META-INF
    done
  done
}
unpack "$target/aar-files" "$target/classes"
unpack "$target/test-aar-files" "$target/test-classes"

# Library resources: aapt (v1) wants <item type="id"> for ids. support-compat 28 and androidx.core
# define the same attributes with other formats: its res stays out, its R package stays in.
rm -rf "$res"; mkdir -p "$res"
args=(); pkgs=(com.galvevik.bluetooth com.prisator.ocr com.prisator.opensdk.safekeyboard)
for d in "$aar"/*/; do
  name=$(basename "$d")
  case "$name" in androidx.test.*) continue;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  case "$name" in com.android.support.support-compat-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$res/$name"
    find "$res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$res/$name")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com\.renvora\.mpos$' | paste -sd: -)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  "${assets[@]}" --auto-add-overlay --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.renvora.mpos
PROPS
