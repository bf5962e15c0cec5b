#!/usr/bin/env bash
# Builds the jdc-jni stand-in (stubs/jdc-jni) that NdkUtility loads, into target/native.
set -euo pipefail
JDK=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
OUT=${2:-target}/native
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" stubs/jdc-jni/jdc_jni.c -o "$OUT/libjdc-jni.so"
