// Node.js main script for debugging with source maps: the first argument is the workspace
// mappings file (JSON), the second the user's script; the rest are the script's own arguments.
var Module = require('module');
var path = require('path');
global.__workspaceMappings = JSON.parse(require('fs').readFileSync(process.argv[2], 'utf8'));
process.argv.splice(1, 2);
process.argv[1] = path.resolve(process.argv[1]);
Module.runMain();
