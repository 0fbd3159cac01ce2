#!/usr/bin/env bash
# Stand-in for the app's backend and chat server, for local runs and tests: stops the
# servers that start.sh started, by the pids it wrote (backend.pid, chat.pid). Idempotent.
set -uo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"

for name in backend chat; do
  pidfile="$HERE/$name.pid"
  [ -f "$pidfile" ] || { echo "$name: not started by start.sh (no pid file)"; continue; }
  pid="$(cat "$pidfile")"
  # Only signal the pid if it is still our node process, not a recycled pid.
  if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && tr '\0' ' ' < "/proc/$pid/cmdline" 2>/dev/null | grep -q "$name.js"; then
    kill "$pid"
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "$name: stopped (pid $pid)"
  else
    echo "$name: not running"
  fi
  rm -f "$pidfile"
done
