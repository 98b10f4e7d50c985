// Stand-in for the cards server (https://cards.example), which cannot be had here: a small working
// replacement of its login and card sync, for running the app against it. No packages needed.
// Usage: node stubs/cards-server.js PORT USERS_FILE
// USERS_FILE is JSON: [{"login": "...", "password": "...", "cards": [{keyword, method, glassType,
// ingredientsData, timelineData}, ...]}, ...]
const http = require('http');
const crypto = require('crypto');
const fs = require('fs');

const [port, usersFile] = process.argv.slice(2);
if (!port || !usersFile) {
  console.error('usage: node stubs/cards-server.js PORT USERS_FILE');
  process.exit(2);
}
const users = JSON.parse(fs.readFileSync(usersFile, 'utf8'));
const tokens = new Map(); // token -> user

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(body));
}

http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    if (req.method === 'POST' && req.url === '/api/login') {
      let request;
      try { request = JSON.parse(body); } catch (e) { return send(res, 400, { success: false }); }
      const user = users.find((u) => u.login === request.login && u.password === request.password);
      if (!user) return send(res, 401, { success: false });
      const token = crypto.randomUUID();
      tokens.set(token, user);
      return send(res, 200, { success: true, token });
    }
    if (req.method === 'GET' && req.url === '/api/cards/sync') {
      // The app sends the token as the whole Authorization value.
      const user = tokens.get(req.headers.authorization);
      if (!user) return send(res, 401, { success: false });
      return send(res, 200, { success: true, cards: user.cards || [] });
    }
    send(res, 404, { success: false });
  });
}).listen(Number(port), '127.0.0.1', () => console.log(`cards server stand-in on http://127.0.0.1:${port}`));
