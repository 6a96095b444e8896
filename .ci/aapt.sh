#!/bin/sh
# Puts the AARs' classes on the class path and makes R with Debian's aapt (BUILD-NOTES).
# $1: the framework-res.apk that aapt links against.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r
RES="-S src/main/res"
PKGS=""
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/aars/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  fi
  # The old support library (ACRA 4.9 needs its classes) repeats androidx's attributes: classes only.
  if [ -d "$d/res" ] && ! grep -q 'package="android\.support' "$d/AndroidManifest.xml"; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS \
  ${PKGS:+--extra-packages ${PKGS#:}} -I "$1" -J $T/generated-sources/r -F $T/resources.ap_
