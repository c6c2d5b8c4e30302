/*
 * CodeLive browser client, served at /codelive-assets/bundle.js and named in the <head> of pages that the
 * IDE instruments. It joins the page to the IDE over the local web server's web socket, tells the IDE which
 * instrumented files the page shows, and applies what the IDE sends: DOM edits, style sheet text,
 * highlights of the element under the editor's cursor, reloads and notices.
 * FileUtil fills in the host names and web socket ports of the local web server where this file names them.
 */
(function () {
	var SHOW_UI = false;
	var ID = "data-privavik", FILE_ID = "data-privavik-file-id";
	var secure = location.protocol === "https:";
	var ws = new WebSocket(secure ? "wss://${secHostname}:${WSSecurePort}/" : "ws://${hostname}:${WSNonSecurePort}/");

	function byId(id) {
		return document.querySelector("[" + ID + "='" + id + "']");
	}

	function send(message) {
		ws.send(JSON.stringify({ type: "message", message: JSON.stringify(message) }));
	}

	// file ids look like wc<deployment>-<file>; the IDE wants them grouped by deployment
	function fileIds() {
		var ids = {};
		document.querySelectorAll("[" + FILE_ID + "]").forEach(function (e) {
			var m = /^wc(\d+)-(\d+)$/.exec(e.getAttribute(FILE_ID));
			if (m) {
				(ids[m[1]] = ids[m[1]] || []).indexOf(m[2]) < 0 && ids[m[1]].push(m[2]);
			}
		});
		return ids;
	}

	function place(node, edit) {
		var parent = byId(edit.parentID) || document.body, after = edit.afterID && byId(edit.afterID),
			before = edit.beforeID && byId(edit.beforeID);
		if (after && after.parentNode === parent) {
			parent.insertBefore(node, after.nextSibling);
		} else if (before && before.parentNode === parent) {
			parent.insertBefore(node, before);
		} else {
			parent.appendChild(node);
		}
	}

	var highlighted = [];

	window._LD = {
		applyDOMEdits: function (edits) {
			edits.forEach(function (edit) {
				var target = edit.tagID && byId(edit.tagID), node;
				switch (edit.type) {
				case "elementDelete":
					target && target.parentNode.removeChild(target);
					break;
				case "elementInsert":
					node = document.createElement(edit.tag);
					node.setAttribute(ID, edit.tagID);
					Object.keys(edit.attributes || {}).forEach(function (a) { node.setAttribute(a, edit.attributes[a]); });
					place(node, edit);
					break;
				case "elementMove":
					target && place(target, edit);
					break;
				case "textReplace":
					var parent = byId(edit.parentID);
					if (parent) {
						Array.prototype.slice.call(parent.childNodes).forEach(function (c) {
							c.nodeType === 3 && parent.removeChild(c);
						});
						node = document.createTextNode(edit.content);
						place(node, edit);
					}
					break;
				case "attrAdd":
				case "attrChange":
					target && target.setAttribute(edit.attribute, edit.value);
					break;
				case "attrDelete":
					target && target.removeAttribute(edit.attribute);
					break;
				}
			});
		},
		highlightRule: function (selector) {
			_LD.hideHighlight();
			if (selector) {
				try {
					highlighted = Array.prototype.slice.call(document.querySelectorAll(selector));
				} catch (e) {
					highlighted = [];
				}
				highlighted.forEach(function (e) {
					e.__lpOutline = e.style.outline;
					e.style.outline = "2px solid rgba(66, 133, 244, 0.8)";
				});
			}
		},
		hideHighlight: function () {
			highlighted.forEach(function (e) { e.style.outline = e.__lpOutline || ""; });
			highlighted = [];
		}
	};

	function notice(params) {
		if (!SHOW_UI || !params.title) {
			return;
		}
		var box = document.createElement("div");
		box.setAttribute("style", "position:fixed;right:12px;bottom:12px;z-index:2147483647;max-width:360px;padding:10px 14px;"
			+ "background:#333;color:#fff;font:13px sans-serif;border-radius:4px;box-shadow:0 2px 8px rgba(0,0,0,.4)");
		box.appendChild(document.createElement("b")).textContent = params.title;
		box.appendChild(document.createElement("div")).textContent = params.message || "";
		(params.actions || []).forEach(function (action) {
			var button = box.appendChild(document.createElement("button"));
			button.textContent = action.label || action.name;
			button.onclick = function () {
				if (action.action === "Page.reload" || action.name === "Page.reload") {
					location.reload();
				} else {
					box.remove();
				}
			};
		});
		document.body.appendChild(box);
	}

	ws.onopen = function () {
		ws.send(JSON.stringify({ type: "connect", url: location.href }));
		send({ ids: fileIds() });
	};

	ws.onmessage = function (event) {
		var msg = JSON.parse(event.data), params = msg.params || {};
		switch (msg.method) {
		case "Runtime.evaluate":
			new Function(params.expression)();
			break;
		case "CSS.setStylesheetTextById":
			var style = document.getElementById(params.id);
			if (!style) {
				style = document.head.appendChild(document.createElement("style"));
				style.id = params.id;
				document.querySelectorAll("link[rel=stylesheet]").forEach(function (link) {
					if (params.url && link.href.split("?")[0] === params.url.split("?")[0]) {
						link.disabled = true;
					}
				});
			}
			style.textContent = params.text;
			break;
		case "Page.reload":
			location.reload();
			break;
		case "Page.navigate":
			location.href = JSON.parse(params.expression).url;
			break;
		case "Page.displayNotification":
		case "CL.licenseExpired":
			notice(params);
			break;
		}
	};

	// a click with Alt held asks the IDE to open the source of the element
	document.addEventListener("click", function (event) {
		if (event.altKey && event.target.closest) {
			var element = event.target.closest("[" + ID + "]");
			if (element) {
				event.preventDefault();
				send({ method: "CL.openFile", params: { elementId: element.getAttribute(ID) } });
			}
		}
	}, true);
})();
