#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar/{main,test}, links every resource
# with Debian's aapt (R.java for the app and library packages, target/resources.ap_), and puts the
# AARs' classes where the compiler and the tests find them. Called by the pom (maven-antrun-plugin).
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

for scope in main test; do
    out=$target/classes
    [ $scope = test ] && out=$target/test-classes
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$unpacked/$scope/$(basename "$aar" .aar)
        if [ ! -e "$dir/.done" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                [ -e "$jar" ] && { unzip -q -o "$jar" -d "$out" -x "META-INF/*" || [ $? = 11 ]; }
            done
            if [ -d "$dir/res" ]; then
                # aapt1 reads no aapt2-only forms: rewrite them in the unpacked copies.
                find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e '
                    s/<id name=/<item type="id" name=/g; s/<\/id>/<\/item>/g;
                    s/(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
                    s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g;' {} +
                find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
                case $(basename "$dir") in
                    *-28.0.0) find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e '
                        s/<attr\b[^>]*name="(fontStyle|fontProviderFetchStrategy|fontProviderFetchTimeout)"[^>\/]*>.*?<\/attr>/<attr name="$1"\/>/gs;
                        s/<attr\b[^>]*name="(fontStyle|fontProviderFetchStrategy|fontProviderFetchTimeout)"[^>]*\/>/<attr name="$1"\/>/g;' {} + ;;
                esac
            fi
            touch "$dir/.done"
        fi
    done
done

# One aapt run over the app's resources (first, so they win) and every library's.
resdirs=(-S "$base/src/main/res")
packages=()
assets=$target/merged-assets
rm -rf "$assets" && mkdir -p "$assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
for dir in "$unpacked"/main/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resdirs+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -rn "$dir/assets/." "$assets/"
    if [ -s "$dir/R.txt" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        # androidx.recyclerview keeps its own R in src/main/java (ids pinned in values/public.xml).
        [ "$pkg" != androidx.recyclerview ] && packages+=("$pkg")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${resdirs[@]}" -A "$assets" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"

# Robolectric's binary resource mode reads the linked package.
mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
