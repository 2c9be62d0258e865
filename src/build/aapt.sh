#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources) from the project root: unpacks the AARs that Maven
# copied to target/aars, puts each classes.jar on the classpath (target/classes), and has Debian's
# aapt write R.java for the app and every library package plus the resource table Robolectric loads.
set -e
T=target; G=$T/generated-sources/r; FW=${1:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $G
S=; P=cn.touchv.app:cn.touchv.portal:com.umeng.umzid
for a in $T/aars/*.aar; do
  d=${a%.aar}; [ -d $d ] || unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] || continue
  # aapt v1 refuses <id name="…"/> in values (lifecycle): the same id as an item
  find $d/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#' {} +
  S="$S -S $d/res"; P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S -I $FW \
  -J $G -F $T/resources.ap_ --extra-packages $P
# the first commit holds these two packages' R$string classes (ids pinned in res/values/public.xml)
perl -0 -i -pe 's/\n    public static final class string \{.*?\n    \}//s' \
  $G/androidx/appcompat/R.java $G/androidx/constraintlayout/widget/R.java
