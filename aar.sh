#!/usr/bin/env bash
# Run by the build (pom.xml): unpacks the classes of every AAR that maven-dependency-plugin copied
# to target/aar (compile scope into target/classes, test scope into target/test-classes) and lets
# aapt write R for the app and its library part from src/main/res and the AARs' res/ folders.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar/x
res=()
for scope in compile test; do
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    mkdir -p $out
    for aar in $T/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        x=$T/aar/x/$(basename "$aar" .aar)
        mkdir -p "$x"
        unzip -qo "$aar" -d "$x"
        for jar in "$x"/classes.jar "$x"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $out
        done
        [ $scope = compile ] && [ -n "$(ls -A "$x/res" 2>/dev/null)" ] && res+=(-S "$x/res")
    done
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages android.support.v7.appcompat:com.ralravan.lib -F $T/resources.ap_
