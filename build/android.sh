#!/bin/bash
# Does for Maven what the Android build would: unpacks the .aar libraries (their classes into
# target/classes, those of test libraries into target/test-classes), runs Debian's aapt over the
# app's res and every library's res, and writes R for the app and for each library package, with
# the ids of the app's R. Robolectric finds the result through test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
A=$T/aar
G=$T/generated-sources/r
APP=radios.musica.y.mas

mkdir -p $T/classes $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$APP
PROPS

if [ -f $T/app.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml build -newer $T/app.ap_)" ]; then
    exit 0
fi

unpack() { # aar, folder for its classes
    local d=$A/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qqo "$j" -d "$2" -x 'META-INF/*'
    done
    [ -d "$d/res" ] || return 0
    # aapt v1 does not read these aapt2 forms
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
}

RES=()
MAIN=$(tr ':' '\n' < $T/aars-main.txt)
for aar in $MAIN; do unpack "$aar" $T/classes; done
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
    grep -qxF "$aar" <<< "$MAIN" || (RES=(); unpack "$aar" $T/test-classes)
done

rm -rf $G && mkdir -p $G
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
    -J $G --custom-package $APP --output-text-symbols $T -F $T/app.ap_

# R of one package: the symbols its R.txt names, with the values of the app's R.txt
write_r() { # package, symbols file
    local out=$G/${1//.//}/R.java
    mkdir -p "$(dirname "$out")"
    awk -v pkg="$1" '
        FNR == NR { k = $2 " " $3; t[k] = $1; $1 = $2 = $3 = ""; v[k] = substr($0, 4); next }
        ($2 " " $3) in v && !seen[$2 " " $3]++ { k = $2 " " $3; s[$2] = s[$2] "    public static final " t[k] " " $3 " = " v[k] ";\n" }
        END {
            print "package " pkg ";\npublic final class R {"
            for (c in s) print "  public static final class " c " {\n" s[c] "  }"
            print "}"
        }' $T/R.txt "$2" > "$out"
}
for m in $A/*/AndroidManifest.xml; do
    d=$(dirname "$m")
    pkg=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
    [ -s "$d/R.txt" ] && [ -n "$pkg" ] && write_r "$pkg" "$d/R.txt"
done
# the helper library reads its own R for HTMLTextView's attributes
grep -E ' (HTMLView|HTMLView_[a-z_]+|justify|background_color) ' $T/R.txt > $T/appbase-R.txt
write_r com.torrarel.appbase $T/appbase-R.txt
