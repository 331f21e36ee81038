#!/bin/sh -e
# Compiles src/main/res with Debian's aapt into target/app.apk, with the ids of the committed R.java,
# and writes the R classes of the androidx/gms libraries (run by Maven at generate-sources).
A=europe/de/ftdevelop/aviation/weather T=target M=src/main S= P= F=/usr/share/android-framework-res/framework-res.apk
[ -x /usr/bin/aapt ] && [ -f $F ] || { apt-get -qq update && apt-get -qqy install aapt android-framework-res; }
for a in $T/dependency/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d $T/classes
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  if [ -s $d/R.txt ]; then P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml); fi
done
sed -i 's/<id /<item type="id" /' $T/dependency/*/res/values*/*.xml
mkdir -p $T/pub/values $T/r
awk -v d="$(grep -ho 'name="[^"]*\.[^"]*"' $M/res/values*/*.xml | cut -d'"' -f2)" '
BEGIN { n = split(d, a, "\n"); for (i = 1; i <= n; i++) { k = a[i]; gsub(/\./, "_", k); m[k] = a[i] }
        print "<resources>" }
/ class / { t = $0; sub(/.* class +/, "", t); sub(/[^a-z].*/, "", t) }
t != "styleable" && match($0, /int +[A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/) {
  split(substr($0, RSTART + 4, RLENGTH - 4), f, / *= */); n = f[1] in m ? m[f[1]] : f[1]
  print "<public type=\"" t "\" name=\"" n "\" id=\"" f[2] "\"/>"
  if (t == "id") print "<item type=\"id\" name=\"" n "\"/>" }
END { print "</resources>" }' $M/java/$A/R.java > $T/pub/values/public.xml
aapt package -f -m --auto-add-overlay -M $M/AndroidManifest.xml -A $M/assets -S $M/res -S $T/pub $S \
  -I $F -F $T/app.apk -J $T/r --extra-packages ${P#:}
rm $T/r/$A/R.java
javac -nowarn -d $T/classes $(find $T/r -name R.java)
