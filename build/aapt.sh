#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR (classes on the class path, res for aapt),
# then makes R for the app and every library package and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/unpacked

unpack() { # $1 = aar, $2 = class output folder
  local dir=$T/unpacked/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$1")
    if [ -d "$dir/res" ]; then # aapt v1 rejects the short form <id name="x"/>
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
  done
  rm -rf "$2/META-INF"
  echo "$dir"
}

RES=() PKGS=()
for a in $T/aars/main/*.aar; do
  d=$(unpack "$a" $T/classes)
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $T/aars/test/*.aar; do
  [ -e "$T/aars/main/$(basename "$a")" ] || unpack "$a" $T/test-classes > /dev/null
done

# framework-res.apk is API 29: it lacks android:lStar (androidx.core) and dataExtractionRules
L=$T/lstar
if [ ! -f $L/lstar.apk ]; then
  mkdir -p $L/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $L/AndroidManifest.xml
  cat > $L/res/values/public.xml <<'XML'
<resources>
    <attr name="lStar" format="float" />
    <attr name="dataExtractionRules" format="reference" />
    <public type="attr" name="lStar" id="0x01010647" />
    <public type="attr" name="dataExtractionRules" id="0x0101063e" />
</resources>
XML
  aapt package -f -x -M $L/AndroidManifest.xml -S $L/res -F $L/lstar.apk
fi

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# nor the API 34 flag specialUse: aapt gets the manifest without it, Robolectric reads it whole
sed 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  "${ASSETS[@]}" -I $FW -I $L/lstar.apk -J $T/generated-sources/r --extra-packages "$EXTRA" \
  -F $T/resources.ap_ 2>&1 | grep -v 'ResourceType' || true
[ -f $T/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.lingo
PROPS
