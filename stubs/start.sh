#!/usr/bin/env bash
# The start: builds the app and runs it under Robolectric with the stub server, driven from this
# terminal by the stand-in phone in stubs/server/stubdriver (commands on standard input, the
# screen printed after each). Usage: stubs/start.sh [script]  (a script file of commands, one a
# line, is fed in instead of the keyboard, so a run can be replayed). Runs from the project
# root, so paths in `shot` are relative to it. The stub server listens on ports 443 and 80.
set -euo pipefail
script=${1:+$(readlink -f "$1")}
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >&2
run() {
    java -Drobolectric.usePreinstrumentedJars=false \
        -Djdk.net.hosts.file=stubs/hosts \
        -Djavax.net.ssl.trustStore=stubs/stubserver.jks \
        -Djava.library.path=target/native ${STUBSERVER_OPTS:-} \
        -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
        stubdriver.Start
}
if [ -n "$script" ]; then
    run < "$script"
else
    run
fi
