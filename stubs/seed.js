// Loads data.json into the local parse-server through its REST API with the master key, once it
// answers. The Customer row's platform is the argument. Nested values are stored as their JSON
// text (the app reads them as strings); a Product's "details" feed only the store server.
const data = require('./data.json');

const server = 'http://127.0.0.1:1337/parse';
const headers = {'X-Parse-Application-Id': 'triya', 'X-Parse-Master-Key': 'triya-master-key', 'Content-Type': 'application/json'};

async function seed(platform) {
  for (let tries = 0; ; tries++) {
    try {
      if ((await fetch(server + '/health')).ok) break;
    } catch (e) {
      // not listening yet
    }
    if (tries > 120) throw new Error('parse-server does not answer');
    await new Promise(resolve => setTimeout(resolve, 500));
  }
  data.Customer[0].platform = platform;
  for (const [className, rows] of Object.entries(data)) {
    const requests = rows.map(row => {
      const body = {};
      for (const [key, value] of Object.entries(row)) {
        if (key !== 'details') body[key] = typeof value === 'object' ? JSON.stringify(value) : value;
      }
      return {method: 'POST', path: '/parse/classes/' + className, body};
    });
    const res = await fetch(server + '/batch', {method: 'POST', headers, body: JSON.stringify({requests})});
    const out = await res.json();
    if (!res.ok || out.some(r => r.error)) throw new Error(className + ': ' + JSON.stringify(out));
  }
}

seed(process.argv[2] || 'KartRocket').catch(e => {
  console.error(e.message);
  process.exit(1);
});
