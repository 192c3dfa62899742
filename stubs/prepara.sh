#!/usr/bin/env bash
# Installs what the build and the tests need on Debian (run as root) and starts the stand-in
# database: MariaDB with the schema and users of stubs/banco.sh.
set -euo pipefail
cd "$(dirname "$0")"
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip mariadb-server >/dev/null
service mariadb start >/dev/null
bash banco.sh
