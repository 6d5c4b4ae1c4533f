#!/bin/bash
# Build step run by Maven before compiling: unpacks the AARs (classes into target/classes,
# res/ to aapt), turns the .aidl files into Java with aidl, runs aapt to make R and the
# resource package, and writes the config through which Robolectric loads them.
set -e
cd "$1"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/generated-sources/aidl"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/generated-sources/aidl" "$T/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/res" ]; then
    # aapt reads only the older resource syntax.
    find "$dir/res" -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# AIDL interfaces of the SDK and of the stand-ins.
aidl_dirs=()
for d in src/main/aidl stubs/aidl; do [ -d "$d" ] && aidl_dirs+=("$d"); done
if [ ${#aidl_dirs[@]} -gt 0 ]; then
  printf 'parcelable android.os.Bundle;\n' > "$T/framework.aidl"
  includes=()
  for d in "${aidl_dirs[@]}"; do includes+=(-I "$d"); done
  find "${aidl_dirs[@]}" -name '*.aidl' | while read -r f; do
    grep -q '^\s*parcelable ' "$f" && continue
    aidl --lang=java -p "$T/framework.aidl" "${includes[@]}" -o "$T/generated-sources/aidl" "$f"
  done
fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/reader.ap_" --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/reader.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixrotro.reader
PROPS
