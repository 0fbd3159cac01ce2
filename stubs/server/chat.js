// Stand-in for the app's live-chat server, for local runs and tests (not the real one).
// socket.io v4 on env CHAT_PORT (default 2000); the app connects to http://cms.media-app.example:2000/.
// History is seeded from the "chat" list of DATA_FILE (default ./data.json) and kept in memory.
//
// Events, as ChatSocketActivity and data/ChatItem.java read them:
//   server -> client, on connection: "load old megs", ONE argument: a JSON text string of an array
//     of records {_id, __v, created, message}, where message is itself the JSON text of
//     {name, message, image, timestamp}. Oldest first.
//   client -> server: "send message", one argument: the JSON text of
//     {name, message, image, timestamp}; optional ack callback gets {status:"ok", _id} or
//     {status:"error", detail}.
//   server -> every client (sender included): "new message", ONE argument: the JSON text of one
//     record, same shape as a history element.
'use strict';

const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const PORT = Number(process.env.CHAT_PORT || 2000);
const DATA_FILE = process.env.DATA_FILE || path.join(__dirname, 'data.json');
const MAX_HISTORY = 200;

function nowStamp() { // Bangkok local time, as the app formats its own timestamps
  return new Date(Date.now() + 7 * 3600e3).toISOString().slice(0, 19).replace('T', ' ');
}

function makeRecord(msg, created) {
  return {
    _id: crypto.randomBytes(12).toString('hex'),
    __v: 0,
    created: created || new Date().toISOString(),
    message: JSON.stringify({
      name: String(msg.name || ''),
      message: String(msg.message),
      image: String(msg.image || ''),
      timestamp: String(msg.timestamp || nowStamp()),
    }),
  };
}

const seed = JSON.parse(fs.readFileSync(DATA_FILE, 'utf8'));
const history = (seed.chat || []).map((m) =>
  makeRecord(m, new Date(m.timestamp.replace(' ', 'T') + '+07:00').toISOString()));

const io = new Server(PORT);

io.on('connection', (socket) => {
  console.log(`${nowStamp()} connect ${socket.id}`);
  socket.emit('load old megs', JSON.stringify(history));

  socket.on('send message', (data, ack) => {
    let msg;
    try { msg = JSON.parse(data); } catch { msg = null; }
    const reply = typeof ack === 'function' ? ack : () => {};
    if (!msg || typeof msg !== 'object' || !String(msg.message || '').trim()) {
      reply({ status: 'error', detail: 'ข้อความว่างหรือไม่ถูกต้อง (empty or malformed message)' });
      return;
    }
    const record = makeRecord(msg);
    history.push(record);
    if (history.length > MAX_HISTORY) history.shift();
    io.emit('new message', JSON.stringify(record));
    reply({ status: 'ok', _id: record._id });
    console.log(`${nowStamp()} message from ${msg.name || '-'}`);
  });

  socket.on('disconnect', () => console.log(`${nowStamp()} disconnect ${socket.id}`));
});

console.log(`chat stand-in listening on ${PORT} (data: ${DATA_FILE})`);
