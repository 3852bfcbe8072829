// { "framework": "Vue" }
// The home page that ships with the app, used until the server's copy is cached.
new Vue({ el: '#root', render: function (h) { return h('text', '首页') } })
