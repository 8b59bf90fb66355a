#!/usr/bin/env bash
# Unpacks the aars that Maven copied to TARGET/aar, merges their classes into TARGET/aar-classes,
# and runs Debian's aapt over the app's resources and theirs: R for the app and for each library
# package whose code reads its own R, and the resource apk that Robolectric loads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/aar-x" "$target/aar-classes" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/aar-classes" "$target/generated-sources/r" \
    "$target/test-classes/com/android/tools"
res=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/aar-classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
packages=android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview
packages+=:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat
packages+=:android.support.transition:com.google.android.gms:uk.co.chrisjenx.calligraphy
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=fensavel.com.mobwifi
PROPS
