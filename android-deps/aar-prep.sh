#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) in android-deps/.  Args: <app module dir> <app package>
# In : target/aar-files/main/*.aar (compile+runtime AARs), target/aar-files/all/*.aar (+ test-scope AARs)
#      <app>/src/main/AndroidManifest.xml, <app>/src/main/res
# Out: target/classes/             classes.jar (+ libs/*.jar) of every main AAR
#      target/test-classes/        classes of test-only AARs, com/android/tools/test_config.properties
#      target/generated-sources/r/ R.java for the app package and each library package (aapt)
#      target/resources.ap_        compiled resources + manifest (aapt), read by Robolectric
set -euo pipefail
APP_DIR=$(cd "$1" && pwd); APP_PKG="$2"
T="$PWD/target"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=(); pkgs=()
for aar in "$T"/aar-files/all/*.aar; do
  name=$(basename "$aar" .aar); d="$T/aar/$name"
  unzip -qo "$aar" -d "$d"
  if [ -e "$T/aar-files/main/$name.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$d/res" ]; then
    # AARs are built by aapt2; rewrite the constructs that aapt (v1) rejects
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
  # a library with a non-empty R.txt uses its own <package>.R class
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done

set -x
aapt package -f -m --auto-add-overlay \
  -M "$APP_DIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  -S "$APP_DIR/src/main/res" "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
{ set +x; } 2>/dev/null

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$APP_DIR/src/main/AndroidManifest.xml
android_custom_package=$APP_PKG
PROPS
