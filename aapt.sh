#!/usr/bin/env bash
# Run by the pom in generate-sources, from target/. Unpacks the AARs that copy-dependencies put in
# aar/, puts their classes on the class path, makes R with Debian's aapt, and makes the town
# server stand-in's key store once (its certificate is also the tests' trust store).
set -e
packages= res=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name=…/> in values.
        grep -rlZ '<id name=' "$dir/res" | xargs -0r sed -i 's/<id name=/<item type="id" name=/g'
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
mkdir -p r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ \
    --extra-packages "${packages#:}" -S ../src/main/res $res
javac -nowarn -d classes $(find r -name '*.java')
if [ ! -f town.p12 ]; then
    keytool -genkeypair -keystore town.p12 -storepass changeit -alias town -keyalg RSA -validity 3650 \
        -dname CN=play.menu-app.example -ext SAN=dns:play.menu-app.example
fi
