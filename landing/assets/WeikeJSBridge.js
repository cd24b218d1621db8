// Bridge injected after each page by CommonWebViewActivity and FragmentWeb.
// A page calls WeikeJSBridge.call("startQrcodeScan", {...}); the call is queued and the app is told
// through weikescheme://__WEIKEJB_QUEUE_MESSAGE__; the app then runs WeikeJSBridge.fetchQueue(), which
// hands the queue as a JSON array of {actionType, ...} to androidInterface.onReceiveValue.
(function () {
    if (window.WeikeJSBridge) {
        return;
    }
    var queue = [];
    window.WeikeJSBridge = {
        call: function (actionType, params) {
            var message = params || {};
            message.actionType = actionType;
            queue.push(message);
            var frame = document.createElement("iframe");
            frame.style.display = "none";
            frame.src = "weikescheme://__WEIKEJB_QUEUE_MESSAGE__";
            document.documentElement.appendChild(frame);
            setTimeout(function () { frame.parentNode.removeChild(frame); }, 0);
        },
        fetchQueue: function () {
            var messages = JSON.stringify(queue);
            queue = [];
            if (window.androidInterface && window.androidInterface.onReceiveValue) {
                window.androidInterface.onReceiveValue(messages);
            }
            return messages;
        }
    };
})();
