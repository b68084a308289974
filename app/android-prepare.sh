#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies has put the resolved
# AARs in target/aar-files (main scopes) and target/test-aar-files (test scope).
# usage: android-prepare.sh SRC_DIR BUILD_DIR EXTRA_PACKAGES EXCLUDES
#  1. copies SRC_DIR/main/java and ../stubs/java (the stand-ins) -> BUILD_DIR/src-main and SRC_DIR/test/java and
#     ../stubs/server/java (the stand-in API server) -> BUILD_DIR/src-test, minus EXCLUDES
#     (repository-relative paths or bash globs, whitespace-separated); both compilers read these copies
#  2. unpacks each AAR into target/aars/<groupId.artifactId>/ (their classes reach the class path through the
#     android-libs module), and a test-only AAR's classes.jar (+ libs/*.jar), e.g. androidx.test:monitor from
#     Robolectric, into target/test-classes
#  3. links the app's res + every AAR's res with aapt1 into target/resources.ap_, writing R.java for the
#     manifest package, each AAR package and EXTRA_PACKAGES (':'-separated) into target/src-main
set -euo pipefail
SRC=$(cd "${1:?src dir}" && pwd)
BUILD=${2:?build dir}
EXTRA=${3:-}
EXCLUDES=${4:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MAIN="$BUILD/src-main"
TEST="$BUILD/src-test"

# 1. sources minus the excludes (rebuilt every time, so a file taken off the list comes back)
rm -rf "$MAIN" "$TEST"
mkdir -p "$MAIN" "$TEST"
if [ -d "$SRC/main/java" ]; then cp -pR "$SRC/main/java/." "$MAIN/"; fi
STUBS=$(dirname "$SRC")/stubs
if [ -d "$STUBS/java" ]; then cp -pR "$STUBS/java/." "$MAIN/"; fi
if [ -d "$STUBS/server/java" ]; then cp -pR "$STUBS/server/java/." "$TEST/"; fi   # the stand-in API server, for the tests
if [ -d "$SRC/test/java" ]; then cp -pR "$SRC/test/java/." "$TEST/"; fi
set -f; patterns=($EXCLUDES); set +f
shopt -s nullglob globstar
ROOT=$(dirname "$SRC")
for pattern in "${patterns[@]}"; do
  matched=0
  for path in "$ROOT"/$pattern; do
    [ -e "$path" ] || continue
    rel=${path#"$ROOT"/}
    case $rel in
      src/main/java/*) rm -rf "$MAIN/${rel#src/main/java/}" ;;
      src/test/java/*) rm -rf "$TEST/${rel#src/test/java/}" ;;
      *) echo "android-prepare: exclude '$pattern' is not under src/main/java or src/test/java" >&2; exit 1 ;;
    esac
    echo "android-prepare: left out $rel"
    matched=1
  done
  if [ $matched = 0 ]; then echo "android-prepare: WARNING exclude '$pattern' matches no file" >&2; fi
done
shopt -u nullglob globstar

unpack_into() { # $1 = archive, $2 = destination dir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# 2. AARs
rm -rf "$BUILD/aars"
mkdir -p "$BUILD/aars"
for kind in main test; do
  if [ $kind = main ]; then src="$BUILD/aar-files"; else src="$BUILD/test-aar-files"; fi
  [ -d "$src" ] || continue
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # the test-scope copy also holds the main AARs: keep only the test-only ones
    if [ $kind = test ] && [ -e "$BUILD/aar-files/$name.aar" ]; then continue; fi
    dir="$BUILD/aars/$name"
    unpack_into "$aar" "$dir"
    if [ $kind = test ]; then rm -rf "$dir/res"; fi   # test-only AARs' res are not linked into the app
    if [ $kind = main ]; then continue; fi
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unpack_into "$j" "$BUILD/test-classes"; fi
    done
    rm -f "$BUILD/test-classes/META-INF/MANIFEST.MF"
  done
done

# 3. resources
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
# aapt1 rejects things that aapt2 accepts in AAR res:
#  - a format on a framework attr inside a declare-styleable (constraintlayout 2.x:
#    <attr format="float" name="android:alpha"/> -> 'Attribute "android:alpha" has already been defined')
#  - the <id name="x"/> shorthand (savedstate >= 1.1, lifecycle >= 2.3: 'Found tag id where item is expected')
#  - a forward @id/x reference to an id declared later in a layout (material >= 1.3): needs @+id/x
find "$BUILD/aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
  -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
  -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
find "$BUILD/aars" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +

# the app's res first: with several -S, aapt1 lets the leftmost definition win
res_args=(-S "$SRC/main/res")
if [ -d "$STUBS/res" ]; then res_args+=(-S "$STUBS/res"); fi
pkgs=()
if [ -n "$EXTRA" ]; then IFS=: read -ra pkgs <<< "$EXTRA"; fi
for dir in "$BUILD"/aars/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
asset_args=()
if [ -d "$SRC/main/assets" ]; then asset_args=(-A "$SRC/main/assets"); fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

set -x
aapt package -f -m --auto-add-overlay \
  -M "$SRC/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$MAIN" \
  -F "$BUILD/resources.ap_"
