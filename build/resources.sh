#!/usr/bin/env bash
# Run by the pom (antrun, generate-sources). Unzips the AARs that Maven copied into target/aars-*,
# mends in those copies what Debian's aapt v1 rejects, then makes R for the app and every library
# (target/generated-sources/r) and the resource packages that Robolectric reads (target/res).
set -euo pipefail
t=target
fw=/usr/share/android-framework-res/framework-res.apk
gen=$t/generated-sources/r
mkdir -p "$gen" $t/res/assets $t/test-classes/com/android/tools

for kind in main test; do
  for aar in $t/aars-$kind/*/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar-$kind/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  done
done

res=() pkgs=()
for d in $t/aar-main/*/; do
  if [ -d "$d/res" ]; then
    # aapt v1: "Found tag id where item is expected"; and android:lStar is newer than framework-res.apk.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --non-constant-id --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw \
  -J "$gen" -F $t/res/app.ap_ --extra-packages "$extra" -S src/main/res "${res[@]}"

# androidx.core reads ColorStateListItem_android_lStar, which the dropped attr would have made.
for f in $(grep -rl 'ColorStateListItem_lStar = ' "$gen"); do
  sed -i -E 's/public static int ColorStateListItem_lStar = ([0-9]+);/&\n        public static int ColorStateListItem_android_lStar = \1;/' "$f"
done

# Tests: the app's manifest plus the activity that Compose's test rule starts, same resources.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  src/main/AndroidManifest.xml > $t/res/AndroidManifest.xml
aapt package -f --non-constant-id --auto-add-overlay -M $t/res/AndroidManifest.xml -I $fw \
  -F $t/res/test.ap_ -S src/main/res "${res[@]}"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$t/res/AndroidManifest.xml
android_resource_apk=$PWD/$t/res/test.ap_
android_merged_assets=$PWD/$t/res/assets
android_custom_package=com.example.mysmsassistant
PROPS
