#!/bin/sh
# Unpacks the support library AARs (classes into target/classes, resources for aapt) and makes R with aapt.
set -e
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES="" PKGS=""
for f in $T/aar-files/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "../../../$f")
        [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "../../$d/classes.jar")
    fi
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS="${PKGS:+$PKGS:}$p"
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
    --extra-packages "$PKGS" -F $T/resources.ap_
