#!/usr/bin/env bash
# Arranque de la base de datos Joomla de sustitución: instala MariaDB de los
# paquetes de Debian si falta, la arranca en localhost:3306 si no está activa
# y carga de nuevo stubs/joomla.sql (base 'joomla', prefijo 'jos') con el
# usuario 'cyrotro' y la contraseña 'cyrotro'.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping --silent >/dev/null 2>&1; then
    service mariadb start
fi
mysql < joomla.sql
mysql -e "CREATE OR REPLACE USER 'cyrotro'@'localhost' IDENTIFIED BY 'cyrotro';
          GRANT ALL ON joomla.* TO 'cyrotro'@'localhost';"
