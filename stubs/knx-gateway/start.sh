#!/bin/bash
# Stand-in for a KNXnet/IP gateway: starts the served KNXnet/IP server (calimero-server 2.4, its
# own JVM and class path) with an emulated KNX subnet on 127.0.0.1, UDP port 3700.
#   stubs/knx-gateway/start.sh             tunnel server, discovery off (the normal one)
#   stubs/knx-gateway/start.sh discovery   same with discovery on (it then holds UDP 3671, so
#                                          no tunnel from KNXService can be opened meanwhile)
# Prints the server's PID on stdout (progress goes to stderr); stop it with: kill PID
# Log: stubs/knx-gateway/target/server.log
set -e
cd "$(dirname "$0")"

config=server-config.xml
if [ "$1" = "discovery" ]; then
	config=server-config-discovery.xml
fi

mkdir -p target
# The wait below reads this log, so a previous run's log must not be there to answer it.
rm -f target/server.log
if [ ! -s target/classpath.txt ] || [ pom.xml -nt target/classpath.txt ]; then
	echo "resolving class path" >&2
	mvn -q -f pom.xml dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
fi

java -cp "$(cat target/classpath.txt)" tuwien.auto.calimero.server.Launcher --no-stdin "$config" \
	> target/server.log 2>&1 < /dev/null &
pid=$!
# The server logs "up and running" a moment before its UDP socket is bound; wait for both.
port=$(printf '%04X' "$(grep -o 'udpPort="[0-9]*"' "$config" | grep -o '[0-9][0-9]*')")

for i in $(seq 1 60); do
	if grep -q "is up and running" target/server.log 2> /dev/null \
		&& cat /proc/net/udp /proc/net/udp6 2> /dev/null | grep -Eq "^ *[0-9]+: [0-9A-F]+:$port "; then
		echo "gateway stand-in up ($config), log target/server.log" >&2
		echo "$pid"
		exit 0
	fi
	if ! kill -0 "$pid" 2> /dev/null; then
		break
	fi
	sleep 0.5
done
echo "gateway stand-in did not start within 30 s, see $(pwd)/target/server.log" >&2
kill "$pid" 2> /dev/null || true
exit 1
