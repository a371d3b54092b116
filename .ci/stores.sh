# Sourced by .ci/run: installs npm's s3rver (S3) and azurite (Azure Blob) and starts them on this
# machine for the tests, on S3RVER_PORT and AZURITE_PORT; they are stopped when .ci/run exits.
STORES_DIR="${STORES_DIR:-/tmp/ci-stores}"
export S3RVER_PORT="${S3RVER_PORT:-4568}"
export AZURITE_PORT="${AZURITE_PORT:-10000}"
mkdir -p "$STORES_DIR/s3data" "$STORES_DIR/azdata"
if [ ! -x "$STORES_DIR/node_modules/.bin/s3rver" ] || [ ! -x "$STORES_DIR/node_modules/.bin/azurite-blob" ]; then
  npm install --prefix "$STORES_DIR" --no-audit --no-fund s3rver@3.7.1 azurite@3.37.0 >"$STORES_DIR/npm.log" 2>&1
fi
"$STORES_DIR/node_modules/.bin/s3rver" -d "$STORES_DIR/s3data" -a 127.0.0.1 -p "$S3RVER_PORT" \
  --configure-bucket docs >"$STORES_DIR/s3rver.log" 2>&1 &
STORE_PIDS="$!"
"$STORES_DIR/node_modules/.bin/azurite-blob" --location "$STORES_DIR/azdata" --blobHost 127.0.0.1 \
  --blobPort "$AZURITE_PORT" --skipApiVersionCheck --silent >"$STORES_DIR/azurite.log" 2>&1 &
STORE_PIDS="$STORE_PIDS $!"
trap 'kill $STORE_PIDS 2>/dev/null || true; sleep 1; kill -9 $STORE_PIDS 2>/dev/null || true' EXIT
for port in "$S3RVER_PORT" "$AZURITE_PORT"; do
  for _ in $(seq 1 60); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
    sleep 0.5
  done
done
