#!/bin/bash
# Maven cannot read AARs. This unzips the classes (classes.jar and libs/*.jar) of every AAR in $1
# into $2. Given $3 and $4, it also runs Debian's aapt on the app's manifest and res in $4 and every
# AAR's res, writing R classes for the app and each AAR package into $3 and resources.ap_ beside it.
set -e
mkdir -p "$2"
res=(); pkgs=()
for aar in "$1"/*.aar; do
  dir="$1/$(basename "$aar" .aar)"
  rm -rf "$dir"; unzip -q "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
  if [ -d "$dir/res" ]; then
    # Old aapt wants ids as items, and Android 10's framework has no android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#; /android:lStar/d' {} +
    res+=(-S "$dir/res")
  fi
done
[ -n "$3" ] || exit 0
mkdir -p "$3"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$4/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$4/res" "${res[@]}" \
  -J "$3" -F "$(dirname "$3")/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
