#!/bin/sh
# Starts the stand-in server of stubs/ and then the browser in MicroEmulator's window;
# with --headless, in MicroEmulator without a window. Build first with: mvn -q package
cd "$(dirname "$0")"
PORT=${PORT:-8080}
java stubs/ProxyServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT INT TERM
sleep 3
CP="target/classes:target/lib/*"
DEVICE=org/microemu/device/default/j2me.xml
if [ "$1" = "--headless" ]; then
  java -Djava.awt.headless=true -DServer-URL="http://localhost:$PORT/" -cp "$CP" \
    org.microemu.app.Headless --rms memory --appclassloader system --device "$DEVICE" unnamed.THJava
else
  # from a JAD the emulator's launcher lists the browser: Start starts it, again after Exit
  printf 'MIDlet-1: THJava,,unnamed.THJava\nMIDlet-Name: THJava\nMIDlet-Vendor: unnamed\nMIDlet-Version: 1.0\nMIDlet-Jar-URL: thjava-1.0.jar\n' >target/thjava.jad
  java -DServer-URL="http://localhost:$PORT/" -cp "$CP" org.microemu.app.Main --device "$DEVICE" target/thjava.jad
fi
