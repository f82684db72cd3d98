#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of each AAR on the class path, compiles the
# resources of the app and its libraries with Debian's aapt into R.java and an .ap_, and tells
# Robolectric where they are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-x" "$target/generated-sources/r" "$target/generated-sources/apklib"
mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/generated-sources/apklib"

res_args=(-S "$base/src/main/res")
packages=()
for lib in "$target"/aars/*.aar "$target"/aars/*.apklib "$target"/test-aars/*.aar; do
  [ -e "$lib" ] || continue
  dir="$target/aar-x/$(basename "$lib")"
  unzip -q -o "$lib" -d "$dir"
  case "$lib" in
    */test-aars/*) [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/test-classes"; continue ;;
    *.apklib) # the app uses the line indicator alone
      mkdir -p "$target/generated-sources/apklib/com/viewpagerindicator"
      cp "$dir"/src/com/viewpagerindicator/{LinePageIndicator,PageIndicator}.java "$target/generated-sources/apklib/com/viewpagerindicator/" ;;
    *) [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" ;;
  esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/knowledgebase.ap_" \
  --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/knowledgebase.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.norrera.knowledgebase
EOF
