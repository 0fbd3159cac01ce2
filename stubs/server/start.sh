#!/usr/bin/env bash
# Stand-in for the app's backend and chat server, for local runs and tests: starts
# backend.js (port $PORT, default 80) and chat.js (port $CHAT_PORT, default 2000) in the
# background, unless something already listens on those ports, then waits until both answer.
# Logs: stubs/server/backend.log, chat.log. Pids: stubs/server/backend.pid, chat.pid.
# Idempotent: running it again while the servers are up changes nothing. Stop with stop.sh.
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
STUBS="$(dirname "$HERE")"
export PORT="${PORT:-80}"
export CHAT_PORT="${CHAT_PORT:-2000}"
WAIT_SECONDS=30

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

if [ ! -d "$STUBS/node_modules/socket.io" ]; then
  echo "installing stub dependencies in $STUBS"
  (cd "$STUBS" && npm install --no-audit --no-fund)
fi

start_one() { # name port
  local name=$1 port=$2
  if listening "$port"; then
    echo "$name: port $port already answers, not starting another"
    return
  fi
  # setsid: the server keeps running after this script (and its process group) ends.
  setsid node "$HERE/$name.js" >>"$HERE/$name.log" 2>&1 < /dev/null &
  echo $! > "$HERE/$name.pid"
  echo "$name: started, pid $!, port $port, log $HERE/$name.log"
}

start_one backend "$PORT"
start_one chat "$CHAT_PORT"

for _ in $(seq $((WAIT_SECONDS * 5))); do
  if listening "$PORT" && listening "$CHAT_PORT"; then
    echo "stand-in servers ready: backend :$PORT, chat :$CHAT_PORT"
    exit 0
  fi
  sleep 0.2
done

echo "stand-in servers did not come up within ${WAIT_SECONDS}s" >&2
for name in backend chat; do
  [ -f "$HERE/$name.log" ] && { echo "--- $name.log (tail)" >&2; tail -n 20 "$HERE/$name.log" >&2; }
done
exit 1
