#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied into target/aars: unpacks each AAR,
# puts its classes on the class path, then links src/main/res with every library's res through Debian's
# aapt into R classes (one set of ids for the app and each library) and the resources apk, with
# the assets, that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
res_args=()
packages=com.github.pellenex.mapscaleview:aobo.comm
for file in "$T"/aars/*.aar; do
  aar="${file%.aar}/"
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
  done
  [ -d "$aar"res ] || continue
  # This aapt reads an id declared in values only in the <item type="id"> form.
  find "$aar"res -path '*values*' -name '*.xml' \
    -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
  res_args+=(-S "$aar"res)
  packages+=":$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$T/generated-sources/r" -F "$T/resources.apk"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.symevo.tibanmap
PROPS
