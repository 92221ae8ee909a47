#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path, and
# compiles the app's, the stand-ins' and the AARs' resources with aapt into target/resources.ap_
# and the R classes, then tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
T=target
res=(-S src/main/res -S stubs/res)
pkgs=com.google.android.libraries.places
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -q -o "$aar" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ]; then
        # aapt 1 rejects <id name="X"/>
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages "$pkgs"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" com.rendanor.navigation.digital.compass \
    > $T/test-classes/com/android/tools/test_config.properties
