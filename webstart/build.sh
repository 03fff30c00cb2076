#!/bin/sh
# Builds target/webstart/installer.jar for webstart/installer.jnlp: the installer and its libraries
# in one jar, signed with a key made here for this build (Web Start runs a jar that asks for all
# permissions only when it is signed). javax.jnlp is not packed: the Web Start host provides it.
set -e
cd "$(dirname "$0")/.."
W=target/webstart
rm -rf $W && mkdir -p $W/root
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=$W/cp.txt -DincludeScope=runtime \
    -DexcludeArtifactIds=xml-apis,sshd-core,sshd-common,slf4j-api,jcl-over-slf4j,slf4j-nop
for j in $(tr ':' ' ' < $W/cp.txt); do (cd $W/root && jar xf "$j"); done
rm -rf $W/root/META-INF && cp -r target/classes/. $W/root/
jar --create --file $W/installer.jar --main-class com.cisco.n1kv.installer.wizard.jnlpmain -C $W/root .
P=$(od -An -N12 -tx1 /dev/urandom | tr -d ' \n')
keytool -genkeypair -keystore $W/build.p12 -storepass "$P" -alias installer -dname CN=installer \
    -keyalg RSA -keysize 2048 -validity 30 > /dev/null 2>&1
jarsigner -keystore $W/build.p12 -storepass "$P" $W/installer.jar installer > /dev/null
rm -rf $W/root $W/build.p12
echo "$W/installer.jar"
