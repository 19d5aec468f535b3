#!/bin/bash
# Usage: aapt.sh main|test <basedir> <build-dir>
#  main: explode target/aar-libs/main/*.aar -> target/aars/<name>/, unzip their classes.jar (+libs/*.jar)
#        into target/classes, then aapt -> R.java (app pkg + every AAR pkg) and target/resources.ap_
#        Before that it copies src/main/java to target/src-main less the files that build/excluded.txt
#        names (the files that can't compile yet), and makes the assets: AutoExpense.sqlite from
#        src/main/db/AutoExpense.sql.
#  test: same explode for test-only AARs, classes into target/test-classes (no aapt)
set -euo pipefail
MODE=$1; BASE=$2; OUT=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if [ "$MODE" = main ]; then CLS="$OUT/classes"; EXP="$OUT/aars"; else CLS="$OUT/test-classes"; EXP="$OUT/aars-test"; fi
mkdir -p "$CLS" "$EXP"
shopt -s nullglob
for aar in "$OUT/aar-libs/$MODE"/*.aar; do
  d="$EXP/$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$CLS" && jar xf "$j")
  done
done
rm -rf "$CLS/META-INF"   # AAR jar manifests/module files are not ours
[ "$MODE" = main ] || exit 0

SRC="$OUT/src-main"
rm -rf "$SRC"; cp -r "$BASE/src/main/java" "$SRC"
{ grep -v -e '^#' -e '^[[:space:]]*$' "$BASE/build/excluded.txt" || true; } | while read -r f; do rm -f "$SRC/com/velrevio/autoexpense/$f"; done

ASSETS="$OUT/assets"
rm -rf "$ASSETS"; mkdir -p "$ASSETS"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
python3 -c 'import sqlite3,sys; c=sqlite3.connect(sys.argv[2]); c.executescript(open(sys.argv[1],encoding="utf-8").read()); c.commit()' \
  "$BASE/src/main/db/AutoExpense.sql" "$ASSETS/AutoExpense.sqlite"

# aapt2-only syntax in newer AARs: <id name="x"/>  ->  aapt1: <item type="id" name="x"/>
grep -l '<id ' "$EXP"/*/res/values*/*.xml 2>/dev/null | xargs -r sed -i -E 's#<id (name="[^"]*")[[:space:]]*/>#<item type="id" \1/>#g'

GEN="$OUT/generated-sources/r"
ARGS=(-S "$BASE/src/main/res")          # app res first = highest priority
PKGS=()
for d in "$EXP"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "${d}res" ] && ARGS+=(-S "${d}res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${ARGS[@]}" \
  -A "$ASSETS" --extra-packages "$EXTRA" -J "$GEN" -F "$OUT/resources.ap_"
