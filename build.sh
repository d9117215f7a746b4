#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for; pom.xml calls them.
#   build.sh res             unpack the AARs, make R and the resource apk with aapt, tell Robolectric where they are
#   build.sh main|test CP    compile the Kotlin sources with kotlinc 1.7.21 and the kotlinx.android.synthetic plugin
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
case $1 in
res)
    rm -rf "$T/aar" "$T/aar-classes" "$T/r"
    mkdir -p "$T/aar" "$T/aar-classes" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
    dirs=(-S src/main/res) packages=()
    for aar in "$T"/aars/*.aar; do
        d=$T/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        unzip -qo "$d/classes.jar" -d "$T/aar-classes" || true # support-v4's classes.jar is empty
        [ -d "$d/res" ] && dirs+=(-S "$d/res")
        [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    done
    # androidx.core defines again three attrs of support-compat: there they become references.
    perl -0pi -e 's#<attr (?:format="\w+" )?(name="(?:fontProviderFetchStrategy|fontProviderFetchTimeout|fontStyle)")>.*?</attr>#<attr $1/>#gs' \
        "$T"/aar/androidx.core.core-*/res/values/values.xml
    aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk "${dirs[@]}" \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$T/r" -F "$T/resources.ap_"
    javac -nowarn -d "$T/classes" $(find "$T/r" -name '*.java')
    printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=br.mibeno.mibeno\n' \
        "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
    ;;
main|test)
    if [ "$1" = main ]; then out=$T/classes src=(src/main/java stubs); else out=$T/test-classes src=(src/test/java); fi
    # test-parameter-injector carries Kotlin 2 metadata, which kotlinc 1.7 cannot read.
    cp=$(echo "$2" | tr : '\n' | grep -v testparameterinjector | paste -sd:)
    java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -nowarn \
        -jvm-target 1.8 -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn \
        -Xnullability-annotations=@libcore.util:warn -Xnullability-annotations=@androidx.annotation:warn \
        -Xplugin="$T/kotlin-android-extensions.jar" -P plugin:org.jetbrains.kotlin.android:package=br.mibeno.mibeno \
        -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
        -cp "$cp:$T/aar-classes:$T/classes" -d "$out" "${src[@]}"
    ;;
esac
