// Evaluated in a Node.js process that the debugger attached to: receives the workspace mappings
// (the workspace root under "/path", and each project located elsewhere).
__source_maps_setWorkspaceMappings = function(mappings) {
	global.__workspaceMappings = mappings;
};
