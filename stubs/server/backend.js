// Stand-in for the app's backend, for local runs and tests. It is not the real service:
// it answers the fictional hosts of the app (see stubs/hosts) on one port, built from the app's
// own calls (data/API.java, MainActivity, ContentDetailActivity, NationBoardActivity, ...).
//
// Run: node backend.js   (env PORT, default 80; env DATA_FILE, default ./data.json next to this file)
// State: seeded from DATA_FILE at start-up, then kept in memory (restart = back to the seed).
//
// Requests: GET parameters come from the query string, POST parameters from an
// application/x-www-form-urlencoded body; query and body are merged, so every endpoint takes
// either method. Routing is by path; no two hosts of the app share a path, so the Host header is
// not needed to choose.
// Ratings are keyed by q_id, which may be a programme id (101..) or a content id (1001..).
//
// Responses: application/json; charset=utf-8 with Content-Length, except images (image/png),
// the live playlist (application/vnd.apple.mpegurl) and video placeholders (video/mp4).
// Refusals are HTTP 200 with {"status":"error","detail":"<Thai> (<English>)"} unless said otherwise;
// unknown paths and unknown ids are HTTP 404 {"status":"error","detail":...}.
//
// Shapes (field names exactly as sent):
//   Login / register / auto-login / news categories (AutoLoginItem):
//     {status:"success", detail, name, email, categoryUpdate:"YYYY-MM-DD HH:MM:SS",
//      category_update:{news:[{id,name,photo}], program:[{id,name,photo}]}}
//     (news_category is the guest form: no name/email.) Refusal: {status:"error", detail}.
//     The "program" categories are the programmes (ids 101..), whose episodes are the
//     contents of type "program" with that category id.
//   EPG entry: {id, name, type, day:"จันทร์".."อาทิตย์", start_time:"H:MM", end_time:"H:MM"}
//     (end_time "0:00" = until midnight, as EPGItem reads it). id = programme id.
//   Programme detail: {id, name, description, announcer, photo, rate(number, rounded average),
//     epg:[{day,start_time,end_time}]}
//   Content list item (data_list.php, data_api.php, relate.php; RelateContentItem):
//     {id, video_id(=id), title, description, publish_date, photo, thumb, rate:"N", count:"views",
//      link, media:"video"|"photo", source:"news"|"program"}
//   Content detail (ContentDetailItem): {id, title, detail, publish_date, content_by, keywords,
//     views:"N", rate(int), web_link, facebook_share, twitter_share, google_plus_share,
//     photo:[urls], and when it has a video: video, video_thumb, and maybe video_bc_id}.
//     Keys without a value are left out (never null).
//   Notification (NotificationItem): {id, title, publish_date, photo}; id is a content id
//     (the app opens it with data_detail.php). Newest first.
//   Rating (ntv_ans.php): {status:"ok"|"repeat"|"error", title, detail, rate}
//   Quiz check: {status:"ok", type, quiz_id, quiz_title, quiz_choice:"A||B||C"};
//     no quiz: {status:"error", type:"quiz", quiz_id:"", quiz_title:<alert title>, quiz_choice:<alert message>}
//   Quiz answer (answer.php): {status:"ok"|"repeat"|"error", title, detail, correct(bool, on ok)}
//   Board list item (NationBoardItem): {post_id, post_title, post_message, relate_id, relate_type,
//     post_by, facebook_id, post_date, reply_count}
//   Board view: the list item fields + Post_message:[{message_id, post_id, post_by, facebook_id,
//     post_message, post_date}] (BoardReplyItem), newest first.
//   Board reply / new post: {status:"ok"|"error", title, detail, message_id | post_id}
//   Stream (ntv_chlink.php): {status:true, url} or {status:false}
//   Device token: POST -> {status:"ok"}; GET ?list=1 -> {status:"ok", tokens:[{device_token,
//     device_os, device_type, device_name, updated}]}
//   Tweets: [{id, text, created_at}] newest first.
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');

const PORT = Number(process.env.PORT || 80);
const DATA_FILE = process.env.DATA_FILE || path.join(__dirname, 'data.json');
const seed = JSON.parse(fs.readFileSync(DATA_FILE, 'utf8'));

// ---------- state (seed copied into memory) ----------
const copy = (x) => JSON.parse(JSON.stringify(x));
const users = copy(seed.users || []);
const newsCategories = copy((seed.categories && seed.categories.news) || []);
const programs = copy(seed.programs || []);
const contents = copy(seed.contents || []);
const quizzes = copy(seed.quizzes || []);
const notifications = copy(seed.notifications || []);
const tweets = copy(seed.tweets || []);
const streams = copy(seed.streams || {});
const posts = copy(seed.board || []);
for (const p of posts) p.replies = (p.replies || []).map((r) => ({ ...r, post_id: p.post_id }));
for (const item of [...programs, ...contents]) {
  item.votes = Number(item.votes ?? (item.rate ? 1 : 0)); // seed "rate" counts as that many votes
  item.rateSum = Number(item.rate || 0) * item.votes;
}
const ratings = new Map();   // q_id -> Map(email -> stars)
const answers = new Map();   // quiz id -> Map(email -> {ans, correct, ...})
const tokens = new Map();    // device_token -> record
let nextId = 1 + Math.max(0, ...posts.map((p) => Number(p.post_id)),
  ...posts.flatMap((p) => p.replies.map((r) => Number(r.message_id))));

// EPG: expand the weekly schedule into one entry per day and slot.
const epg = [];
for (const block of seed.schedule || []) {
  for (const day of block.days) {
    for (const [start, end, id] of block.slots) {
      const prog = programs.find((p) => p.id === id) || { name: '', type: 'program' };
      epg.push({ id, name: prog.name, type: prog.type, day, start_time: start, end_time: end });
    }
  }
}

// ---------- helpers ----------
function nowStamp() { // Bangkok local time, "YYYY-MM-DD HH:MM:SS"
  return new Date(Date.now() + 7 * 3600e3).toISOString().slice(0, 19).replace('T', ' ');
}
function rateOf(item) { return item.votes ? Math.round(item.rateSum / item.votes) : 0; }
function intParam(v, def, min, max) {
  const n = parseInt(v, 10);
  return Number.isFinite(n) ? Math.min(max, Math.max(min, n)) : def;
}
function newestFirst(a, b) { return String(b.publish_date).localeCompare(String(a.publish_date)); }
// Board posts and replies, newest first; ones posted in the same second by the later id.
const latestFirst = (idKey) => (a, b) => b.post_date.localeCompare(a.post_date) || Number(b[idKey]) - Number(a[idKey]);
function pageOf(list, p, defPer) {
  const page = intParam(p.page, 1, 1, 1e6);
  const per = intParam(p.per_page, defPer, 1, 100);
  return list.slice((page - 1) * per, page * per);
}
const findContent = (id) => contents.find((c) => c.id === String(id));
const findProgram = (id) => programs.find((p) => p.id === String(id));
const webLink = (c) => `http://www.tvapp.example/${c.type}/${c.id}`;
const refuse = (detail, extra) => ({ status: 'error', detail, ...extra });
const STATUS = Symbol('http status');
const withStatus = (code, body) => ({ [STATUS]: code, body }); // a reply other than 200

function listItem(c) { // RelateContentItem / ContentItem
  const photo = c.thumb || (c.photos && c.photos[0]) || '';
  return {
    id: c.id, video_id: c.id, title: c.title, description: c.description,
    publish_date: c.publish_date, photo, thumb: photo, rate: String(rateOf(c)),
    count: String(c.views), link: webLink(c), media: c.video ? 'video' : 'photo', source: c.type,
  };
}
function detailItem(c) { // ContentDetailItem
  const link = webLink(c);
  const d = {
    id: c.id, title: c.title, detail: c.detail || `<p>${c.description}</p>`,
    publish_date: c.publish_date, content_by: c.content_by, keywords: c.keywords,
    views: String(c.views), rate: rateOf(c), web_link: link,
    facebook_share: link, twitter_share: link, google_plus_share: link,
    photo: c.photos || (c.thumb ? [c.thumb] : []),
  };
  if (c.video) { d.video = c.video; d.video_thumb = c.thumb; }
  if (c.video_bc_id) d.video_bc_id = c.video_bc_id;
  return d;
}
function categoryPayload() {
  return {
    categoryUpdate: seed.categoryUpdate || '',
    category_update: {
      news: newsCategories,
      program: programs.map((p) => ({ id: p.id, name: p.name, photo: p.photo })),
    },
  };
}
function boardItem(p) {
  const { replies, email, ...rest } = p;
  return { ...rest, reply_count: String(replies.length) };
}
function findUser(email) {
  const e = String(email || '').trim().toLowerCase();
  return users.find((u) => u.email.toLowerCase() === e);
}
function welcome(u, detail) { // SplashLoginActivity accepts only status "success"
  return { status: 'success', detail, name: u.name, email: u.email, ...categoryPayload() };
}

// ---------- endpoints: (params, method) -> body (HTTP 200) or withStatus(code, body) ----------
const routes = {
  // --- accounts (cms.mobile-backend.example/User/...) ---
  '/User/User_login.php': (p) => {
    if (!p.email || !p.password) return refuse('กรุณากรอกอีเมลและรหัสผ่าน (email and password are required)');
    const u = findUser(p.email);
    if (!u) return refuse('ไม่พบบัญชีผู้ใช้นี้ (no account with this email)');
    if (u.password !== p.password) return refuse('รหัสผ่านไม่ถูกต้อง (wrong password)');
    return welcome(u, 'เข้าสู่ระบบสำเร็จ (signed in)');
  },
  '/User/User_register.php': (p) => {
    const email = String(p.email || '').trim();
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) return refuse('รูปแบบอีเมลไม่ถูกต้อง (invalid email)');
    if (!p.password || String(p.password).length < 4) return refuse('รหัสผ่านต้องมีอย่างน้อย 4 ตัวอักษร (password needs 4+ characters)');
    if (findUser(email)) return refuse('อีเมลนี้ถูกใช้งานแล้ว (email already registered)');
    const u = { email, password: String(p.password), name: p.name || email.split('@')[0] };
    users.push(u);
    return welcome(u, 'สมัครสมาชิกสำเร็จ (registered)');
  },
  '/User/User_autologin.php': (p) => {
    const u = findUser(p.email);
    if (!u) return refuse('ไม่พบบัญชีผู้ใช้นี้ กรุณาเข้าสู่ระบบใหม่ (unknown account, sign in again)');
    return welcome(u, 'เข้าสู่ระบบอัตโนมัติสำเร็จ (signed in)');
  },

  // --- portal.example / www.portal.example ---
  '/main/api/mobile_api/news_category': () => ({ status: 'success', detail: '', ...categoryPayload() }),
  '/main/api/mobile_api/epg': () => epg,
  '/main/api/mobile_api/notification_news': (p) =>
    [...notifications].sort(newestFirst)
      .slice(0, intParam(p.limit, 50, 1, 100)),

  // --- programmes and contents (cms.mobile-backend.example) ---
  '/program_detail.php': (p) => {
    const prog = findProgram(p.id);
    if (!prog) return withStatus(404, refuse('ไม่พบรายการนี้ (no such programme)'));
    return {
      id: prog.id, name: prog.name, description: prog.description, announcer: prog.announcer,
      photo: prog.photo, rate: rateOf(prog),
      epg: epg.filter((e) => e.id === prog.id)
        .map((e) => ({ day: e.day, start_time: e.start_time, end_time: e.end_time })),
    };
  },
  '/data_list.php': (p) => contentList(p, p.id),
  '/data_api.php': (p) => {
    // id is a content id: its siblings (same type and category, itself excluded);
    // otherwise it is read as a category id, like data_list.php.
    const c = findContent(p.id);
    if (!c) return contentList(p, p.id);
    return contentList({ ...p, type: p.type || c.type }, c.category, c.id);
  },
  '/data_detail.php': (p) => {
    const c = findContent(p.id);
    if (!c) return withStatus(404, refuse('ไม่พบเนื้อหานี้ (no such content)'));
    c.views += 1;
    return detailItem(c);
  },
  '/relate.php': (p) => { // kcenter.mobile-backend.example
    const terms = String(p.keyword || '').toLowerCase().split(/[\s,;|]+/).filter(Boolean);
    if (!terms.length) return [];
    return contents
      .map((c) => {
        const hay = [c.title, c.keywords, c.description].join(' ').toLowerCase();
        return { c, score: terms.filter((t) => hay.includes(t)).length };
      })
      .filter((x) => x.score > 0)
      .sort((a, b) => b.score - a.score || newestFirst(a.c, b.c))
      .slice(0, intParam(p.limit, 10, 1, 100))
      .map((x) => listItem(x.c));
  },

  // --- rating, quiz ---
  '/ntv_ans.php': (p) => {
    const target = findContent(p.q_id) || findProgram(p.q_id);
    const sorry = 'ขออภัย';
    if (!target) return { status: 'error', title: sorry, detail: 'ไม่พบรายการที่ต้องการให้คะแนน (unknown q_id)' };
    if (!p.email) return { status: 'error', title: sorry, detail: 'กรุณาเข้าสู่ระบบก่อนให้คะแนน (sign in to rate)' };
    const stars = parseInt(p.ans, 10);
    if (!(stars >= 1 && stars <= 5)) return { status: 'error', title: sorry, detail: 'กรุณาเลือกคะแนน 1-5 ดาว (choose 1 to 5 stars)' };
    const byEmail = ratings.get(target.id) || new Map();
    ratings.set(target.id, byEmail);
    const email = String(p.email).toLowerCase();
    if (byEmail.has(email)) {
      return { status: 'repeat', title: sorry, detail: 'คุณได้ให้คะแนนรายการนี้ไปแล้ว (already rated)', rate: rateOf(target) };
    }
    byEmail.set(email, stars);
    target.rateSum += stars;
    target.votes += 1;
    return { status: 'ok', title: 'ทำรายการเรียบร้อย', detail: 'ขอบคุณสำหรับการให้คะแนน', rate: rateOf(target) };
  },
  '/ntv_quiz_check.php': (p) => {
    const q = quizzes.find((x) => x.prog_id === String(p.prog_id));
    if (!q) {
      return { status: 'error', type: 'quiz', quiz_id: '', quiz_title: 'ขออภัย', quiz_choice: 'ขณะนี้รายการนี้ยังไม่มีคำถามร่วมสนุก' };
    }
    return { status: 'ok', type: q.type, quiz_id: q.id, quiz_title: q.title, quiz_choice: q.choices.join('||') };
  },
  '/answer.php': (p) => { // cms.tvapp.example
    const q = quizzes.find((x) => x.id === String(p.q_id));
    const sorry = 'ขออภัย';
    if (!q) return { status: 'error', title: sorry, detail: 'ไม่พบคำถามนี้ (unknown q_id)' };
    if (!p.email) return { status: 'error', title: sorry, detail: 'กรุณาเข้าสู่ระบบก่อนตอบคำถาม (sign in to answer)' };
    const ans = parseInt(p.ans, 10);
    if (!(ans >= 0 && ans < q.choices.length)) return { status: 'error', title: sorry, detail: 'กรุณาเลือกคำตอบ (choose an answer)' };
    const byEmail = answers.get(q.id) || new Map();
    answers.set(q.id, byEmail);
    const email = String(p.email).toLowerCase();
    if (byEmail.has(email)) return { status: 'repeat', title: sorry, detail: 'คุณได้ตอบคำถามนี้ไปแล้ว (already answered)' };
    const correct = ans === q.answer;
    byEmail.set(email, { ans, correct, q_type: p.q_type, facebook_id: p.facebook_id, facebook_name: p.facebook_name, date: nowStamp() });
    return correct
      ? { status: 'ok', title: 'ตอบถูกต้อง!', detail: `คำตอบ "${q.choices[ans]}" ถูกต้อง ขอบคุณที่ร่วมสนุก`, correct }
      : { status: 'ok', title: 'ยังไม่ถูกนะ', detail: `คำตอบที่ถูกคือ "${q.choices[q.answer]}" ขอบคุณที่ร่วมสนุก`, correct };
  },

  // --- board ---
  '/ntv_post_fetch.php': (p) => {
    const list = posts.filter((x) => !p.relate_id || x.relate_id === String(p.relate_id))
      .sort(latestFirst('post_id'));
    return pageOf(list, p, 100).map(boardItem);
  },
  '/ntv_post_view.php': (p) => { // cms.media-app.example
    const post = posts.find((x) => x.post_id === String(p.post_id));
    if (!post) return withStatus(404, refuse('ไม่พบกระทู้นี้ (no such post)'));
    const replies = [...post.replies]
      .sort(latestFirst('message_id'));
    return { ...boardItem(post), Post_message: replies };
  },
  '/ntv_post_message.php': (p) => {
    const sorry = 'ขออภัยค่ะ';
    const post = posts.find((x) => x.post_id === String(p.post_id));
    if (!post) return { status: 'error', title: sorry, detail: 'ไม่พบกระทู้นี้ (no such post)' };
    if (!String(p.message || '').trim()) return { status: 'error', title: sorry, detail: 'กรุณาพิมพ์ข้อความ (message is empty)' };
    if (!p.post_by) return { status: 'error', title: sorry, detail: 'กรุณาเข้าสู่ระบบ (sign in to reply)' };
    const reply = { message_id: String(nextId++), post_id: post.post_id, post_by: p.post_by,
      facebook_id: p.facebook_id || '', post_message: p.message, post_date: nowStamp() };
    post.replies.push(reply);
    return { status: 'ok', title: 'สำเร็จ', detail: 'ส่งข้อความเรียบร้อย', message_id: reply.message_id };
  },
  '/ntv_post_insert.php': (p) => {
    const sorry = 'ขออภัยค่ะ';
    if (!String(p.title || '').trim() || !String(p.message || '').trim()) {
      return { status: 'error', title: sorry, detail: 'กรุณากรอกหัวข้อและข้อความ (title and message are required)' };
    }
    if (!p.email && !p.post_by) return { status: 'error', title: sorry, detail: 'กรุณาเข้าสู่ระบบ (sign in to post)' };
    const post = { post_id: String(nextId++), post_title: p.title, post_message: p.message,
      relate_id: p.relate_id || '', relate_type: p.relate_type || '', post_by: p.post_by || p.email,
      facebook_id: p.facebook_id || '', email: p.email || '', post_date: nowStamp(), replies: [] };
    posts.push(post);
    return { status: 'ok', title: 'สำเร็จ', detail: 'สร้างกระทู้เรียบร้อย', post_id: post.post_id };
  },

  // --- live stream link (Retrofit form field "key") ---
  '/ntv_chlink.php': (p) => (streams[p.key] ? { status: true, url: streams[p.key] } : { status: false }),

  // --- push device tokens ---
  '/admin/Nation/appservice/device_token.php': (p, method) => {
    if (method === 'GET' && p.list) return { status: 'ok', tokens: [...tokens.values()] };
    if (!p.device_token) return refuse('ไม่มี device_token (device_token is required)');
    tokens.set(p.device_token, { device_token: p.device_token, device_os: p.device_os || '',
      device_type: p.device_type || '', device_name: p.device_name || '', updated: nowStamp() });
    return { status: 'ok' };
  },

  '/ntv_tweet_feed.php': (p) =>
    [...tweets].sort((a, b) => b.created_at.localeCompare(a.created_at)).slice(0, intParam(p.limit, 50, 1, 100)),
};

function contentList(p, category, excludeId) {
  const type = p.type === 'program' ? 'program' : 'news';
  const list = contents.filter((c) => c.type === type && (!category || c.category === String(category)) && c.id !== excludeId)
    .sort(newestFirst);
  return pageOf(list, p, 8).map(listItem);
}

// ---------- images, playlist, video placeholders ----------
const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});
function crc32(buf) {
  let c = 0xffffffff;
  for (const b of buf) c = CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}
function pngChunk(type, data) {
  const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
  const body = Buffer.concat([Buffer.from(type, 'ascii'), data]);
  const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(body));
  return Buffer.concat([len, body, crc]);
}
function solidPng(r, g, b, size = 16) {
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(size, 0); ihdr.writeUInt32BE(size, 4);
  ihdr[8] = 8; ihdr[9] = 2; // 8-bit RGB, no interlace
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array(size).fill([r, g, b]).flat())]);
  const raw = Buffer.concat(Array(size).fill(row));
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), pngChunk('IHDR', ihdr),
    pngChunk('IDAT', zlib.deflateSync(raw)), pngChunk('IEND', Buffer.alloc(0))]);
}
const PALETTE = [[0x1f, 0x4e, 0x8c], [0xc0, 0x39, 0x2b], [0x27, 0xae, 0x60], [0xf3, 0x9c, 0x12], [0x8e, 0x44, 0xad], [0x7f, 0x8c, 0x8d]];
const PNGS = PALETTE.map((c) => solidPng(...c));
function imageFor(name) { // same name -> same colour
  let h = 0;
  for (const ch of name) h = (h * 31 + ch.charCodeAt(0)) >>> 0;
  return PNGS[h % PNGS.length];
}
// Not a playable video: only an MP4 "ftyp" box, so the URL answers with the right type.
const MP4_PLACEHOLDER = Buffer.concat([Buffer.from([0, 0, 0, 24]), Buffer.from('ftypisom'),
  Buffer.from([0, 0, 2, 0]), Buffer.from('isommp41')]);
const PLAYLIST = '#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n';

function staticFile(pathname) {
  const m = pathname.match(/^\/images\/([\w.-]+)\.png$/);
  if (m) return ['image/png', imageFor(m[1])];
  if (Object.values(streams).some((u) => new URL(u).pathname === pathname)) {
    return ['application/vnd.apple.mpegurl', Buffer.from(PLAYLIST)];
  }
  if (pathname.startsWith('/media/') && contents.some((c) => c.video && new URL(c.video).pathname === pathname)) {
    return ['video/mp4', MP4_PLACEHOLDER];
  }
  return null;
}

// ---------- server ----------
const JSON_TYPE = 'application/json; charset=utf-8';

// One request in, [status, contentType, Buffer] out.
function dispatch(method, target, bodyText) {
  const json = (status, obj) => [status, JSON_TYPE, Buffer.from(JSON.stringify(obj), 'utf8')];
  let url, pathname;
  try {
    url = new URL(target, 'http://localhost');
    pathname = decodeURIComponent(url.pathname);
  } catch {
    return json(400, refuse('คำขอไม่ถูกต้อง (bad request)'));
  }
  const file = staticFile(pathname);
  if (file) return [200, file[0], file[1]];
  const route = routes[pathname.replace(/(.)\/$/, '$1')];
  if (!route) return json(404, refuse('ไม่พบหน้านี้ (not found)', { path: pathname }));
  const params = { ...Object.fromEntries(url.searchParams), ...Object.fromEntries(new URLSearchParams(bodyText)) };
  let out;
  try {
    out = route(params, method);
  } catch (e) {
    console.error(e);
    out = withStatus(500, refuse('เกิดข้อผิดพลาด (server error)'));
  }
  return out && out[STATUS] ? json(out[STATUS], out.body) : json(200, out);
}

function logLine(method, host, target, status) {
  console.log(`${nowStamp()} ${method} ${host || '-'}${target} -> ${status}`);
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const [status, type, buf] = dispatch(req.method, req.url, Buffer.concat(chunks).toString('utf8'));
    res.writeHead(status, { 'Content-Type': type, 'Content-Length': buf.length });
    res.end(buf);
    logLine(req.method, req.headers.host, req.url, status);
  });
});

server.listen(PORT, () => console.log(`backend stand-in listening on ${PORT} (data: ${DATA_FILE})`));
