#!/usr/bin/env bash
# Stand-in for the switch's supervisor VM (VSM), not the real thing: starts stubs/vsm (SSH on
# <address>:22, HTTP on <address>:80). Like a device that does not answer ping, its address gets an
# iptables rule dropping ICMP echo replies (the installer's "is the address free" probe then finds
# it free); the rule is removed when the stand-in stops. Needs root.
#
#   stubs/vsm/run.sh [--background] [--address 127.0.0.2] [--ha] [other VsmStandIn flags]
#
# --background: returns once the stand-in is ready; stop it with kill $(cat /tmp/vsm-standin-<address>/pid).
# The vCenter stand-in it creates the DVS in: <remote ip address>:443, administrator/vmware unless
# --vc-port/--vc-user/--vc-password say otherwise.
set -euo pipefail
cd "$(dirname "$0")/../.."

BG=
if [ "${1:-}" = --background ]; then BG=1; shift; fi
ADDR=127.0.0.2
ARGS=("$@")
for ((i = 0; i < ${#ARGS[@]}; i++)); do
  if [ "${ARGS[i]}" = --address ]; then ADDR=${ARGS[i+1]}; fi
done

DIR=/tmp/vsm-standin-$ADDR
mkdir -p "$DIR/classes"
mvn -q -B dependency:build-classpath -Dmdep.outputFile="$DIR/cp.txt" > "$DIR/mvn.log" 2>&1 || { cat "$DIR/mvn.log" >&2; exit 1; }
CP="$DIR/classes:$(cat "$DIR/cp.txt")"
javac -nowarn -d "$DIR/classes" -cp "$CP" stubs/vsm/*.java 2>&1 | grep -v '^Note:' || true

RULE=(OUTPUT -s "$ADDR" -p icmp --icmp-type echo-reply -j DROP)
iptables -C "${RULE[@]}" 2> /dev/null || iptables -I "${RULE[@]}"

if [ -z "$BG" ]; then
  java -cp "$CP" stubs.vsm.VsmStandIn "${ARGS[@]}" &
  JPID=$!
  trap 'kill $JPID 2> /dev/null || true; iptables -D "${RULE[@]}"' EXIT
  trap 'exit 130' INT TERM
  wait $JPID
else
  rm -f "$DIR/pid" "$DIR/log"
  ( java -cp "$CP" stubs.vsm.VsmStandIn "${ARGS[@]}" > "$DIR/log" 2>&1 &
    echo $! > "$DIR/pid"; wait $! || true; iptables -D "${RULE[@]}" ) > /dev/null 2>&1 &
  for _ in $(seq 60); do
    if grep -q 'ready' "$DIR/log" 2> /dev/null; then cat "$DIR/log"; exit 0; fi
    if [ -f "$DIR/pid" ] && ! kill -0 "$(cat "$DIR/pid")" 2> /dev/null; then break; fi
    sleep 1
  done
  cat "$DIR/log" >&2; exit 1
fi
