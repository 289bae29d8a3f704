/*
 * Stand-in for the SLDP web player library. Its maker licenses the real one per domain and no
 * package registry serves it, so the app's assets carry this instead (the build packs it beside
 * web_player/index.html). It has only the members that the page calls. It opens a WebSocket to
 * the stream URL and reports through the page's callbacks that the connection started, was
 * established, closed or failed. It decodes and shows nothing.
 */
var SLDP = {
    isMediaSourceSupported: function () {
        return typeof MediaSource === 'function';
    },

    init: function (options) {
        var socket = null;
        var destroyed = false;
        var report = function (name, arg) {
            if (!destroyed && options[name]) {
                options[name](arg);
            }
        };
        report('onConnectionStarted');
        try {
            socket = new WebSocket(options.stream_url);
            socket.onopen = function () { report('onConnectionEstablished'); };
            socket.onerror = function () { report('onError', 'Connection error: ' + options.stream_url); };
            socket.onclose = function () { report('onConnectionClosed'); };
        } catch (e) {
            report('onError', e.message);
        }
        return {
            destroy: function () {
                destroyed = true;
                if (socket) {
                    socket.close();
                }
            }
        };
    }
};
