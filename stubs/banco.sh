#!/usr/bin/env bash
# Stand-in for the tracking MySQL server: the schema and users that the app names, loaded into
# this machine's MariaDB. Databases bancorastreio22..24, each with one table rastreadorpessoal<T>
# per first character of the key (a..z, 0..9, outros), as in every defineTabelaEBanco.
set -e
{
  for n in 22 23 24; do
    echo "CREATE DATABASE IF NOT EXISTS bancorastreio$n;"
    for t in {a..z} {0..9} outros; do
      echo "CREATE TABLE IF NOT EXISTS bancorastreio$n.rastreadorpessoal$t (placa VARCHAR(100) PRIMARY KEY,"
      echo "  latitude VARCHAR(40), longitude VARCHAR(40), data VARCHAR(20), hora VARCHAR(20), adicional01 VARCHAR(40));"
    done
    for u in "usuariorastreio$n'@'%' IDENTIFIED BY 'SENHA_DO_BANCO" \
             "bancorastreio$n'@'%' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER" \
             "usuariodb$n'@'%' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER"; do
      echo "CREATE USER IF NOT EXISTS '$u';"
      echo "GRANT ALL ON bancorastreio$n.* TO '${u%%\'@*}'@'%';"
    done
  done
} | mysql -u root
