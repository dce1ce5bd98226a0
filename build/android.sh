#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources: unpacks the AARs that the
# dependency plugin copied to target/aars, puts their classes into target/classes,
# runs Debian's aapt over the app's and the AARs' resources (R.java + resource apk),
# writes the test config that Robolectric reads, and makes the key of the book site stand-in
# (stubs/site) and the trust store the test JVM reads (pom.xml's surefire argLine).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/test-aar-classes"; mkdir -p "$T/test-aar-classes"
for f in "$T"/test-aars/*.aar; do
  unzip -p "$f" classes.jar > "$T/test-aar.jar" && unzip -qo "$T/test-aar.jar" -d "$T/test-aar-classes" -x 'META-INF/*' 2>/dev/null || true
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=ru.calvinix.app
CONF

# A self-signed key for every host in stubs/site/hosts, and a trust store holding its certificate.
if [ stubs/site/hosts -nt "$T/site/trust.p12" ]; then
  rm -rf "$T/site"; mkdir -p "$T/site"
  san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/site/hosts)
  keytool -genkeypair -keystore "$T/site/server.p12" -storepass changeit -alias site -keyalg RSA -keysize 2048 \
    -validity 3650 -dname CN=pda.izib.uk -ext "SAN=$san"
  keytool -exportcert -keystore "$T/site/server.p12" -storepass changeit -alias site -file "$T/site/site.crt"
  keytool -importcert -noprompt -keystore "$T/site/trust.p12" -storepass changeit -alias site -file "$T/site/site.crt"
fi
