#!/bin/bash
# Builds the stand-in native screen-sharing libraries (libstappshare.so, libMacShare.so) from
# appshare_native.c with gcc. Usage: bash stubs/native/build.sh [outdir] [javaHome]
# outdir defaults to target/native; javaHome to $JAVA_HOME or the JDK of the javac/java on PATH.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/native}
jh=${2:-$JAVA_HOME}
for cand in "$jh" "$jh/.." "$(dirname "$(dirname "$(readlink -f "$(command -v javac || command -v java)")")")"; do
	if [ -n "$cand" ] && [ -f "$cand/include/jni.h" ]; then jh=$cand; break; fi
done
if [ ! -f "$jh/include/jni.h" ]; then echo "build.sh: no jni.h found (give the JDK home as 2nd argument)" >&2; exit 1; fi
mkdir -p "$out"
flags=(-shared -fPIC -O2 -Wall -I"$jh/include" -I"$jh/include/linux")
gcc "${flags[@]}" -o "$out/libstappshare.so" "$here/appshare_native.c" -lpthread
gcc "${flags[@]}" -DMACSHARE -o "$out/libMacShare.so" "$here/appshare_native.c" -lpthread
echo "build.sh: built $out/libstappshare.so and $out/libMacShare.so"
