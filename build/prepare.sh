#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: puts the AARs' classes on the class paths, makes R and the
# resource APK with aapt, writes the file through which Robolectric finds them, and builds the
# native stand-ins (stubs/native) for this machine.
set -euo pipefail
target=$1 framework_res=$2 java_home=$3
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
res=$target/aar-res
mkdir -p "$target/classes" "$target/test-classes" "$gen" "$res" "$target/native"

packages=()
unpack() { # an AAR, the folder for its classes
  local name work
  name=$(basename "$1" .aar)
  work=$res/$name
  if [ ! -d "$work" ]; then
    mkdir -p "$work"
    unzip -q -o "$1" -d "$work"
    # aapt v1 reads neither <id name=".."/> nor the framework attribute android:lStar (API 31)
    if [ -d "$work/res" ]; then
      find "$work/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr name="android:lStar"\s*/>|<attr name="lStar" format="float"/>|g' {} +
      find "$work/res" -name '*.xml' -exec sed -i 's|android:lStar|lStar|g' {} +
    fi
  fi
  for jar in "$work/classes.jar" "$work"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  if [ -s "$work/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)")
  fi
  return 0
}

resource_dirs=()
for aar in "$target"/aar/main/*.aar; do
  unpack "$aar" "$target/classes"
  [ -d "$res/$(basename "$aar" .aar)/res" ] && resource_dirs+=(-S "$res/$(basename "$aar" .aar)/res")
done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${resource_dirs[@]}" "${assets[@]}" -I "$framework_res" --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"
# the tree holds its own com.amazon.dee.alexaonwearos.Manifest
rm -f "$gen/com/amazon/dee/alexaonwearos/Manifest.java"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.amazon.dee.alexaonwearos
PROPS

for source in "$root"/stubs/native/*.c; do
  gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/lib$(basename "$source" .c).so" "$source"
done
