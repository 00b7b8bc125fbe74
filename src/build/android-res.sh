#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin has copied
# the AndroidX AARs into target/aars (main) and target/aars-test (test scope).
# - unpacks each AAR's classes into target/classes (test AARs into target/test-classes);
# - links src/main/res and every AAR's res/ with Debian's aapt against framework-res.apk (API 29),
#   generating R for io.adrop.ads and for each AAR package that has resources; src/test/res goes
#   first, so its values (what an app sets, e.g. the splash unit id) win over the main ones;
# - writes the test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
target="$base/target"
work="$target/aar"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

unpack_classes() { # aar-dir class-dir
  [ -f "$1/classes.jar" ] && unzip -q -o "$1/classes.jar" -d "$2"
  for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  return 0
}

res_args=()
packages=()
for scope in aars aars-test; do
  [ -d "$target/$scope" ] || continue
  out="$target/classes"; [ "$scope" = aars-test ] && out="$target/test-classes"
  for aar in "$target/$scope"/*.aar; do
    dir="$work/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    unpack_classes "$dir" "$out"
    [ -d "$dir/res" ] || continue
    # API 29's aapt refuses folders for API 31 and up.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)$' -exec rm -rf {} +
    # ... the android:lStar attribute (API 31) and the short <id name="x"/> form.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e '/<attr name="android:lStar"\/>/d' \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
test_res=()
[ -d "$base/src/test/res" ] && test_res=(-S "$base/src/test/res")
assets=()
[ -d "$base/src/test/assets" ] && assets=(-A "$base/src/test/assets")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" "${test_res[@]}" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

# core's code reads ColorStateListItem_android_lStar, which API 29's aapt cannot declare: give every
# generated R that field with the index of ColorStateListItem_lStar.
find "$gen" -name R.java -exec sed -i \
  's/^\( *\)public static int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static int ColorStateListItem_android_lStar = \2;/' {} +

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=io.adrop.ads
EOF
