#!/bin/bash
# Installs and starts PostgreSQL and MariaDB from Debian's packages on loopback and creates the test
# database "sqlexplorer" with user "sqlexplorer" / password "sqlexplorer" in both, for the SQL
# explorer's connection, query and result tests. Called by .ci/run before the Maven build.
set -e
export DEBIAN_FRONTEND=noninteractive
if ! command -v pg_ctlcluster >/dev/null || ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  apt-get install -y -qq postgresql mariadb-server >/dev/null
fi

# PostgreSQL: the first cluster Debian made, listening on 127.0.0.1:5432
PGVER=$(ls /usr/lib/postgresql | sort -n | tail -1)
[ -d /etc/postgresql/$PGVER/main ] || pg_createcluster $PGVER main
pg_ctlcluster $PGVER main status >/dev/null 2>&1 || pg_ctlcluster $PGVER main start -- -o "-c listen_addresses=127.0.0.1"
for i in $(seq 1 30); do su postgres -c "pg_isready -q -h 127.0.0.1" && break; sleep 1; done
su postgres -c "psql -q -tAc \"SELECT 1 FROM pg_roles WHERE rolname='sqlexplorer'\"" | grep -q 1 ||
  su postgres -c "psql -q -c \"CREATE USER sqlexplorer PASSWORD 'sqlexplorer'\""
su postgres -c "psql -q -tAc \"SELECT 1 FROM pg_database WHERE datname='sqlexplorer'\"" | grep -q 1 ||
  su postgres -c "createdb -O sqlexplorer sqlexplorer"

# MariaDB: on 127.0.0.1:3306
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd-safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
  for i in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS sqlexplorer;
  CREATE USER IF NOT EXISTS 'sqlexplorer'@'localhost' IDENTIFIED BY 'sqlexplorer';
  CREATE USER IF NOT EXISTS 'sqlexplorer'@'127.0.0.1' IDENTIFIED BY 'sqlexplorer';
  GRANT ALL ON sqlexplorer.* TO 'sqlexplorer'@'localhost';
  GRANT ALL ON sqlexplorer.* TO 'sqlexplorer'@'127.0.0.1';"
echo "databases ready: postgresql 127.0.0.1:5432, mariadb 127.0.0.1:3306 (sqlexplorer/sqlexplorer)"
