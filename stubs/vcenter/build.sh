#!/bin/sh
# Builds the stand-in for a vCenter server (the govmomi simulator with our main; not a real vCenter)
# into stubs/vcenter/bin/vcenter-standin, offline, with Debian's golang-go and
# golang-github-vmware-govmomi-dev. First lists, by reflection on the vijava jar, what vijava 5.1 can
# read (bin/vijava-types.txt, embedded in the binary for the reply filter).
# Jar: $VIJAVA_JAR, else ~/.m2/repository/com/vmware/vijava/5.1/vijava-5.1.jar (mvn fetches it if missing).
set -e
cd "$(dirname "$0")"
jar=${VIJAVA_JAR:-$HOME/.m2/repository/com/vmware/vijava/5.1/vijava-5.1.jar}
[ -f "$jar" ] || mvn -q dependency:get -Dartifact=com.vmware:vijava:5.1
mkdir -p bin
java VijavaTypes.java "$jar" > bin/vijava-types.txt.tmp
mv bin/vijava-types.txt.tmp bin/vijava-types.txt
GOPATH=/usr/share/gocode GO111MODULE=off GOFLAGS= GOCACHE=${GOCACHE:-${HOME:-/tmp}/.cache/go-build} \
    go build -o bin/vcenter-standin.new .
mv -f bin/vcenter-standin.new bin/vcenter-standin   # a running copy keeps its file
echo "built $(pwd)/bin/vcenter-standin"
