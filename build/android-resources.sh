#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root, after the AARs are copied to target/aar.
# Unpacks each AAR, puts its classes.jar into target/classes, builds R and target/resources.ap_
# with Debian's aapt, and writes the config that Robolectric reads from the test class path.
set -euo pipefail
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
res_args=()
packages=()
for aar in target/aar/*/*.aar; do
    dir="target/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd target/classes && jar xf "../../$dir/classes.jar")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
if ! out=$(aapt package -f -m --auto-add-overlay -I "$framework" \
        -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
        --extra-packages "$extra" -A src/main/assets -A stubs/player \
        -J target/generated-sources/r -F target/resources.ap_ 2>&1); then
    echo "aapt failed: $out" >&2
    exit 1
fi
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=cj.roadcams
EOF
