#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths and makes
# R (for the app and every library package) and the resources apk with aapt.
# Usage (from the pom): build/android.sh AAPT FRAMEWORK_RES_APK
set -e
aapt=$1; framework=$2
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=(); pkgs=()
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar); dir=$t/aar/$name
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    case $name in
        androidx.test*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    # AndroidX res clashes with the support library's: its classes are needed, its res is not
    case $name in androidx.*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
pkgs+=(com.evmedex.datepicker com.leon.lib.settingview)
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd: -)
"$aapt" package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res -S stubs/res "${res[@]}" --extra-packages "$extra" -m -J $t/generated-sources/r -F $t/resources.ap_
