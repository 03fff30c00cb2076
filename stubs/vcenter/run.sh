#!/bin/sh
# Starts the stand-in for a vCenter server (the govmomi simulator with our main; not a real vCenter),
# building it first if needed.
#   ./run.sh [flags]                foreground
#   ./run.sh --background [flags]   returns once it serves; pid in bin/vcenter-<port>.pid, output in bin/vcenter-<port>.log
#   ./run.sh --stop [-port N]       stops the one started with --background on that port
# Flags: -port 443 -listen 127.0.0.1 -user administrator -password vmware -trace
set -e
cd "$(dirname "$0")"
port=443
prev=
for a in "$@"; do
    [ "$prev" != -port ] || port=$a
    prev=$a
done
pid=bin/vcenter-$port.pid
if [ "$1" = --stop ]; then
    kill "$(cat "$pid")" && rm -f "$pid"
    exit
fi
if [ ! -x bin/vcenter-standin ] || [ -n "$(find *.go VijavaTypes.java build.sh -newer bin/vcenter-standin)" ]; then
    ./build.sh >&2
fi
[ "$1" = --background ] || exec bin/vcenter-standin "$@"
shift
log=bin/vcenter-$port.log
bin/vcenter-standin "$@" > "$log" 2>&1 &
echo $! > "$pid"
i=0
until grep -q "ready on" "$log"; do
    if ! kill -0 "$(cat "$pid")" 2>/dev/null || [ $i -ge 300 ]; then
        cat "$log" >&2
        echo "vCenter stand-in did not start" >&2
        exit 1
    fi
    i=$((i + 1))
    sleep 0.1
done
head -n 1 "$log"
