#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven resolved (target/aars.txt), puts their
# classes on the class path, compiles their resources and src/main/res with Debian's aapt2, and links
# them into target/app.apk for Robolectric. Every id in the committed R.java files is pinned with
# --stable-ids; R.java is generated for the libraries only, since the app's and fragment's are committed.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

libs=()
packages=()
IFS=: read -ra aars < "$T/aars.txt" || true   # the list has no closing newline
for ((i = ${#aars[@]} - 1; i >= 0; i--)); do   # dependencies before the libraries that use them
    aar=${aars[i]}
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case $aar in */androidx/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out"; fi
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
        libs+=(-R "$dir/res.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done

for r in src/main/java/com/calradex/igms/R.java src/main/java/androidx/fragment/R.java; do
    awk '/static final class/ { type = $5 }
         type == "styleable" { next }
         /public static int [A-Za-z0-9_]+ = [0-9]+;/ {
             name = $4; if (type == "style") gsub("_", ".", name)
             printf "com.calradex.igms:%s/%s = 0x%08x\n", type, name, $6 }' "$r"
done | sort -u > "$T/stable-ids.txt"

aapt2 compile --dir src/main/res -o "$T/aar/app-res.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    "${libs[@]}" -R "$T/aar/app-res.zip" \
    --stable-ids "$T/stable-ids.txt" \
    --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -o "$T/app.apk"
rm -rf "$T/generated-sources/r/com/calradex" "$T/generated-sources/r/androidx/fragment"
