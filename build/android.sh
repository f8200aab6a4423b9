#!/bin/bash
# Unpacks the AndroidX/Material AARs that maven-dependency-plugin copied to <build dir>/libs-raw,
# puts their classes into <build dir>/classes (so that they are on the compile and test classpath),
# and runs Debian's aapt over the app's resources and the libraries' res/ to make R and the
# resources APK that Robolectric reads. Argument: the build directory (default target).
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aars $T/androidx $T/generated-sources/r
mkdir -p $T/aars $T/androidx $T/classes $T/generated-sources/r $T/generated-test-resources/com/android/tools
RES=() PKGS=()
for f in $T/libs-raw/*.aar; do
    d=$T/aars/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x "META-INF/*" -d $T/androidx
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
for f in $T/libs-raw/*.jar; do unzip -q -o "$f" -x "META-INF/*" -d $T/androidx; done
cp -r $T/androidx/. $T/classes/
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/r -F $T/resources.apk
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T/resources.apk)
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=pl.y0.mandelbrotbrowser
PROPS
