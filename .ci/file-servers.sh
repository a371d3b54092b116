# Sourced by .ci/run: installs and starts the real file servers the storage tests read from, on
# this machine only, on 127.0.0.1: vsftpd (FTP and explicit FTPS at STORE_FTP_PORT, implicit FTPS
# at 990, the port the code gives SSLMode IMPLICIT) and openssh-server (SFTP at STORE_SFTP_PORT).
# One local user, STORE_USER, logs on to both
# with STORE_PASSWORD or the key STORE_SSH_KEY; the tests write their documents under STORE_HOME.
export STORE_FTP_PORT="${STORE_FTP_PORT:-2121}" STORE_SFTP_PORT="${STORE_SFTP_PORT:-2222}"
export STORE_USER="${STORE_USER:-norritix}" STORE_PASSWORD="${STORE_PASSWORD:-store-test-9}"
export STORE_HOME="/home/$STORE_USER" STORE_SSH_KEY="/var/lib/norritix-stores/id_rsa"
srv=/var/lib/norritix-stores
if ! command -v vsftpd >/dev/null || ! [ -x /usr/sbin/sshd ]; then
  for i in 1 2 3 4 5 6; do
    (apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq vsftpd openssh-server openssl) >/dev/null 2>&1 && break
    sleep 20
  done
fi
mkdir -p "$srv" /run/sshd /var/run/vsftpd/empty
id "$STORE_USER" >/dev/null 2>&1 || useradd -m -s /bin/bash "$STORE_USER"
echo "$STORE_USER:$STORE_PASSWORD" | chpasswd
[ -f "$srv/ftp.pem" ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
  -keyout "$srv/ftp.key" -out "$srv/ftp.pem" >/dev/null 2>&1
[ -f "$srv/host_rsa" ] || ssh-keygen -q -t rsa -b 2048 -N '' -f "$srv/host_rsa"
[ -f "$STORE_SSH_KEY" ] || ssh-keygen -q -t rsa -b 2048 -m PEM -N '' -f "$STORE_SSH_KEY"
install -d -m 700 -o "$STORE_USER" "$STORE_HOME/.ssh"
install -m 600 -o "$STORE_USER" "$STORE_SSH_KEY.pub" "$STORE_HOME/.ssh/authorized_keys"
cat > "$srv/vsftpd.conf" <<CONF
listen=YES
listen_ipv6=NO
listen_address=127.0.0.1
listen_port=$STORE_FTP_PORT
background=YES
anonymous_enable=NO
local_enable=YES
write_enable=YES
chroot_local_user=YES
allow_writeable_chroot=YES
pasv_enable=YES
pasv_address=127.0.0.1
pasv_min_port=40000
pasv_max_port=40100
ssl_enable=YES
rsa_cert_file=$srv/ftp.pem
rsa_private_key_file=$srv/ftp.key
force_local_data_ssl=NO
force_local_logins_ssl=NO
require_ssl_reuse=NO
ssl_ciphers=HIGH
secure_chroot_dir=/var/run/vsftpd/empty
pam_service_name=vsftpd
seccomp_sandbox=NO
isolate=NO
isolate_network=NO
CONF
cat > "$srv/sshd_config" <<CONF
Port $STORE_SFTP_PORT
ListenAddress 127.0.0.1
HostKey $srv/host_rsa
PidFile $srv/sshd.pid
PasswordAuthentication yes
PubkeyAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
AllowUsers $STORE_USER
Subsystem sftp internal-sftp
CONF
sed -e "s/^listen_port=.*/listen_port=990/" -e "s/^pasv_min_port=.*/pasv_min_port=40101/" \
  -e "s/^pasv_max_port=.*/pasv_max_port=40200/" "$srv/vsftpd.conf" > "$srv/vsftpd-implicit.conf"
echo implicit_ssl=YES >> "$srv/vsftpd-implicit.conf"
listening() { ss -ltn 2>/dev/null | grep -q "127.0.0.1:$1 "; }
listening "$STORE_FTP_PORT" || /usr/sbin/vsftpd "$srv/vsftpd.conf"
listening 990 || /usr/sbin/vsftpd "$srv/vsftpd-implicit.conf"
listening "$STORE_SFTP_PORT" || /usr/sbin/sshd -f "$srv/sshd_config"
for i in $(seq 1 20); do listening "$STORE_FTP_PORT" && listening 990 && listening "$STORE_SFTP_PORT" && break; sleep 0.5; done
