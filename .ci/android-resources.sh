#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): unpacks the AARs Maven copied, runs Debian's aapt
# to make R and target/resources.ap_, and writes the config that tells Robolectric where the app is.
set -euo pipefail
framework=$1
t=target
unpack() { # $1 aar dir, $2 classes dir
	for aar in "$1"/*.aar; do
		d=${aar%.aar}
		[ -d "$d/exploded" ] || { mkdir -p "$d"; unzip -q -o "$aar" -d "$d/exploded"; }
		for j in "$d"/exploded/classes.jar "$d"/exploded/libs/*.jar; do
			if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
		done
	done
}
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/generated-test-resources/android/com/android/tools
unpack $t/aars $t/classes
for aar in $t/test-aars/*.aar; do [ -f "$t/aars/$(basename "$aar")" ] && rm "$aar"; done
unpack $t/test-aars $t/test-classes

res=() packages=()
for d in $t/aars/*/exploded; do
	# androidx.core repeats support-compat's attributes in other formats: its R still comes from --extra-packages
	case $d in */core-1.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

cat > $t/generated-test-resources/android/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.cybedex
CONF
