#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): the Android build's part that no Maven plugin does.
# - copies src/main/java to target/src, leaving out the files in excluded-sources.txt;
# - unpacks every AAR, puts its classes on the class path (test-only AARs on the test class path);
# - runs Debian's aapt over the app's and the AARs' resources: R.java for the app and each library
#   package, and the resources apk that Robolectric reads (test_config.properties);
# - relocates the kotlinx.android.synthetic compiler plugin for the plain (unshaded) compiler.
set -euo pipefail
base=$1
framework=$2
t=$base/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/tools"

# Sources minus the exclusion list.
rm -rf "$t/src"
mkdir -p "$t/src"
(cd "$base/src/main/java" && find . -type f | sed 's#^\./##' | grep -vxF -f <(grep -v '^#' "$base/excluded-sources.txt" | sed '/^$/d'; echo '/dev/null') \
    | tar -cf - -T - ) | tar -xf - -C "$t/src"

# AARs.
unpack() {  # $1: an AAR; prints its folder
    local d=$t/aar/$(basename "$1" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$1" -d "$d"
        # aapt v1 doesn't know aapt2's <id name="x"/> shorthand.
        if [ -d "$d/res/values" ]; then
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml
        fi
    fi
    echo "$d"
}
extract() {  # $1: an AAR folder, $2: where its classes go
    [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2"
    for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    return 0
}
runtime=$(tr ':' '\n' < "$t/aar-runtime.txt" | sed '/^$/d')
testonly=$(tr ':' '\n' < "$t/aar-test.txt" | sed '/^$/d' | grep -vxF -f <(echo "$runtime") || true)
resargs=()
packages=
for a in $runtime; do
    d=$(unpack "$a")
    extract "$d" "$t/classes"
    if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
        resargs+=(-S "$d/res")
        packages="${packages:+$packages:}$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
for a in $testonly; do
    extract "$(unpack "$a")" "$t/test-classes"
done

# Resources.
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" "${assets[@]}" \
    -I "$framework" -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.th.weather.risingsun
EOF

# The synthetic-views plugin refers to the embeddable compiler's relocated IntelliJ classes.
relocated=$t/tools/android-extensions-relocated.jar
if [ ! -f "$relocated" ]; then
    echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$t/tools/rules.txt"
    java -cp "$t/tools/jarjar.jar:$t/tools/asm.jar:$t/tools/asm-commons.jar:$t/tools/asm-tree.jar:$t/tools/asm-analysis.jar" \
        org.pantsbuild.jarjar.Main process "$t/tools/rules.txt" "$t/tools/kotlin-android-extensions.jar" "$relocated"
fi
