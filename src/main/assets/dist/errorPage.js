// { "framework": "Vue" }
// The error page: shown when a page cannot be loaded; a tap on it loads the page again.
new Vue({ el: '#root', render: function (h) { return h('text', '页面加载失败，点击重试') } })
