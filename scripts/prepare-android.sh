#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied into target/aar/{main,test}:
# puts each AAR's classes on the class path, makes R with aapt over src/main/res and the AARs' res,
# and tells Robolectric where the manifest and the resource package are.
set -eu
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
res_args=() packages=()

unpack() { # $1 AAR folder, $2 class output folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    # The test scope repeats the runtime AARs; their classes are in target/classes already.
    [ "$1" != "$target/aar/main" ] && [ -e "$target/aar/main/$(basename "$aar")" ] && continue
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    if [ -d "$dir/res" ] && [ "$2" = "$target/classes" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
}

unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
