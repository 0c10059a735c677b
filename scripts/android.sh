#!/usr/bin/env bash
# Does here what the Android Gradle plugin would: puts the classes of the AARs that
# copy-dependencies left in target/aar-MODE on the class path, and makes R (for the tests also
# the resource package that Robolectric loads) with Debian's aapt. pom.xml runs it as
# `scripts/android.sh main` and `scripts/android.sh test` from the project root.
set -euo pipefail
mode=$1
t=target
if [ "$mode" = main ]; then
    # Ids that are not constants: the test run links again with the example's resources, and
    # its R classes, first on the test class path, are the ones read at run time.
    out=$t/classes manifest=src/main/AndroidManifest.xml res=(-S src/main/res) flags=--non-constant-id
else
    out=$t/test-classes manifest=example/AndroidManifest.xml res=(-S example/res -S src/main/res) flags="-F $t/test.ap_"
fi
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
packages=$(package_of src/main/AndroidManifest.xml)
mkdir -p "$out" $t/r-$mode $t/aar
for aar in $t/aar-$mode/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        # aapt 10 knows neither android:lStar (API 31) nor the <id name="x"/> tag.
        find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i \
            -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    fi
    # A test run adds only the classes of the AARs that main lacks.
    if [ "$mode" = main ] || [ ! -f $t/aar-main/"$name".aar ]; then
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
    fi
    if [ "$mode" = test ]; then
        [ -d "$dir"/res ] && res+=(-S "$dir"/res)
        [ -s "$dir"/R.txt ] && packages=$packages:$(package_of "$dir"/AndroidManifest.xml)
    fi
done
aapt package -f -m --auto-add-overlay $flags -M $manifest "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J $t/r-$mode
javac -nowarn -d "$out" $(find $t/r-$mode -name R.java)
if [ "$mode" = test ]; then
    mkdir -p "$out"/com/android/tools
    printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/$manifest" "$PWD/$t/test.ap_" \
        > "$out"/com/android/tools/test_config.properties
fi
