#!/bin/sh
# Does for Maven what the Android build would: puts the AARs' classes in target/aar-classes,
# makes R.java and resources.ap_ with Debian's aapt from src/main/res and the AARs' res,
# and tells Robolectric where they are (com/android/tools/test_config.properties).
set -e
T=target
rm -rf $T/aar-x $T/aar-classes
mkdir -p $T/aar-x $T/aar-classes/com/android/tools $T/generated-sources/r
RES="-S src/main/res"
PACKAGES=""
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $T/aar-classes
    done
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        RES="$RES -S $d/res"
        PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ $RES --extra-packages "${PACKAGES#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.tvodonto\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/aar-classes/com/android/tools/test_config.properties
