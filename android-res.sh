#!/usr/bin/env bash
# Called by Maven (antrun, phase initialize) after maven-dependency-plugin copied the AARs.
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
# - classes.jar (+ libs/*.jar) of every AAR: unpacked into target/classes (compile-scope AARs)
#   or target/test-classes (test-only AARs), so kotlinc, javac and surefire see them.
# - res/ of every AAR + src/main/res: aapt2 compile + link against the framework resources of
#   android-all 14 -> target/resources.ap_ (compiled manifest + resources.arsc, read by Robolectric)
#   and R.java for the app package and for every library package -> target/generated-sources/aapt.
set -euo pipefail
base=$1; target=$2
aapt2=${AAPT2:-aapt2}
command -v "$aapt2" >/dev/null || { echo "aapt2 not found: apt-get install aapt" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
work=$target/aapt
rm -rf "$work" "$target/generated-sources/aapt"
mkdir -p "$work/flat" "$work/x" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"

framework=$work/framework-res.apk           # resources.arsc + AndroidManifest.xml of android-all 14
(cd "$target/framework-res" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" cfM0 "$framework" .)

pkgs=()
for scope in main test; do
  dest=$target/classes; [ $scope = test ] && dest=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar); x=$work/x/$name
    [ -d "$x" ] && continue                     # test list also holds the main AARs
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml 2>/dev/null || [ $? -eq 11 ]
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ -d "$x/res" ]; then
      "$aapt2" compile --dir "$x/res" -o "$work/flat/$name.zip"
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done

"$aapt2" compile --dir "$base/src/main/res" -o "$work/app.zip"
overlays=(); for f in "$work"/flat/*.zip; do overlays+=(-R "$f"); done

# Hand-written R classes (the app's, and androidx/viewpager + androidx/recyclerview under src/main/java) keep
# their numeric ids: they are handed to aapt2 as --stable-ids (all resources link into the app package), and
# the generated R of those packages is dropped.
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
handR=$(grep -rlE "^[[:space:]]*package[[:space:]]+${pkg//./\\.}[[:space:];]*$" "$base/src/main" --include=R.java --include=R.kt | head -1 || true)
libR=(androidx/viewpager androidx/recyclerview)
: > "$work/stable-ids.txt"
for f in $handR "${libR[@]/#/$base/src/main/java/}"; do
  [ -f "$f" ] || f=$f/R.java
  [ -f "$f" ] || continue
  awk -v p="$pkg" '
    /(class|object)[[:space:]]+[a-z_]+/ { match($0, /(class|object)[[:space:]]+[a-z_]+/); n = split(substr($0, RSTART, RLENGTH), a, /[[:space:]]+/); t = a[n] }
    t != "" && t != "styleable" && /[A-Za-z0-9_]+[[:space:]]*=[[:space:]]*0x7[fF][0-9a-fA-F]+/ {
      s = $0
      while (match(s, /[A-Za-z0-9_]+[[:space:]]*=[[:space:]]*0x7[fF][0-9a-fA-F]+/)) {
        r = substr(s, RSTART, RLENGTH); s = substr(s, RSTART + RLENGTH)
        gsub(/[[:space:]]/, "", r); split(r, b, "="); if (t == "style") gsub(/_/, ".", b[1])   # R names a style Theme.X as Theme_X
        print p ":" t "/" b[1] " = " b[2] } }' "$f" >> "$work/stable-ids.txt"
done
sort -u -o "$work/stable-ids.txt" "$work/stable-ids.txt"
stable=(--stable-ids "$work/stable-ids.txt")
assets=$base/src/main/assets; [ -d "$assets" ] || assets=
"$aapt2" link -o "$target/resources.ap_" -I "$framework" \
  --manifest "$base/src/main/AndroidManifest.xml" "${overlays[@]}" -R "$work/app.zip" --auto-add-overlay \
  ${assets:+-A "$assets"} \
  --java "$target/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${stable[@]}" \
  2> >(grep -v "Unknown chunk type '200'" >&2)
for d in ${handR:+${pkg//.//}} "${libR[@]}"; do rm -f "$target/generated-sources/aapt/$d/R.java"; done
mkdir -p "$target/tmp"   # java.io.tmpdir of the test JVM (Robolectric unpacks its native runtime there)
echo "android-res.sh: ${handR:+hand-written $handR kept ($(wc -l < "$work/stable-ids.txt") stable ids), }$(ls "$work/x" | wc -l) AARs, ${#pkgs[@]} resource packages -> $target/resources.ap_"
