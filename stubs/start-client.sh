#!/bin/bash
# Starts the client against stand-ins for the site: provisions a client folder (target/client, or
# $CLIENT_DIR) when there is none, starts the WOL gateway stand-in on 127.0.0.1:80 and an OpenSSH
# server on 127.0.0.1:2222, then runs BuildStarter in the client folder with the secure stick
# stand-in. SERIAL and PASSWORD set the stick's serial and the user's password of a new folder.
# Arguments go on to BuildStarter (e.g. -v).
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
dir=${CLIENT_DIR:-$root/target/client}
cp="$root/target/classes:$root/target/lib/*"
cd "$root"
[ -x /usr/sbin/sshd ] || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server curl; }
[ -f target/liblib03.so ] && [ -d target/lib ] || mvn -q -B -DskipTests compile
if [ ! -d "$dir/cfg" ]; then
  java -cp "$cp" de.alritia.stubs.ProvisionClient stubs/sample "$dir" "${SERIAL:-1234}" "${PASSWORD:-secret}"
  echo "Provisioned $dir (serial ${SERIAL:-1234}, password ${PASSWORD:-secret})"
fi
[ -f "$dir/ssh_host_key" ] || ssh-keygen -q -t ed25519 -N "" -f "$dir/ssh_host_key"
mkdir -p /run/sshd
java -cp "$cp" de.alritia.stubs.WolGateway 80 stubs/sample/devices.txt &
gateway=$!
/usr/sbin/sshd -f "$root/stubs/sshd_config" -h "$dir/ssh_host_key" \
  -o AuthorizedKeysFile="$dir/authorized_keys" -o PidFile="$dir/sshd.pid"
trap 'kill $gateway $(cat "$dir/sshd.pid") 2>/dev/null' EXIT
cd "$dir"
SECURE_STICK="$dir/stick.txt" java -Djava.library.path="$root/target" -cp "$cp" de.alritia.sshclient.BuildStarter "$@"
