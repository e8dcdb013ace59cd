#!/usr/bin/env bash
# Builds and starts (or stops) the backend stand-in server, over HTTPS on 127.0.0.1:8080; makes its key and the tests' trust store.
# usage: bash stubs/server/run.sh start|stop   (from the project's root; STUB_PORT and STUB_OUT change port and folder)
set -euo pipefail
cd "$(dirname "$0")/../.."
out=${STUB_OUT:-target/stub-server}
case "${1:-start}" in
stop)
  [ -f $out/pid ] && kill "$(cat $out/pid)" 2>/dev/null || true
  rm -f $out/pid ;;
start)
  bash "$0" stop
  mkdir -p $out/classes
  mvn -q -o dependency:copy -Dartifact=com.alibaba:fastjson:1.2.83 -DoutputDirectory=$out/lib 2>/dev/null ||
    mvn -q dependency:copy -Dartifact=com.alibaba:fastjson:1.2.83 -DoutputDirectory=$out/lib
  # a key for the host names in stubs/hosts, and a trust store with its certificate for the tests' JVM
  if [ ! -f $out/trust.p12 ]; then
    san=$(awk '!/^#/ && NF {printf "%sdns:%s", s, $2; s=","}' stubs/hosts)
    keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in -ext "SAN=$san" \
      -keystore $out/stub.p12 -storetype PKCS12 -storepass stand-in -keypass stand-in >/dev/null 2>&1
    keytool -exportcert -alias stand-in -keystore $out/stub.p12 -storepass stand-in -file $out/stub.cer >/dev/null 2>&1
    keytool -importcert -noprompt -alias stand-in -file $out/stub.cer -keystore $out/trust.p12 -storetype PKCS12 \
      -storepass stand-in >/dev/null 2>&1
  fi
  javac -encoding UTF-8 -d $out/classes -cp "$out/lib/*" $(find stubs/server/src -name '*.java')
  java -cp "$out/classes:$out/lib/*" -Dstub.port=${STUB_PORT:-8080} -Dstub.sms.log=${STUB_SMS_LOG:-target/sms.log} -Dstub.keystore=$out/stub.p12 stub.server.StubServer > $out/server.log 2>&1 &
  echo $! > $out/pid
  for i in $(seq 1 100); do
    grep -q 'stand-in server on' $out/server.log 2>/dev/null && { cat $out/server.log; exit 0; }
    kill -0 "$(cat $out/pid)" 2>/dev/null || break
    sleep 0.2
  done
  cat $out/server.log; echo "stand-in server did not start" >&2; exit 1 ;;
esac
