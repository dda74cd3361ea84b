#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars and links the app's resources with aapt2:
# classes.jar and libs/*.jar go onto the class paths, res/ is compiled per AAR, and one link
# writes target/resources.ap_ (read by Robolectric) and an R.java for each package.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
compiled=$target/res-compiled
rm -rf "$work" "$compiled" "$target/generated-sources/r"
mkdir -p "$work" "$compiled" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack_jars() { # $1: unpacked AAR, $2: classes folder
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/MANIFEST.MF' -d "$2" > /dev/null
  done
  return 0
}

links=()
packages=()
for aar in "$target"/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$work/$name"
  unpack_jars "$work/$name" "$target/classes"
  if [ -d "$work/$name/res" ] && [ -n "$(ls -A "$work/$name/res")" ]; then
    aapt2 compile --dir "$work/$name/res" -o "$compiled/$name.zip"
    links+=(-R "$compiled/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -n 1)")
  fi
done

for aar in "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -e "$target/aars/main/$name.aar" ] && continue
  unzip -qo "$aar" -d "$work/test-$name"
  unpack_jars "$work/test-$name" "$target/test-classes"
done

aapt2 compile --dir "$root/src/main/res" -o "$compiled/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
  "${links[@]}" -R "$compiled/app.zip" --auto-add-overlay --java "$target/generated-sources/r" \
  --extra-packages "$extra" --min-sdk-version 21 --target-sdk-version 33
