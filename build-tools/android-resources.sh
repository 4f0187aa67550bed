#!/bin/bash
# Unpacks the AAR libraries, runs Debian's aapt over the app's and the libraries' resources
# (R.java and the compiled resources apk) and tells Robolectric where they are.
set -e
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() packages=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar) dir="$out/aar/$name"
    classes="$out/classes"
    [[ $name == androidx.test* ]] && classes="$out/test-classes"
    if [[ ! -d $dir ]]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [[ -f $jar ]] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
        done
        # aapt v1 refuses a format on framework attributes declared again inside a styleable
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} + 2>/dev/null || true
    fi
    [[ $name == androidx.test* || ! -d $dir/res ]] && continue
    res+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    [[ $package != androidx.core ]] && packages+=("$package")
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    -F "$out/resources.ap_" -S "$root/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.zaltavio.app.ezzerecharge
PROPS
