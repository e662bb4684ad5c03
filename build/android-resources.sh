#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied out, puts their classes on the
# class path, compiles the app's and the AARs' resources with Debian's aapt into R.java and
# resources.ap_, and writes the settings Robolectric reads from the test class path.
set -euo pipefail
target=$1 framework=$2 jetifier=$3
base=$(cd "$target/.." && pwd)
unpacked=$target/aars-unpacked
rm -rf "$unpacked" && mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aars/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar) from=$aar
    # AHBottomNavigation is built on the old support library: use its AndroidX rewrite.
    if [[ $aar == */ahbottomnavigation-* ]]; then
        from=$aar.androidx
        [ "$from" -nt "$aar" ] || java -cp "$jetifier" "$base/build/Jetify.java" "$aar" "$from"
    fi
    unzip -q -o "$from" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name="x"/>; it reads <item type="id" name="x"/>.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res[@]}" -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$extra"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=app.uk.co.incase.mayowynnebaxter
PROPS
