// The player page's own script, run with a stand-in "Android" bridge and SLDP library.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const path = require('node:path');
const vm = require('node:vm');

const html = fs.readFileSync(path.join(__dirname, '../../main/assets/web_player/index.html'), 'utf8');
const script = html.match(/<script>([\s\S]*?)<\/script>/)[1];

test('play() hands the bridge URL and size to the player, reports its events, and stop() destroys it', () => {
    const calls = [];
    const bridge = {getVideoURL: () => 'wss://cams.test/101', getViewWidth: () => 1080, getViewHeight: () => 600};
    const Android = new Proxy(bridge, {get: (target, name) => target[name] || ((...args) => calls.push([name, ...args]))});
    const players = [];
    const SLDP = {
        init(options) {
            const player = {options, destroyed: false, destroy() { this.destroyed = true; }};
            players.push(player);
            return player;
        }
    };
    const page = vm.createContext({Android, SLDP});
    vm.runInContext(script, page);

    page.play();
    assert.deepStrictEqual([players[0].options.stream_url, players[0].options.width, players[0].options.height],
        ['wss://cams.test/101', 1080, 600]);
    players[0].options.onConnectionEstablished();
    players[0].options.onError('gone');
    assert.deepStrictEqual(calls, [['onConnectionEstablished'], ['onError', 'gone']]);

    page.play();
    assert.ok(players[0].destroyed && !players[1].destroyed);
    page.stop();
    assert.ok(players[1].destroyed);
});
