#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes,
# links the app's and their resources with aapt (R sources and resources.ap_), and writes the
# test_config.properties through which Robolectric finds those resources.
set -euo pipefail
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for a in $(cd $T/aars && find . -name '*.aar' -printf '%P\n'); do
    d=$T/aar/$(echo "$a" | tr / _)
    mkdir -p "$d"
    unzip -qo "$T/aars/$a" -d "$d"
done
for j in $T/aar/*/classes.jar $(ls $T/aar/*/libs/*.jar 2>/dev/null); do
    unzip -qo "$j" -x 'META-INF/*' -d $T/classes
done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/*/AndroidManifest.xml | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages "$packages" \
    -S src/main/res $(for r in $T/aar/*/res; do echo "-S $r"; done)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.beldevo.onenote
PROPERTIES
