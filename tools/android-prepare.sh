#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase initialize) after maven-dependency-plugin
# copied every resolved AAR to target/aar/main/*.aar (compile+runtime scope) and
# target/aar/test/*.aar (test-only, e.g. androidx.test:monitor pulled in by Robolectric).
#   1. explodes each AAR to target/aar/exploded/{main,test}/<name>/ and copies its
#      classes.jar (+ libs/*.jar) contents into target/classes, so kotlinc, kapt, javac
#      and surefire all see them;
#   2. runs Debian's aapt over src/main/res + every main AAR's res/, writing R.java for the
#      app package, the extra app packages and every library package that has resources,
#      plus target/android/resources.ap_ (resource table + manifest + assets) for Robolectric.
set -euo pipefail
BASE=$1
OUT=$2
APP_EXTRA_PACKAGES="com.welrovan.smart.android.core com.welrovan.smart.android.news"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install -y unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

GEN=$OUT/generated-sources/aapt
APK_DIR=$OUT/android
EXPLODED=$OUT/aar/exploded
mkdir -p "$OUT/classes" "$GEN" "$APK_DIR"
rm -rf "$EXPLODED"

explode() { # <dir with .aar files> <exploded dir> <classes dest>
  local src=$1 exp=$2 dest=$3 aar d j
  mkdir -p "$exp"
  for aar in "$src"/*.aar; do
    [ -f "$aar" ] || continue
    d=$exp/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
  done
  return 0
}
explode "$OUT/aar/main" "$EXPLODED/main" "$OUT/classes"
# test-only AARs go to target/classes too: kotlinc must not find library classes in its own
# output dir (target/test-classes for test-compile)
explode "$OUT/aar/test" "$EXPLODED/test" "$OUT/classes"

# aapt (v1) does not know the <id name="x"/> shorthand that newer AARs use (lifecycle, savedstate):
# rewrite it to <item type="id" name="x"/>
find "$EXPLODED/main" -path '*/res/values*' -name '*.xml' -exec \
  sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

res_args=(-S "$BASE/src/main/res")
packages=$APP_EXTRA_PACKAGES
for d in "$EXPLODED"/main/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  # a library with resources references its own R class at runtime: generate it
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -oE '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages="$packages $pkg"
  fi
done
extra=$(echo $packages | tr ' ' '\n' | sort -u | paste -sd: -)

assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")

rm -rf "$GEN"/* "$APK_DIR/resources.ap_"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK_DIR/resources.ap_"
echo "android-prepare: $((${#res_args[@]} / 2)) res dirs; R packages: $extra"
